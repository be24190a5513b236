/*
 * Opens the general shop search on the indoor search layout, with a fixed search icon and hint.
 * Picking a shop or the current location returns a result Intent and finishes, using the same
 * extras as the route point picker.
 */
package com.renronor.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.renronor.android.R;
import com.renronor.model.Shop;

public class IndoorSearchActivity extends AbstractShopSearchActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The icon is sized to a square of the popup edit text drawable dimension before being
		// passed to the base class.
		int drawableSize = (int)getResources().getDimension(R.dimen.popup_edit_text_drawable_size);
		Drawable searchIcon = this.getResources().getDrawable(R.drawable.search_button);
		if (searchIcon != null ) {
			searchIcon.setBounds(0, 0, drawableSize, drawableSize);
		}
		
		super.onCreate(savedInstanceState, R.layout.activity_indoor_search, R.string.indoor_search_hint, searchIcon,
				Order.BIG_SMALL);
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
		// The value 1 only flags the location choice; the caller tells it apart from
		// RESULT_SHOP_ID_STRING.
		intent.putExtra(IndoorActivity.RESULT_MY_LOCATION, 1);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
