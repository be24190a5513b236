/*
 * Registers itself with IDSAppEntry while alive and opens the welcome screen for a result on
 * creation. It closes when relaunched with FLAG_ACTIVITY_CLEAR_TOP, and on destroy it unregisters
 * and clears the image caches.
 */
package com.renronor.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renronor.android.util.ImageUtil;

public class CommonConfigActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IDSAppEntry.getInstance().setConfigureActivity(this);
		startActivityForResult(new Intent(this, CommonWelcomeActivity.class),0);
	}

	@Override
	protected void onDestroy() {
		IDSAppEntry.getInstance().setConfigureActivity(null);
		ImageUtil.GetInstance().clearCaches();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);		
		int flag = Intent.FLAG_ACTIVITY_CLEAR_TOP;
		// Masking the flags checks only the CLEAR_TOP bit, ignoring any other flags.
		if(flag == (intent.getFlags() & flag)){
			finish();
		}
	}
}
