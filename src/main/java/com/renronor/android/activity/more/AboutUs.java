/*
 * Shows the About screen: a title bar with a back button and a title, a line with the app's
 * version name and zero-padded version code, and two buttons that click routes to an update toast
 * or to the Feedback screen.
 */
package com.renronor.android.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renronor.android.R;
import com.renronor.util.android.VersionManager;

public class AboutUs extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.more_about_us);
		initTitle();
	}
	
	private void initTitle() {
		LinearLayout leftLay = (LinearLayout) findViewById(R.id.title_left);
		// The back view is inflated without being attached, then added by hand. The click listener
		// sits on the whole left area, so a tap anywhere in it closes the screen.
		View backView = getLayoutInflater().inflate(
				R.layout.title_button_back, leftLay, false);

		if (backView != null) {
			leftLay.addView(backView);
			leftLay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		LinearLayout centerLay = (LinearLayout) findViewById(R.id.title_center);
		TextView centerText = (TextView) getLayoutInflater().inflate(
				R.layout.title_center_text, centerLay, false);
		if (centerText != null) {
			centerText.setText("关于我们");
			centerLay.addView(centerText);
		}
		
		TextView versionCodeTextView = (TextView)findViewById(R.id.version);
		String versionName = VersionManager.getVersion(this);
		int versionCode = VersionManager.getVersionCode(this);
		// The version code is padded to four digits. Version code 27 prints as 0027, in
		// parentheses after the version name.
		versionCodeTextView.setText("室内星 IndoorStar v" + versionName + "(" + String.format("%04d", versionCode) + ")");
	}
	
	/**
	 * Picks the action by view id; ids other than the two buttons are ignored.
	 */
	public void click(View view) {
		switch (view.getId()) {
		case R.id.check_for_update:
			checkUpdate();
			break;
		case R.id.improving_advices:
			improvingAdvices();
			break;
		default:
			break;
		}
	}
	
	private void checkUpdate() {
		Toast.makeText(this, "已经是最新版本", Toast.LENGTH_SHORT).show();
	}
	
	private void improvingAdvices() {
		startActivity(new Intent(this, Feedback.class));
	}
}
