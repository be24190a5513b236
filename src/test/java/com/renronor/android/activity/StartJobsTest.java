/*
 * Checks the app's start and the outdoor page's basic controls, each from the launcher through
 * AppDriver. The first test follows the first run through the guide to city 19's outdoor page and
 * its background fetches, then a second launch through the splash. The second test clicks through
 * the quilt popup, the map switch with a marker tap, and the quit dialog back to the launcher,
 * then reopens the intro from the title logo.
 */
package com.renronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.renronor.android.AppDriver;
import com.renronor.android.R;
import com.renronor.android.view.quiltflow.QuiltView;
import com.renronor.data.android.DBParam;
import com.renronor.model.type.ShopType;
import com.renronor.stub.shadow.ShadowGLSurfaceView;
import com.renronor.util.android.ObsvrManager;
import com.renronor.util.android.Storage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The start, the intro's replay, the city's malls in quilt and map, and the quit: from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLSurfaceView.class, qualifiers = "w360dp-h640dp")
public class StartJobsTest {

	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	@Test
	public void startShowsTheOutdoorPageOfCity19AndFetchesInTheBackground() {
		// the first launch shows the guide; its start button ends the first run and opens the outdoor page
		OutdoorActivity outdoor = AppDriver.startToOutdoor().get();
		// The default of true makes a missing flag count as a first run, so reading false proves
		// the guide's start button saved the flag.
		assertFalse(outdoor.getSharedPreferences("www.indoorstar.com", 0).getBoolean(DBParam.APP_START_FIRST_TIME, true));
		assertEquals(19, ObsvrManager.getInstance().getCurrentCity().getId());
		TextView cityName = outdoor.findViewById(R.id.city_text);
		assertEquals(ObsvrManager.getInstance().getCurrentCity().getName(), cityName.getText().toString());
		// The city list and shop types arrive after the page is shown, so both are polled until
		// they are present.
		assertTrue("city list fetched", AppDriver.waitFor(() -> Storage.GetInstance().getCities(outdoor).size() > 1));
		assertTrue("shop types fetched", AppDriver.waitFor(() -> ShopType.getShopTypes() != null && !ShopType.getShopTypes().isEmpty()));

		// the next launch shows the splash, which goes on to the outdoor page by itself
		Robolectric.buildActivity(CommonConfigActivity.class).setup();
		// A second launch must show the splash, which has no start button, rather than the guide.
		Activity splash = AppDriver.followStarted();
		assertEquals(null, splash.findViewById(R.id.start_main_button));
		// 2500 ms lets the splash's timed move to the outdoor page happen.
		AppDriver.settle(2500);
		assertTrue(AppDriver.followStarted() instanceof OutdoorActivity);
	}

	@Test
	public void titleLogoReplaysTheIntroAndQuilt_MapAndQuitWork() {
		OutdoorActivity outdoor = AppDriver.startToOutdoor().get();

		// a patch opens the photo popup; the switch shows the map with a marker per visible mall
		ViewGroup patches = patches(outdoor);
		// The quilt must hold exactly one patch per mall of the current city.
		assertEquals(ObsvrManager.getInstance().getCurrentCity().getMalls().size(), patches.getChildCount());
		patches.getChildAt(0).performClick();
		AppDriver.idle();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// Back dismisses the popup before the map switch is pressed.
		outdoor.onBackPressed();
		outdoor.findViewById(R.id.title_right).performClick();
		MapView map = outdoor.findViewById(R.id.map);
		assertEquals(View.VISIBLE, map.getVisibility());
		AMap aMap = map.getMap();
		assertTrue("markers", AppDriver.waitFor(() -> !aMap.getMapScreenMarkers().isEmpty()));
		Marker marker = aMap.getMapScreenMarkers().get(0);
		Point at = aMap.getProjection().toScreenLocation(marker.getPosition());
		// The events use time 0 and are dispatched straight to the map view at the marker's
		// projected point.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x, at.y, 0));
		AppDriver.idle();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		outdoor.onBackPressed();
		outdoor.findViewById(R.id.title_right).performClick();
		// A second press of the switch returns to the quilt and hides the map.
		assertEquals(View.GONE, map.getVisibility());

		// back asks to quit; yes returns to the launcher, which ends the app
		outdoor.onBackPressed();
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(quit.isShowing());
		// The positive button finishes the page and starts the launcher again; its intent is
		// delivered to the running launcher through newIntent, and the launcher finishes on it.
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		assertTrue(outdoor.isFinishing());
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CommonConfigActivity.class.getName(), back.getComponent().getClassName());
		AppDriver.launcher().newIntent(back);
		assertTrue(AppDriver.launcher().get().isFinishing());

		// the title logo opens the intro's guide again
		OutdoorActivity again = AppDriver.startToOutdoor().get();
		// The title logo finishes the outdoor page and starts the intro, which has the guide's
		// start button.
		again.findViewById(R.id.title_center).performClick();
		assertTrue(again.isFinishing());
		Activity intro = AppDriver.followStarted();
		assertNotNull(intro.findViewById(R.id.start_main_button));
	}

	/** The quilt's grid, whose children are the malls' patches. */
	private static ViewGroup patches(OutdoorActivity outdoor) {
		QuiltView quilt = outdoor.findViewById(R.id.mall_quilt_layout);
		// The grid of patches is the QuiltView's first child.
		return (ViewGroup) quilt.getChildAt(0);
	}
}
