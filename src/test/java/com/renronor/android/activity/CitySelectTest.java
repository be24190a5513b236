/*
 * Checks the city picker from the outdoor page. pickCity opens the list, reads every row into one
 * bracketed string and clicks the named city. It then hands the picker's result to the outdoor
 * page by hand, since no activity stack runs here. The test then checks the current city, the
 * title text and the mall grid, which quiltNames reads and waitFor polls while malls load. Across
 * picks the list grows a recent section, newest pick first, above the lettered sections.
 */
package com.renronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renronor.android.AppDriver;
import com.renronor.android.R;
import com.renronor.android.view.quiltflow.QuiltView;
import com.renronor.model.City;
import com.renronor.stub.shadow.ShadowGLSurfaceView;
import com.renronor.util.android.ObsvrManager;

import java.util.StringJoiner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The city button of the outdoor page -> the city list (recent cities, then by letter) -> the pick's malls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGLSurfaceView.class, qualifiers = "w360dp-h640dp")
public class CitySelectTest {

	/**
	 * Runs once before the tests, so the outdoor page can load its malls from the server.
	 */
	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	@Test
	public void pickedCityComesFirstAmongRecentAndItsMallsAreShown() throws Exception {
		OutdoorActivity outdoor = AppDriver.startToOutdoor().get();
		// The grid must hold the first city's malls before the list is opened, so later waits see
		// changes and not the first load.
		assertTrue(AppDriver.waitFor(() -> quiltNames(outdoor).contains("云锦广场")));

		// first visit: no recent cities, all cities under their letters (B 北京, C 长沙, S 上海)
		Activity cities = pickCity(outdoor, "北京", "[B, 北京, C, 长沙, S, 上海]");
		AppDriver.screenshot(cities, "city-1-list");
		// Picking 北京 makes city 1 the app's current city, which the outdoor page then shows and
		// loads malls for.
		assertEquals(1, ObsvrManager.getInstance().getCurrentCity().getId());
		assertEquals("北京", ((TextView) outdoor.findViewById(R.id.city_text)).getText().toString());
		assertTrue("北京's malls loaded from the server", AppDriver.waitFor(() -> quiltNames(outdoor).equals("[北辰天街]")));
		AppDriver.screenshot(outdoor, "city-2-outdoor-beijing");

		// 长沙 has no malls: the photo grid empties
		pickCity(outdoor, "长沙", "[最近访问, 北京, B, 北京, C, 长沙, S, 上海]");
		// Once the result is received, the title's city text follows the pick.
		assertEquals("长沙", ((TextView) outdoor.findViewById(R.id.city_text)).getText().toString());
		// An empty grid joins to "[]", so this waits until the previous city's malls are gone.
		assertTrue(AppDriver.waitFor(() -> quiltNames(outdoor).equals("[]")));
		AppDriver.screenshot(outdoor, "city-2-outdoor-no-malls");

		// then: 长沙 and 北京 are recent; picking 上海 switches back
		cities = pickCity(outdoor, "上海", "[最近访问, 长沙, 北京, B, 北京, C, 长沙, S, 上海]");
		// The list is now three rows longer: the recent header and the two earlier picks, newest
		// first.
		AppDriver.screenshot(cities, "city-3-list-recent");
		// 上海 is city 19, so the current city follows this third pick too.
		assertEquals(19, ObsvrManager.getInstance().getCurrentCity().getId());
		assertTrue(AppDriver.waitFor(() -> quiltNames(outdoor).contains("滨江购物中心")));
	}

	/** Taps the title's city button, checks the rows of the list, taps the named city and hands the result back. */
	private static Activity pickCity(OutdoorActivity outdoor, String name, String rows) {
		// title_left is the city button; the click only records a started activity, which
		// followStarted then builds.
		outdoor.findViewById(R.id.title_left).performClick();
		Activity cities = AppDriver.followStarted();
		assertTrue(cities instanceof CommonCitySelectActivity);
		ListView list = cities.findViewById(R.id.index_list_view_list);
		StringBuilder shown = new StringBuilder();
		int pick = -1;
		// Rows mix City items with String headers (letters and the recent header); only City rows
		// are candidates for the pick.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			String text = row instanceof City ? ((City) row).getName() : (String) row;
			shown.append(i == 0 ? "[" : ", ").append(text);
			// A name listed twice, as 北京 is in recent and under B, gives the later row: in "[最近访问,
			// 北京, B, 北京, ...]" the pick is 3. The name must match a City row, or pick stays -1.
			if (row instanceof City && text.equals(name))
				pick = i;
		}
		assertEquals(rows, shown.append("]").toString());
		// The row's view is built from the adapter, since the list is not laid out; position and
		// id are both the row index.
		list.performItemClick(list.getAdapter().getView(pick, null, list), pick, pick);
		assertTrue(cities.isFinishing());
		// The finished picker's code and data go to the outdoor page's onActivityResult, with the
		// picker's own intent as the request.
		shadowOf(outdoor).receiveResult(cities.getIntent(), shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		AppDriver.idle();
		return cities;
	}

	private static String quiltNames(OutdoorActivity outdoor) {
		QuiltView quilt = outdoor.findViewById(R.id.mall_quilt_layout);
		// The quilt's first child is the AdapterView; its items are Views, each holding a
		// unit_name text, which are joined like "[北辰天街]".
		Adapter patches = ((AdapterView<?>) quilt.getChildAt(0)).getAdapter();
		StringJoiner names = new StringJoiner(", ", "[", "]");
		for (int i = 0; i < patches.getCount(); i++)
			names.add(((TextView) ((View) patches.getItem(i)).findViewById(R.id.unit_name)).getText());
		return names.toString();
	}
}
