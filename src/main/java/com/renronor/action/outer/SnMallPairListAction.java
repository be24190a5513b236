/*
 * Posts endUserSn and dataFile to the sn-mall pair endpoint. A successful reply, a JSON array of
 * objects, is parsed into a Vector of HashMap from Long to Integer and set as the result.
 */
package com.renronor.action.outer;

import com.google.gson.reflect.TypeToken;
import com.renronor.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SnMallPairListAction extends EndUserAction {
	private static final String URL = "/listSnMallPair.action";

	private String dataFile;
	
	public SnMallPairListAction(String endUserSn, String dataFile) {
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
					// JSON object keys are strings, so Gson converts each one to Long. A key such
					// as "17" becomes 17L, while a non-numeric key throws and ends in the catch
					// below.
					Vector<HashMap<Long, Integer>> pairs = Util.Gson().fromJson(data,
							new TypeToken<Vector<HashMap<Long, Integer>>>() {
							}.getType());
					setResult(pairs);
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
