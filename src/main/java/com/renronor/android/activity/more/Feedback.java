/*
 * Shows the feedback screen and fills its shared title bar with a back button, the centred caption
 * "改进建议" (improvement suggestions) and a done button. onCreate must set the content view before
 * initTitle runs, because initTitle looks up the title containers in that layout.
 */
package com.renronor.android.activity.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renronor.android.R;

public class Feedback extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_feedback);

		initTitle();
	}

	/**
	 * 初始化顶部导航
	 */
	private void initTitle() {

		// 放置左键
		LinearLayout left = (LinearLayout) findViewById(R.id.title_left);
		// Inflated against the container with attachToRoot false so it takes the container's
		// layout params, then added explicitly. The click listener is set on the whole container,
		// not on the inflated button.
		View viewLeft = getLayoutInflater().inflate(R.layout.title_button_back, left, false);
		if (viewLeft != null) {
			left.addView(viewLeft);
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
			viewCenter.setText("改进建议");
			center.addView(viewCenter);
		}

		// 放置右键
		LinearLayout right = (LinearLayout) findViewById(R.id.title_right);
		View viewRight = getLayoutInflater().inflate(R.layout.title_button_done, right, false);
		if (viewRight != null) {
			right.addView(viewRight);
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A tap on the right container shows the "发送成功" (sent successfully) toast and
					// then closes the screen.
					Toast.makeText(Feedback.this, "发送成功", Toast.LENGTH_SHORT).show();
					finish();
				}
			});
		}
	}
}
