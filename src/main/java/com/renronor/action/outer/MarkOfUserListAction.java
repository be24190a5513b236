/*
 * Lists the marks of the end user given by endUserSn, which is the only field posted because
 * doPost just defers to the parent. A successful JSON array reply becomes a Vector of Mark as the
 * result. A null reply or a parse exception sets STATUS_FAILED with ERR_MSG_PARSE_ERROR.
 */
package com.renronor.action.outer;

import com.google.gson.reflect.TypeToken;
import com.renronor.model.Mark;
import com.renronor.util.Util;

import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;

public class MarkOfUserListAction extends EndUserAction {
	private static final String URL = "/listMarkOfUser.action";
	
	public MarkOfUserListAction(String endUserSn) {
		super(endUserSn, URL);
	}
	
	@Override
	public void doPost(final List<NameValuePair> nameValuePairs) {
		super.doPost(nameValuePairs);
	}

	@Override
	public void doJson(String data) {
		int status = getS();
		try {
			if (STATUS_SUCCESS == status) {
				if (null != data) {
					Vector<Mark> marks = Util.Gson().fromJson(data,
							new TypeToken<Vector<Mark>>() {
							}.getType());
					setResult(marks);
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
