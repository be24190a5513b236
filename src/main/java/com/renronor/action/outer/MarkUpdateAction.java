/*
 * Posts an edited Mark as JSON in the json field alongside endUserSn. When the status is success,
 * the reply is parsed into a Mark and stored as the result.
 */
package com.renronor.action.outer;

import com.renronor.model.Mark;
import com.renronor.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MarkUpdateAction extends EndUserAction {
	private static final String URL = "/markUpdate.action";

	private Mark mark;
	
	public MarkUpdateAction(String endUserSn, Mark mark) {
		super(endUserSn, URL);
		this.mark = mark;
	}
	
	@Override
	public void doPost(final List<NameValuePair> nameValuePairs) {
		super.doPost(nameValuePairs);
		// A null mark still posts, because Gson renders it as the JSON literal null.
		nameValuePairs.add(new BasicNameValuePair("json", Util.Gson().toJson(mark)));
	}

	@Override
	public void doJson(String data) {
		int status = getS();
		try {
			if (STATUS_SUCCESS == status) {
				if (null != data) {
					// This local variable shadows the field, so the field keeps the mark that was
					// sent.
					Mark mark = Util.Gson().fromJson(data,
							Mark.class);
					setResult(mark);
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
