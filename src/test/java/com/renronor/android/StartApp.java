/*
 * Walks the app from its launcher activity through each activity it goes on to start, as a first
 * launch would, and prints and captures every one. Each turn of the loop works on the activity
 * that AppDriver.followStarted hands back. The loop ends when that call returns null. On a page
 * that holds both the guide pager and the start button, the page is captured first, then paged to
 * its end and its start button clicked before the settled capture.
 */
package com.renronor.android;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.renronor.android.activity.CommonConfigActivity;
import com.renronor.stub.shadow.ShadowGLSurfaceView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the server stand-in, launches the app from its manifest (the Application, then
 * the launcher activity) and goes where a user's first launch goes: the welcome guide, then the
 * outdoor page. It prints each activity it reaches and saves its screen in target/screens/.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGLSurfaceView.class, qualifiers = "w360dp-h640dp")
public class StartApp {

	/**
	 * Runs once before the test, so the server is up before the launcher activity is built.
	 */
	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	@Test
	public void start() throws Exception {
		// setup() takes the launcher activity through create, start and resume, so its views exist
		// before the loop reads them.
		Activity activity = Robolectric.buildActivity(CommonConfigActivity.class).setup().get();
		int step = 0;
		while (activity != null) {
			AppDriver.idle();
			System.out.println("Reached " + activity.getClass().getSimpleName());
			// The name is a two-digit step and the class, e.g. step 0 on CommonConfigActivity
			// gives "00-CommonConfigActivity", so the files sort in visit order.
			String name = String.format("%02d-%s", step++, activity.getClass().getSimpleName());
			// the first-run guide: page to its last page and press the start button
			ViewPager guide = activity.findViewById(R.id.view_pager);
			if (guide != null && activity.findViewById(R.id.start_main_button) != null) {
				System.out.println("Saved " + AppDriver.screenshot(activity, name));
				// The last page index is the count minus one: a guide of 3 pages goes to item 2.
				// The pager's adapter must be set by now.
				guide.setCurrentItem(guide.getAdapter().getCount() - 1);
				// The second capture of this page gets its own name, e.g.
				// "00-CommonConfigActivity-last", so it does not overwrite the first.
				name += "-last";
				activity.findViewById(R.id.start_main_button).performClick();
			}
			AppDriver.settle(3000);
			System.out.println("Saved " + AppDriver.screenshot(activity, name));
			// Returns null when nothing new was started, which ends the walk.
			activity = AppDriver.followStarted();
		}
	}
}
