/*
 * Requests shop details for one mall. It posts endUserSn, mallId and detailFile in that order, and
 * turns a successful JSON array reply into a Vector of ShopDetail set as the result.
 */
package com.renronor.action.outer;

import com.google.gson.reflect.TypeToken;
import com.renronor.model.ShopDetail;
import com.renronor.util.Util;

import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShopDetailOfMallListAction extends EndUserAction {
	private static final String URL = "/listShopDetailOfMall.action";

	private int mallId;
	private String detailFile;
	
	public ShopDetailOfMallListAction(String endUserSn, int mallId, String detailFile) {
		super(endUserSn, URL);
		this.mallId = mallId;
		this.detailFile = detailFile;
	}
	
	@Override
	public void doPost(final List<NameValuePair> nameValuePairs) {
		super.doPost(nameValuePairs);
		nameValuePairs.add(new BasicNameValuePair("mallId", mallId + ""));
		// A null detailFile becomes the text "null", so the server receives this field in every
		// case.
		nameValuePairs.add(new BasicNameValuePair("detailFile", detailFile + ""));
	}

	@Override
	public void doJson(String data) {
		int status = getS();
		try {
			if (STATUS_SUCCESS == status) {
				if (null != data) {
					Vector<ShopDetail> shopDetails = Util.Gson().fromJson(data,
							new TypeToken<Vector<ShopDetail>>() {
							}.getType());
					setResult(shopDetails);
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
