/*
 * Lets the user pick a shop as the start or end of an indoor route, reusing the shared shop search
 * screen. onCreate reads the request code to choose the circle icon and hint, then hands layout,
 * hint, icon and order to the base class. shopValue scores candidate shops, and either selection
 * callback returns a result Intent to the caller and closes.
 */
package com.renronor.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.renronor.android.R;
import com.renronor.model.Shop;
import com.renronor.model.type.ShapeType;

public class IndoorRoutePointActivity extends AbstractShopSearchActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The source request selects the start point and the destination request the end point; any
		// other value leaves both ids at -1.
		int code = getIntent().getIntExtra(IndoorActivity.REQUEST_CODE_STRING, -1);
		int searchBtn = -1;
		int hintId = -1;
	
		// 16: 起点, 32: 终点
		switch (code) {
		case IndoorActivity.REQUEST_ROUTE_POINT_SOURCE:
			searchBtn = R.drawable.shape_circle_orange;
			hintId = R.string.input_src;
		
			break;
		case IndoorActivity.REQUEST_ROUTE_POINT_DESTINATION:
			searchBtn = R.drawable.shape_circle_green;
			hintId = R.string.input_dst;
			break;
		}
		
		int drawableSize = (int)getResources().getDimension(R.dimen.popup_edit_text_drawable_size);
		// Resource id -1 marks an unrecognised request, so no drawable is loaded and the base
		// class receives a null icon.
		Drawable searchIcon = searchBtn == -1 ? null : this.getResources().getDrawable(searchBtn);
		if (searchIcon != null ) {
			searchIcon.setBounds(0, 0, drawableSize, drawableSize);
		}
		
		// When the request code matched neither case, hintId is still -1 here and is passed on
		// unchanged.
		super.onCreate(savedInstanceState, R.layout.activity_indoor_search, hintId, searchIcon, Order.BIG_SMALL);
	}
	
	/**
	 * 商店名中包含word的得分更高，只对STR和PICON类型计算
	 */
	public Float shopValue(Shop shop, String word) {
		Float value = 0f;
		// Shops of any other shape type keep the score 0.
		if (shop.getT() == ShapeType.STR.getValue() || shop.getT() == ShapeType.PICON.getValue()) {
			float w = 1;
			// With a distance map, nearer shops weigh more: w is 1 divided by the distance, and a
			// missing or zero distance scores 0.
			if (distance != null) {
				Float fdis = distance.get(shop);
				if (fdis == null || fdis == 0f)
					return 0f;
				w /= fdis;
			}
			
			// A null or empty name scores 0. Otherwise a name containing word scores 1 + w, and
			// any other name scores w. With distance 4, a matching name gives 1.25 and a
			// non-matching name gives 0.25.
			value = shop.getNm() != null && shop.getNm().length() >= 1 ? shop
					.getNm().contains(word) ? (1 + w) : ( 0 + w) : 0f;
		}
		return value;
	}
	
	@Override
	public void selected(Shop shop) {
		Intent intent = new Intent();
		intent.putExtra(IndoorActivity.RESULT_SHOP_ID_STRING, shop.getId());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void selectedMyLocation() {
		Intent intent = new Intent();
		// The value 1 only flags that the current location was chosen; no shop id is sent.
		intent.putExtra(IndoorActivity.RESULT_MY_LOCATION, 1);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
