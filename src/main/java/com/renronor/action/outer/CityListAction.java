/*
 * Requests the city list for an end user. doPost adds endUserSn through the parent and then
 * dataFile, and doJson turns a successful JSON reply into a Vector of City that is set as the
 * result. A null reply or any exception while parsing leads to setS(STATUS_FAILED) and
 * setM(ERR_MSG_PARSE_ERROR).
 */
package com.renronor.action.outer;

import com.google.gson.reflect.TypeToken;
import com.renronor.model.City;
import com.renronor.util.Util;

import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CityListAction extends EndUserAction {
	private static final String URL = "/listCity.action";

	private String dataFile;
	
	public CityListAction(String endUserSn, String dataFile) {
		super(endUserSn, URL);
		this.dataFile = dataFile;
	}
	
	@Override
	public void doPost(final List<NameValuePair> nameValuePairs) {
		super.doPost(nameValuePairs);
		// Concatenating with an empty string means a null dataFile is sent as the text "null"
		// rather than throwing.
		nameValuePairs.add(new BasicNameValuePair("dataFile", dataFile + ""));
	}

	@Override
	public void doJson(String data) {
		int status = getS();
		try {
			if (STATUS_SUCCESS == status) {
				if (null != data) {
					Vector<City> cities = Util.Gson().fromJson(data,
							new TypeToken<Vector<City>>() {
							}.getType());
					setResult(cities);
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
