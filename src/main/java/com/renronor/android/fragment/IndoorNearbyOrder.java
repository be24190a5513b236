/*
 * Inflates the tab-type layout and prepares its TabHost without adding tabs, then returns the view
 * to the framework.
 */
package com.renronor.android.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.renronor.android.R;

public class IndoorNearbyOrder extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View view = inflater.inflate(
				R.layout.activity_indoor_nearby_tab_type, container, false);

		final Activity activity = getActivity();
		final Context context = view != null ? view.getContext() : null;

		// setup() runs only when the view, its context and the host activity all exist; otherwise
		// the inflated view is returned untouched.
		if (view != null && context != null && activity != null) {

			final TabHost tabHost = (TabHost) view.findViewById(R.id.mytabhost);
			tabHost.setup();
		}

		return view;
	}
}
