/*
 * Uploads a batch of RSSIRecord objects, serialized as one JSON array in the json field, together
 * with endUserSn. On success the reply is parsed with City.class and stored as the result. A null
 * reply or a parse exception sets STATUS_FAILED and ERR_MSG_PARSE_ERROR.
 */
package com.renronor.action.outer;

import com.renronor.model.City;
import com.renronor.model.RSSIRecord;
import com.renronor.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RSSIAddAction extends EndUserAction {
	private static final String URL = "/rssiAdd.action";

	private List<RSSIRecord> rssiRecords;
	
	public RSSIAddAction(String endUserSn, List<RSSIRecord> rssiRecords) {
		super(endUserSn, URL);
		this.rssiRecords = rssiRecords;
	}
	
	@Override
	public void doPost(final List<NameValuePair> nameValuePairs) {
		super.doPost(nameValuePairs);
		// An empty list is sent as "[]" and a null list as "null".
		nameValuePairs.add(new BasicNameValuePair("json", Util.Gson().toJson(rssiRecords)));
	}

	@Override
	public void doJson(String data) {
		int status = getS();
		try {
			if (STATUS_SUCCESS == status) {
				if (null != data) {
					City city = Util.Gson().fromJson(data,
							City.class);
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
