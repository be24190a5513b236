/*
 * Holds one key/value pair per instance and a static registry shared across the process; the
 * static set methods copy pairs into that registry and get reads them back by key. The KEY_
 * constants are key strings for lookups.
 */
package com.renronor.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class KeyValue implements Serializable{
	private static final long serialVersionUID = -8878935590015387069L;
	public static final String KEY_CITY_LIST_DATA_FILE = "city_list_data_file";
	public static final String KEY_SHOP_TYPE_DATA_FILE = "shop_type_data_file";
	public static final String KEY_SN_MALL_PAIR_DATA_FILE = "sn_mall_pair_data_file";
	// FastDFS
	public static final String KEY_FDFS_TRACKER_SERVER = "fdfs_tracker_server";
	public static final String KEY_FDFS_CONNECT_TIMEOUT = "fdfs_connect_timeout";
	public static final String KEY_FDFS_NETWORK_TIMEOUT = "fdfs_network_timeout";
	public static final String KEY_FDFS_CHARSET = "fdfs_charset";
	public static final String KEY_FDFS_HTTP_SERVER = "fdfs_http_server";
	// APP_DOWNLOAD_PATH
	public static final String KEY_APP_DOWNLOAD_PATH_IOS = "app_download_path_ios";
	public static final String KEY_APP_DOWNLOAD_PATH_ANDROID = "app_download_path_android";
	
	/**
	 * Filled only through the static set methods; a later pair with the same key overwrites the
	 * earlier value.
	 */
	private static HashMap<String, String> keyValues;
	
	private String key;
	private String value;
	
	static {
		keyValues = new HashMap<String, String>();
	}
	
	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}
	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	public static final void set(KeyValue kv) {
		if(kv != null) {
			keyValues.put(kv.key, kv.value);
		}
	}
	/**
	 * Returns null when the key was never set.
	 */
	public static final String get(String key) {
		return keyValues.get(key);
	}
	
	public static final void set(List<KeyValue> kvs) {
		// A null list is ignored; each element's key and value are copied in list order, so
		// duplicates keep the last value.
		if(kvs != null) {
			for(KeyValue kv:kvs) {
				keyValues.put(kv.key, kv.value);
			}
		}
	}
}
