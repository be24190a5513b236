/*
 * Builds one tab per top-level shop type, each holding a list of that type's children, and reports
 * every choice through OnSelectTypeListener. Tapping a list row reports the child type, while
 * tapping an already selected tab reports the top-level type itself. Both paths pass
 * OptionType.SUB_TYPE and share mSelectTypeListener, which setOnSelectTypeListener can replace at
 * any time.
 */
package com.renronor.android.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renronor.android.R;
import com.renronor.android.activity.IndoorNearbyActivity.OptionType;
import com.renronor.android.view.button.FilterTabButtonListener;
import com.renronor.android.view.button.FilterTabButtonRight;
import com.renronor.model.type.ShopType;

import java.util.List;

public class IndoorNearbyType extends Fragment {

	private OnSelectTypeListener mSelectTypeListener;

	public interface OnSelectTypeListener {

		public void onSelectType(final OptionType optionType, final ShopType shopType);
	}

	public IndoorNearbyType() {

		// Starts as a no-op listener so that taps made before setOnSelectTypeListener is called do
		// nothing instead of throwing.
		this.mSelectTypeListener = new OnSelectTypeListener() {
			@Override
			public void onSelectType(OptionType optionType, ShopType shopType) {

			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.activity_indoor_nearby_tab_type, container, false);

		final Activity activity = getActivity();
		final Context context = view != null ? view.getContext() : null;

		if (view != null && context != null && activity != null) {

			final TabHost tabHost = (TabHost) view
					.findViewById(R.id.mytabhost);
			tabHost.setup();

			List<ShopType> topShopTypes = ShopType.getTopShopTypes();

			for (ShopType topShopType : topShopTypes) {

				final ListView nextView = new ListView(context);
				nextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
				
				int i = 0;
				// The children are copied into an array of matching size because ShopTypeAdapter
				// takes an array. A top type with 3 children gives a length-3 array, and i ends at
				// 3.
				final ShopType[] shopTypes = new ShopType[topShopType.getChildren().size()];

				for (final ShopType shopType : topShopType.getChildren()) {
					shopTypes[i++] = shopType;
				}
				
				final ShopTypeAdapter shopTypeAdapter = new ShopTypeAdapter(activity, android.R.layout.simple_list_item_1,shopTypes);
				nextView.setAdapter(shopTypeAdapter);
				
				final View tab = LayoutInflater.from(context).inflate(R.layout.filter_tab_button_right, null);
				
				if(tab!=null){
					
					final FilterTabButtonRight tabButton = (FilterTabButtonRight) tab.findViewById(R.id.filter_tab_button);
					tabButton.setText(topShopType.getName());
					
					tabButton.setListener(new FilterTabButtonListener() {
						@Override
						public void onSelected() {

						}

						@Override
						public void onClickSelected() {
							// Fires from onClickSelected, so it reports the tab's top-level type
							// rather than one of its children.
							mSelectTypeListener.onSelectType(OptionType.SUB_TYPE, topShopType);
						}
						
					});
					
					
					// The tab is tagged with the top type's name, and the content factory returns
					// the ListView built above for this tab.
					tabHost.addTab(tabHost.newTabSpec(topShopType.getName()).setIndicator(tab).setContent(new TabHost.TabContentFactory() {
						@Override
						public View createTabContent(String arg0) {
							return nextView;
						}
					}));
				}
			}
		}

		return view;
	}

	public void setOnSelectTypeListener(
			final OnSelectTypeListener onSelectTypeListener) {
		this.mSelectTypeListener = onSelectTypeListener;
	}

	private class ShopTypeAdapter extends ArrayAdapter<ShopType> {

		private final ShopType[] mList;

		public ShopTypeAdapter(final Context context, final int viewId,
				final ShopType[] list) {
			super(context, viewId, list);
			this.mList = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Context context = parent.getContext();
			View view = null;

			if (context != null) {

				// A fresh row is inflated on every call, with its own click listener bound to the
				// type at this position.
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.view_shop_type, null);

				if (view != null) {

					final ShopType shopType = this.mList[position];
					
					TextView nameView = (TextView) view.findViewById(R.id.view_shop_type_name);
					nameView.setText(shopType.getName());
					
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mSelectTypeListener.onSelectType(OptionType.SUB_TYPE, shopType);
						}
					});
				}
			}

			// Null is returned if the parent has no context or inflation fails.
			return view;
		}
	}

}
