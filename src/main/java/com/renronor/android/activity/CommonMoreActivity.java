/*
 * Runs the settings ("more") screen: a title bar with a back button, a Wi-Fi-only download toggle
 * kept in shared preferences, a displayed cache size and item rows that open other screens. The
 * cache size is recomputed on every onResume from the files, cache and external cache directories.
 * Clearing the cache runs on a background thread that deletes files older than the start of the
 * clear, then posts a result message back to a Handler. That Handler refreshes the size and shows
 * a success or failure toast.
 */
package com.renronor.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renronor.android.R;
import com.renronor.android.activity.more.AboutUs;
import com.renronor.android.activity.more.DownLoadMapActivity;
import com.renronor.android.activity.more.ServiceTerm;
import com.renronor.data.android.DBParam;

import java.io.File;
import java.text.DecimalFormat;

public class CommonMoreActivity extends Activity {
	private LinearLayout mWifiSwitch;
	private ImageView mWifiSwitchPic;
	private TextView cacheSizeTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		initTitle();
		initWifiSwitch();
		cacheSizeTextView = (TextView) findViewById(R.id.cache_size);
	}

	private void initWifiSwitch() {
		mWifiSwitch = (LinearLayout) findViewById(R.id.wifi_switch);
		mWifiSwitchPic = (ImageView) findViewById(R.id.wifi_switch_pic);

		final SharedPreferences settings = getSharedPreferences("www.indoorstar.com", MODE_PRIVATE);
		// The setting defaults to true, so a fresh install shows the switch as on.
		if (settings.getBoolean(DBParam.DOWNLOAD_ONLY_ON_WIFI, true)) {
			mWifiSwitchPic.setImageResource(R.drawable.wifi_switch_on);
		} else {
			mWifiSwitchPic.setImageResource(R.drawable.wifi_switch_off);
		}

		mWifiSwitchPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new state is the stored value inverted, so the stored value, not the image,
				// is the source of truth for each toggle.
				boolean isSwitchOn = !settings.getBoolean(DBParam.DOWNLOAD_ONLY_ON_WIFI, true);
				mWifiSwitchPic.setImageResource(isSwitchOn ? R.drawable.wifi_switch_on : R.drawable.wifi_switch_off);

				SharedPreferences settings = getSharedPreferences("www.indoorstar.com", MODE_PRIVATE);
				SharedPreferences.Editor settingEditor = settings.edit();
				settingEditor.putBoolean(DBParam.DOWNLOAD_ONLY_ON_WIFI, isSwitchOn);
				settingEditor.commit();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		setCacheSize();
	}

	private void setCacheSize() {
		long size = 0;
		// A total of zero shows "0KB" and skips formatFileSize.
		String sizeStr = "0KB";
		File filesDir = getFilesDir();
		File cacheDir = getCacheDir();
		File externalCacheDir = getExternalCacheDir();
		size += getDirSize(filesDir);
		size += getDirSize(cacheDir);
		size += getDirSize(externalCacheDir);

		if (size > 0) {
			sizeStr = formatFileSize(size);
		}
		cacheSizeTextView.setText(sizeStr);
	}

	private void initTitle() {
		LinearLayout leftLay = (LinearLayout) findViewById(R.id.title_left);
		// The back view is inflated without attaching and then added by hand; the whole left area,
		// not just the view, finishes the activity when tapped.
		View backView = getLayoutInflater().inflate(R.layout.title_button_back, leftLay, false);
		if (backView != null) {
			leftLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			leftLay.addView(backView);

			LinearLayout centerLay = (LinearLayout) findViewById(R.id.title_center);
			TextView titleCenterText = (TextView) getLayoutInflater().inflate(R.layout.title_center_text, centerLay, false);
			if (titleCenterText != null) {
				titleCenterText.setText(getString(R.string.more));
				centerLay.addView(titleCenterText);
			}
		}
	}

	/**
	 * Dispatches on the clicked view's id; ids not listed do nothing.
	 */
	public void moreItemClick(View v) {
		switch (v.getId()) {
		case R.id.download_map:
			downloadMap();
			break;
		case R.id.clear_cache:
			clearCache();
			break;
		case R.id.about_us:
			aboutUs();
			break;
		case R.id.service_term:
			serviceTerm();
			break;
		case R.id.use_instruction:
			useInstruction();
			break;
		case R.id.app_recommend:
			appRecommend();
			break;
		}
	}

	private void downloadMap() {
		startActivity(new Intent(this, DownLoadMapActivity.class));
	}
	
	public void clearCache() {
		// A Handler created this way is bound to the looper of the thread calling clearCache, so
		// handleMessage runs back on that thread after the worker finishes.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				setCacheSize();
				if (msg.what == 1) {
					Toast.makeText(CommonMoreActivity.this, "缓存清理完成", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CommonMoreActivity.this, "缓存清理失败", Toast.LENGTH_SHORT).show();
				}
			}
		};

		Thread clearThread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					clearAppCache();
					// what is 1 on success and -1 on failure; clearCacheFolder catches its own
					// exceptions, so errors inside it still report 1.
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}

				handler.sendMessage(msg);
			}
		};
		clearThread.start();
	}
	
	private void aboutUs() {
		startActivity(new Intent(this, AboutUs.class));
	}

	private void serviceTerm() {
		startActivity(new Intent(this, ServiceTerm.class));
	}

	private void useInstruction() {
		Toast.makeText(this, "使用说明", Toast.LENGTH_SHORT).show();
	}

	private void appRecommend() {
		Toast.makeText(this, "应用推荐", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sums file lengths recursively, also adding each subdirectory's own length entry; a null or
	 * non-directory argument counts as zero, which covers a missing external cache.
	 */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return 0;
		}
		long dirSize = 0;
		File[] files = dir.listFiles();
		for (File file : files) {
			if (file.isFile()) {
				dirSize += file.length();
			} else if (file.isDirectory()) {
				dirSize += file.length();
				dirSize += getDirSize(file);
			}
		}
		return dirSize;
	}

	public static String formatFileSize(long fileS) {
		// The "#.00" pattern gives two decimals with no forced leading zero, so 0 would print
		// ".00B".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString;
		// Thresholds are 1024, 1024² and 1024³; for example 1536 bytes gives "1.50KB" and
		// 3,145,728 gives "3.00MB".
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	public void clearAppCache() {
		// Each directory gets its own timestamp taken just before it is cleared, so only files
		// modified before that moment are removed.
		clearCacheFolder(getFilesDir(), System.currentTimeMillis());
		clearCacheFolder(getCacheDir(), System.currentTimeMillis());
		clearCacheFolder(getExternalCacheDir(), System.currentTimeMillis());
	}

	// Deletes everything under dir last modified before curTime, recursing into subfolders first
	private void clearCacheFolder(File dir, long curTime) {
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						// Children are cleared first so a subdirectory can then be deleted;
						// File.delete removes a directory only when it is empty, so one with newer
						// files is kept.
						clearCacheFolder(child, curTime);
					}
					if (child.lastModified() < curTime) {
						child.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
