/*
 * Posts endUserSn, mallId and dataFile to the floor-of-mall endpoint. When the value from getS
 * equals STATUS_SUCCESS, doJson deserializes the reply as a single City object, not a list. A null
 * reply or any exception from Gson marks the action with STATUS_FAILED and ERR_MSG_PARSE_ERROR,
 * and any other value from getS leaves the action untouched.
 */
package com.renronor.action.outer;

import com.google.gson.reflect.TypeToken;
import com.renronor.model.City;
import com.renronor.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FloorOfMallListAction extends EndUserAction {
	private static final String URL = "/listFloorOfMall.action";

	private int mallId;
	private String dataFile;
	
	public FloorOfMallListAction(String endUserSn, int mallId, String dataFile) {
		super(endUserSn, URL);
		this.mallId = mallId;
		this.dataFile = dataFile;
	}
	
	@Override
	public void doPost(final List<NameValuePair> nameValuePairs) {
		super.doPost(nameValuePairs);
		// An int id is sent as its decimal text, so 12 becomes "12".
		nameValuePairs.add(new BasicNameValuePair("mallId", mallId + ""));
		nameValuePairs.add(new BasicNameValuePair("dataFile", dataFile + ""));
	}

	@Override
	public void doJson(String data) {
		int status = getS();
		try {
			if (STATUS_SUCCESS == status) {
				if (null != data) {
					City city = Util.Gson().fromJson(data,
							new TypeToken<City>() {
							}.getType());
					setResult(city);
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
