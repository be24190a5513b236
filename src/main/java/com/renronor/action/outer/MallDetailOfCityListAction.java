/*
 * Fetches mall details for one city. doPost adds endUserSn through the parent, then cityId and
 * detailFile, and doJson parses a successful reply into a Vector of MallDetail that becomes the
 * result.
 */
package com.renronor.action.outer;

import com.google.gson.reflect.TypeToken;
import com.renronor.model.MallDetail;
import com.renronor.util.Util;

import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MallDetailOfCityListAction extends EndUserAction {
	private static final String URL = "/listMallDetailOfCity.action";

	private int cityId;
	private String detailFile;
	
	public MallDetailOfCityListAction(String endUserSn, int cityId, String detailFile) {
		super(endUserSn, URL);
		this.cityId = cityId;
		this.detailFile = detailFile;
	}
	
	@Override
	public void doPost(final List<NameValuePair> nameValuePairs) {
		super.doPost(nameValuePairs);
		nameValuePairs.add(new BasicNameValuePair("cityId", cityId + ""));
		nameValuePairs.add(new BasicNameValuePair("detailFile", detailFile + ""));
	}

	@Override
	public void doJson(String data) {
		int status = getS();
		try {
			// Any other value from getS leaves the result unset and does not touch setS or setM.
			if (STATUS_SUCCESS == status) {
				if (null != data) {
					Vector<MallDetail> mallDetails = Util.Gson().fromJson(data,
							new TypeToken<Vector<MallDetail>>() {
							}.getType());
					setResult(mallDetails);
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
