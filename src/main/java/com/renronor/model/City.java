/*
 * A serializable record of one city: scalar fields that can be refreshed from another copy, two
 * stamp strings, and maps of its malls and mall details. equals and sync cover the same scalar
 * fields, so after a.sync(b) with matching ids, a.equals(b) holds. hashCode uses only the id,
 * which stays consistent with that equals.
 */
package com.renronor.model;

import java.io.Serializable;
import java.util.HashMap;

public class City implements Serializable {

	/**
	 * Fixed, so serialized cities stay readable while the class changes compatibly.
	 */
	private static final long serialVersionUID = -4437902254371651320L;

	// 城市ID
	private int id;

	// 城市名称
	private String name;

	// 首字母
	private String abbr;

	// 区号
	private String code;

	private double lat;

	private double lng;

	// 地图范围
	private double mapsize;

	// 商城列表主数据索引
	private String dataFile;

	// 商城详细信息主数据索引
	private String detailFile;

	private double dataSize;

	/**
	 * Null until setMalls; nothing in this class fills it.
	 */
	private HashMap<Integer, Mall> malls;			// 商城索引

	private HashMap<Integer, MallDetail> mallDetails;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAbbr() {
		return abbr;
	}

	public void setAbbr(String abbr) {
		this.abbr = abbr;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getMapsize() {
		return mapsize;
	}

	public void setMapsize(double mapsize) {
		this.mapsize = mapsize;
	}

	public String getDataFile() {
		return dataFile;
	}

	public void setDataFile(String dataFile) {
		this.dataFile = dataFile;
	}

	public String getDetailFile() {
		return detailFile;
	}

	public void setDetailFile(String detailFile) {
		this.detailFile = detailFile;
	}

	public double getDataSize() {
		return dataSize;
	}

	public void setDataSize(double dataSize) {
		this.dataSize = dataSize;
	}

	public HashMap<Integer, Mall> getMalls() {
		return malls;
	}

	public void setMalls(HashMap<Integer, Mall> malls) {
		this.malls = malls;
	}

	public HashMap<Integer, MallDetail> getMallDetails() {
		return mallDetails;
	}

	public void setMallDetails(HashMap<Integer, MallDetail> mallDetails) {
		this.mallDetails = mallDetails;
	}

	/**
	 * Compares the fields that sync copies. dataFile and detailFile are the local stamps of the
	 * city's mall data, so they are left out, as are the maps.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		City that = (City) o;
		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
		return id == that.id
				&& Double.compare(that.lat, lat) == 0
				&& Double.compare(that.lng, lng) == 0
				&& Double.compare(that.mapsize, mapsize) == 0
				&& Double.compare(that.dataSize, dataSize) == 0
				&& (name != null ? name.equals(that.name) : that.name == null)
				&& (abbr != null ? abbr.equals(that.abbr) : that.abbr == null)
				&& (code != null ? code.equals(that.code) : that.code == null);
	}

	@Override
	public int hashCode() {
		// Equal cities always share an id, so they hash alike. Cities differing only in other
		// fields collide, which hashing allows.
		return id;
	}

	/**
	 * Does nothing when another is null or has a different id. The stamps and the maps are left
	 * untouched, so the city's malls are still fetched when their stamp changes.
	 */
	public void sync(City another) {
		if (another != null && another.id == id) {
			// Strings are copied as references, so both cities then share the same String objects.
			name = another.name;
			abbr = another.abbr;
			code = another.code;
			lat = another.lat;
			lng = another.lng;
			mapsize = another.mapsize;
			dataSize = another.dataSize;
		}
	}
}
