/*
 * Shows the terms-of-service screen with a title bar holding a back button and the caption "服务条款"
 * (terms of service). Unlike the feedback screen, no right-hand button is added.
 */
package com.renronor.android.activity.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renronor.android.R;

public class ServiceTerm extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_service_term);

		initTitle();
	}

	/**
	 * 初始化顶部导航
	 */
	private void initTitle() {

		// 放置左键
		LinearLayout left = (LinearLayout) findViewById(R.id.title_left);
		View viewLeft = getLayoutInflater().inflate(R.layout.title_button_back, left, false);
		if (viewLeft != null) {
			left.addView(viewLeft);
			// The listener is set on the left container, so a tap anywhere in it closes the screen
			// through finish().
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
		}

		// 放置中间
		LinearLayout center = (LinearLayout) findViewById(R.id.title_center);
		TextView viewCenter = (TextView) getLayoutInflater().inflate(R.layout.title_center_text, center, false);
		if (viewCenter != null) {
			viewCenter.setText("服务条款");
			center.addView(viewCenter);
		}
	}
}
