/*
 * Common parent of the end-user requests. It prefixes each subclass path with ROOT_URL and makes
 * endUserSn the first form field, so every subclass doPost must call super.doPost before adding
 * its own pairs.
 */
package com.renronor.action.outer;

import com.renronor.action.android.BaseJsonAction;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class EndUserAction extends BaseJsonAction {
	public static final String ROOT_URL = "http://www.server.example:6603/ids";
	private String endUserSn;
	
	public EndUserAction(String endUserSn, String url) {
		super(ROOT_URL + url);
		this.endUserSn = endUserSn;
	}
	
	@Override
	public void doPost(final List<NameValuePair> nameValuePairs) {
		nameValuePairs.add(new BasicNameValuePair("endUserSn", endUserSn));
	}
}
