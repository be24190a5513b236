/*
 * Lists the malls of one city for an end user. The form carries endUserSn, cityId and dataFile,
 * and a successful JSON array reply becomes a Vector of Mall set as the result.
 */
package com.renronor.action.outer;

import com.google.gson.reflect.TypeToken;
import com.renronor.model.Mall;
import com.renronor.util.Util;

import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MallOfCityListAction extends EndUserAction {
	private static final String URL = "/listMallOfCity.action";

	private int cityId;
	private String dataFile;
	
	public MallOfCityListAction(String endUserSn, int cityId, String dataFile) {
		super(endUserSn, URL);
		this.cityId = cityId;
		this.dataFile = dataFile;
	}
	
	@Override
	public void doPost(final List<NameValuePair> nameValuePairs) {
		super.doPost(nameValuePairs);
		nameValuePairs.add(new BasicNameValuePair("cityId", cityId + ""));
		nameValuePairs.add(new BasicNameValuePair("dataFile", dataFile + ""));
	}

	@Override
	public void doJson(String data) {
		int status = getS();
		try {
			if (STATUS_SUCCESS == status) {
				// A null body with a success status is handled like a malformed one, so callers
				// see a single failure path for both.
				if (null != data) {
					Vector<Mall> malls = Util.Gson().fromJson(data,
							new TypeToken<Vector<Mall>>() {
							}.getType());
					setResult(malls);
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
