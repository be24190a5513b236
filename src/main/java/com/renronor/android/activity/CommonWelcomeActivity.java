/*
 * Chooses between a swipeable intro guide and a timed splash from a boolean in private shared
 * preferences; the flag defaults to true, so a fresh install gets the guide. The guide builds one
 * full-screen ImageView per GUIDE_PAGES entry and feeds them to a ViewPagerAdapter, showing the
 * start button only on the last page. Tapping the button clears the flag, and both paths end in
 * gotoOutdoor, which also closes this activity.
 */
package com.renronor.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.renronor.android.R;
import com.renronor.android.view.adapter.ViewPagerAdapter;
import com.renronor.data.android.DBParam;

import java.util.ArrayList;
import java.util.List;

/**
 * The intro: on first start (or when the outdoor page's title logo sets the flag again) a guide of
 * pages whose last page has the start button, which clears the flag; otherwise a short splash.
 * Both go on to the outdoor page.
 */
public class CommonWelcomeActivity extends Activity {
	/**
	 * Time the splash stays before going on, in milliseconds.
	 */
	private static final long SPLASH_MILLIS = 2000;
	/**
	 * Guide pages in swipe order; the start button is tied to the last entry, so adding a page
	 * moves it.
	 */
	private static final int[] GUIDE_PAGES = { R.drawable.startpage_image1, R.drawable.startpage_image2, R.drawable.startpage_image3,
			R.drawable.startpage_image4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedPreferences settings = getSharedPreferences("www.indoorstar.com", Context.MODE_PRIVATE);
		// A missing key reads as true, so the guide appears until the button has once stored
		// false.
		if (settings.getBoolean(DBParam.APP_START_FIRST_TIME, true)) {
			setContentView(R.layout.activity_first_time);
			List<View> pages = new ArrayList<View>();
			for (int drawableId : GUIDE_PAGES) {
				ImageView page = new ImageView(this);
				// FIT_XY stretches each picture to the page and ignores its aspect ratio.
				page.setScaleType(ImageView.ScaleType.FIT_XY);
				page.setImageResource(drawableId);
				pages.add(page);
			}
			final View startButton = findViewById(R.id.start_main_button);
			// Hidden at first: the pager opens on page 0 and onPageSelected is not called for that
			// page.
			startButton.setVisibility(View.GONE);
			startButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// commit writes the flag before the activity leaves, so the next start shows
					// the splash.
					settings.edit().putBoolean(DBParam.APP_START_FIRST_TIME, false).commit();
					gotoOutdoor();
				}
			});
			ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
			pager.setAdapter(new ViewPagerAdapter(pages));
			pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// With four pages only position 3 shows the button; swiping back from it hides
					// the button again.
					startButton.setVisibility(position == GUIDE_PAGES.length - 1 ? View.VISIBLE : View.GONE);
				}
			});
		} else {
			setContentView(R.layout.activity_welcome);
			// The Handler is created on the main thread, so gotoOutdoor runs there after the
			// delay.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					gotoOutdoor();
				}
			}, SPLASH_MILLIS);
		}
	}

	private void gotoOutdoor() {
		startActivity(new Intent(this, OutdoorActivity.class));
		// finish takes the welcome screen off the back stack, so Back from the outdoor page does
		// not return here.
		finish();
	}
}
