/*
 * Mall search screen. The base AbstractMallSearchActivity receives the layout, hint text, a sized
 * search icon and SMALL_BIG order. This class builds each result row and returns the picked mall's
 * id to the caller. Rows show a logo, name, type label and distance. Logos are downloaded when
 * missing, cached in mBitmaps by logo string, and applied only if the row still belongs to the
 * same mall.
 */
package com.renronor.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renronor.action.android.DownloadBitmapAction;
import com.renronor.android.R;
import com.renronor.android.service.DeferredRunner;
import com.renronor.android.view.list.StarsView;
import com.renronor.model.Mall;
import com.renronor.model.type.MallType;
import com.renronor.util.Holder;
import com.renronor.util.android.AUtil;

import java.util.HashMap;

public class OutdoorSearchActivity extends AbstractMallSearchActivity
{
	/**
	 * Downloaded logos keyed by the mall's logo string. Entries are added only inside main-thread
	 * runnables and are not removed in this class.
	 */
	private HashMap<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The icon gets square bounds of popup_edit_text_drawable_size pixels, truncated to an
		// int, before the base class receives it.
		int drawableSize = (int) getResources().getDimension(R.dimen.popup_edit_text_drawable_size);
		Drawable drawable = getResources().getDrawable(R.drawable.search_button);
		if (drawable != null) drawable.setBounds(0, 0, drawableSize, drawableSize);
		super.onCreate(savedInstanceState, R.layout.activity_outdoor_search, R.string.outdoor_search_hint, drawable, Order.SMALL_BIG);
	}
	
	@Override
	public View getViewByMall(final Mall mall, View convertView)
	{
		// A recycled row is reused; a new one is inflated only when none is given.
		if (null == convertView)
		{
			convertView = LayoutInflater.from(this).inflate(R.layout.view_search_item, null);
		}
		if (null == convertView)
		{
			return null;
		}
		final ImageView iconView = (ImageView) convertView.findViewById(R.id.view_search_item_icon);
		if (null != iconView)
		{
			// A recycled row shows the default icon until this mall's logo arrives, and no logo
			// that arrives after the row was bound again to another mall.
			iconView.setTag(mall);
			iconView.setImageResource(R.drawable.default_shop_icon);
			// There are three cases: no logo shows the default icon, a cached logo is shown at
			// once, and anything else starts a download.
			if (mall.getLogo() == null) iconView.setImageResource(R.drawable.default_shop_icon);
			else if (mBitmaps.containsKey(mall.getLogo())) iconView.setImageBitmap(mBitmaps.get(mall.getLogo()));
			else DownloadBitmapAction.download(convertView.getResources(), mall.getLogo(), new Holder<Bitmap>(){
				@Override
				public void set(final Bitmap bitmap)
				{
					DeferredRunner.runInMainT(new Runnable()
					{
						public void run()
						{
							// A failed download is not cached, so the next binding of that mall
							// tries again. The tag check keeps a late result off a row now showing
							// another mall.
							if (bitmap == null) { if (iconView.getTag() == mall) iconView.setImageResource(R.drawable.default_shop_icon); }
							else
							{
								if (iconView.getTag() == mall) iconView.setImageBitmap(bitmap);
								mBitmaps.put(mall.getLogo(), bitmap);
							}
						}
					});
				}
			}, R.drawable.default_shop_icon);
		}
		final TextView nameView = (TextView) convertView.findViewById(R.id.view_search_item_name);
		final TextView descriptionView = (TextView) convertView.findViewById(R.id.view_search_item_description);
		final StarsView starsView = (StarsView) convertView.findViewById(R.id.view_search_item_stars);
		final TextView distanceView = (TextView) convertView.findViewById(R.id.view_search_item_distance);

		starsView.setTouchEnable(false);
		nameView.setText(mall != null && mall.getNm() != null ? mall.getNm() : getString(R.string.content_empty_text));
		
		descriptionView.setText("");
		if (mall != null)
		{
			MallType mallType = MallType.get(mall.getType());
			if (mallType != null)
			{
				// The type label is found by name: the mall_type string plus the lower-cased type
				// name, looked up as a string resource in this package. For example, a prefix
				// "type_" and type "FOOD" give "type_food".
				String strName = getString(getResources().getIdentifier(getString(R.string.mall_type) + mallType.getName().toLowerCase(), "string", getPackageName()));
				if (strName != null) descriptionView.setText(strName);
			}
		}
		// Distance is calculated anew each time a row is bound.
		distanceView.setText(AUtil.getDistanceString(AUtil.calculateDistance(mall)));

		return convertView;
	}

	@Override
	public void selected(Mall mall)
	{
		// The chosen mall's id goes back under RESULT_MALL_ID_STRING with RESULT_OK, and the
		// screen closes.
		Intent result = new Intent();
		result.putExtra(OutdoorActivity.RESULT_MALL_ID_STRING, mall.getId());
		setResult(RESULT_OK, result);
		finish();
	}
}
