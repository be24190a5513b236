/*
 * Fetches the list of shop types. doPost adds endUserSn and dataFile, and doJson parses a
 * successful reply into a List of ShopType that is set as the result.
 */
package com.renronor.action.outer;

import com.google.gson.reflect.TypeToken;
import com.renronor.model.type.ShopType;
import com.renronor.util.Util;

import java.io.Serializable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShopTypeListAction extends EndUserAction {
	private static final String URL = "/listShopType.action";

	private String dataFile;
	
	public ShopTypeListAction(String endUserSn, String dataFile) {
		super(endUserSn, URL);
		this.dataFile = dataFile;
	}
	
	@Override
	public void doPost(final List<NameValuePair> nameValuePairs) {
		super.doPost(nameValuePairs);
		nameValuePairs.add(new BasicNameValuePair("dataFile", dataFile + ""));
	}

	@Override
	public void doJson(String data) {
		int status = getS();
		try {
			if (STATUS_SUCCESS == status) {
				if (null != data) {
					List<ShopType> shopTypes = Util.Gson().fromJson(data,
							new TypeToken<List<ShopType>>() {
							}.getType());
					// List itself does not extend Serializable, so the cast is needed here. If the
					// runtime list is not Serializable, the cast throws ClassCastException, which
					// the catch below reports as a parse error.
					setResult((Serializable) shopTypes);
				} else {
					setS(STATUS_FAILED);
					setM(ERR_MSG_PARSE_ERROR);
				}
			}
		} catch (Exception e) {
			setS(STATUS_FAILED);
			setM(ERR_MSG_PARSE_ERROR);
		}
	}
}
