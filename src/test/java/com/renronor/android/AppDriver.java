/*
 * Loading the class starts StubServer once, and the empty startServer exists only to trigger that
 * load before the Application starts. Activities are taken one at a time from the queue of intents
 * the app has started, then built through their full lifecycle. startToOutdoor chains this through
 * the launcher and the welcome, and keeps the launcher for later. waitFor and settle both
 * alternate main-looper work with real sleeps, so the app's own threads get time between looper
 * runs; screenshot draws a view into a PNG.
 */
package com.renronor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.renronor.android.activity.CommonConfigActivity;
import com.renronor.android.activity.CommonWelcomeActivity;
import com.renronor.android.activity.OutdoorActivity;
import com.renronor.stub.server.StubServer;
import com.renronor.util.android.ObsvrManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the app as a user and Android would under Robolectric: follows each activity the app
 * starts, lets the main looper and the app's own threads run, and saves what a screen shows.
 */
public final class AppDriver {
	/**
	 * Kept from the last startToOutdoor so a test can later drive the launcher's lifecycle; null
	 * before the first call.
	 */
	private static ActivityController<CommonConfigActivity> launcher;

	static {
		try {
			// Runs once, when the class is initialized; a failure is rethrown unchecked, which
			// makes the class fail to initialize.
			StubServer.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private AppDriver() {
	}

	/** Makes sure the server stand-in runs; call it before the Application starts (@BeforeClass). */
	public static void startServer() {
	}

	/** Starts the activity that the app asked for last, as Android would, and shows it. */
	public static Activity followStarted() {
		// Takes the next started intent off the queue, so a second call returns the following one,
		// or null.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null)
			return null;
		return launch(intent);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			// The class comes from the intent's component name, so the intent must name an
			// explicit activity.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup runs the lifecycle up to a visible, resumed activity; idle then runs what the
			// start posted to the main looper.
			T activity = Robolectric.buildActivity(cls, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Launches the app from its launcher and goes through the welcome (the first-run guide paged to
	 * its last page and its start button pressed, or the splash let run) to the outdoor page it
	 * starts, once the current city's malls are in that page's quilt.
	 */
	public static ActivityController<OutdoorActivity> startToOutdoor() {
		launcher = Robolectric.buildActivity(CommonConfigActivity.class).setup();
		Activity welcome = followStarted();
		assertTrue(welcome instanceof CommonWelcomeActivity);
		ViewPager guide = welcome.findViewById(R.id.view_pager);
		if (guide != null) {
			// The guide is paged to its last page before the start button is clicked, as a user
			// would have to do.
			guide.setCurrentItem(guide.getAdapter().getCount() - 1);
			welcome.findViewById(R.id.start_main_button).performClick();
		} else
			settle(2500); // the splash
		assertTrue("the welcome finished", welcome.isFinishing());
		// The welcome's own start request is the next intent in the queue, and it must name
		// OutdoorActivity.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OutdoorActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<OutdoorActivity> outdoor = Robolectric.buildActivity(OutdoorActivity.class, intent).setup();
		ViewGroup patches = (ViewGroup) ((ViewGroup) outdoor.get().findViewById(R.id.mall_quilt_layout)).getChildAt(0);
		// Waits until the quilt's first child holds one patch per mall of the current city; the
		// test also requires at least one patch, so a city with no malls never passes.
		assertTrue("the city's malls in the quilt", waitFor(() -> patches.getChildCount() > 0
				&& patches.getChildCount() == ObsvrManager.getInstance().getCurrentCity().getMalls().size()));
		return outdoor;
	}

	/** The launcher of the last startToOutdoor(), for a test that ends the app. */
	public static ActivityController<CommonConfigActivity> launcher() {
		return launcher;
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's threads and the main looper run until the condition holds (at most 20 s). */
	public static boolean waitFor(BooleanSupplier condition) {
		// The deadline is wall-clock time: each round idles the looper, checks the condition, then
		// sleeps 20 ms so the app's threads run, which comes to about a thousand rounds in 20 s;
		// an interruption ends the wait with false.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Lets the app's threads and the main looper (with its clock) run for a while. */
	public static void settle(long millis) {
		// Each round advances the looper clock 50 ms but sleeps only 20 ms, so settle(2500) takes
		// 50 rounds and gives 2500 ms of looper time in about one second of real time.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Draws the activity's window into target/screens/<name>.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		return screenshot(activity.getWindow().getDecorView(), name);
	}

	/** Draws a view (a popup's or a dialog's content) into target/screens/<name>.png; one not laid out yet as wide as the screen. */
	public static File screenshot(View view, String name) throws Exception {
		// A view never laid out has width 0; it is measured at exactly the screen width and at
		// most the screen height, then laid out at that size.
		if (view.getWidth() == 0) {
			DisplayMetrics screen = view.getResources().getDisplayMetrics();
			view.measure(MeasureSpec.makeMeasureSpec(screen.widthPixels, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(screen.heightPixels, MeasureSpec.AT_MOST));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		// Bitmap.createBitmap rejects a zero size, so each side is kept to at least one pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory; mkdirs creates target/screens if it is
		// missing, and PNG ignores the quality value of 100.
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
