/*
 * Drives the outdoor page end to end under Robolectric: each test starts the app through
 * AppDriver, reaches OutdoorActivity and then acts on real views (quilt patches, map markers,
 * cover-flow drags, the search list). Each test then checks which activity the app asked to start
 * and which mall ObsvrManager now holds as current. The helpers at the bottom turn view trees,
 * popups and map markers into things a test can click or compare. Asynchronous fetches are awaited
 * with AppDriver.waitFor polling a condition, and settle is used only where a fixed pause is
 * enough. Screenshots are taken along the way.
 */
package com.renronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.renronor.android.AppDriver;
import com.renronor.android.R;
import com.renronor.android.util.FloorDataFetcher;
import com.renronor.android.view.glcoverflow.GLCoverFlowView;
import com.renronor.model.Mall;
import com.renronor.model.MallDetail;
import com.renronor.model.Mark;
import com.renronor.stub.shadow.ShadowGLSurfaceView;
import com.renronor.util.android.AUtil;
import com.renronor.util.android.ObsvrManager;
import com.renronor.util.android.Storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The outdoor page's features, each from the app's start (launcher, welcome guide, outdoor
 * page of city 19) on the server stand-in's data. Screens go to target/screens/outdoor-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGLSurfaceView.class, qualifiers = "w360dp-h640dp")
public class OutdoorJobsTest {

	@BeforeClass
	public static void server() {
		// Runs once before any test in the class, since every startToOutdoor call fetches its
		// city, malls and floors from this server.
		AppDriver.startServer();
	}

	/** Landscape opens the cover flow; its centred mall's name, Enter once ready, Detail and Mark. */
	@Test
	public void coverFlow() throws Exception {
		ActivityController<OutdoorActivity> outdoor = AppDriver.startToOutdoor();
		// Setting the qualifiers alone does not reach the running activity; configurationChange
		// delivers the landscape switch, which the outdoor page answers by starting the cover flow
		// activity that followStarted then picks up.
		RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
		outdoor.configurationChange();
		Activity flow = AppDriver.followStarted();
		assertTrue(flow instanceof OutdoorGLCoverFlowActivity);
		TextView title = flow.findViewById(R.id.popup_mall_title);
		View enter = flow.findViewById(R.id.btn_button_mall_enter);
		// Enter stays disabled until the centred mall's data has arrived, so the title and
		// screenshot are taken only after this wait succeeds.
		assertTrue(AppDriver.waitFor(() -> enter.isEnabled()));
		// The malls are taken in the city map's value order, and the test relies on the cover flow
		// showing them in that same order with the first one centred.
		List<Mall> malls = new ArrayList<Mall>(ObsvrManager.getInstance().getCurrentCity().getMalls().values());
		assertEquals(malls.get(0).getNm(), title.getText().toString());
		AppDriver.screenshot(flow, "outdoor-coverflow");

		// a drag to the left brings the next mall to the centre; Enter is ready once its data is
		GLCoverFlowView view = (GLCoverFlowView) ((ViewGroup) flow.findViewById(R.id.cf_content)).getChildAt(0);
		// A 300-pixel drag from x 500 to x 200 at a fixed y; all three events go through
		// dispatchTouchEvent, and the idle afterwards lets the view's posted work run before the
		// title is read.
		touch(view, MotionEvent.ACTION_DOWN, 500, 100);
		touch(view, MotionEvent.ACTION_MOVE, 200, 100);
		touch(view, MotionEvent.ACTION_UP, 200, 100);
		AppDriver.idle();
		Mall second = malls.get(1);
		assertEquals(second.getNm(), title.getText().toString());
		assertTrue(AppDriver.waitFor(() -> enter.isEnabled()));

		// Detail, Mark and Enter each start an activity, and started() takes the next queued
		// start, so each click must be followed by its own check before the next click.
		flow.findViewById(R.id.btn_button_mall_detail).performClick();
		assertStarted(OutdoorMallDetailActivity.class, second);
		flow.findViewById(R.id.btn_button_mall_mark).performClick();
		// The Mark button passes a Mark under the extra "mark", and its mall id must be that of
		// the centred mall, not the first.
		assertEquals(second.getId(), ((Mark) started(MarkEditActivity.class).getSerializableExtra("mark")).getMallId());
		enter.performClick();
		assertStarted(IndoorActivity.class, second);
	}

	/** A quilt patch and a map marker open their popups; floor data makes Enter (and the marker) ready. */
	@Test
	public void selectMall() throws Exception {
		OutdoorActivity outdoor = AppDriver.startToOutdoor().get();
		ViewGroup quilt = outdoor.findViewById(R.id.mall_quilt_layout);
		// patch 0, 1, 0 again: a later popup reuses the blurred background of the first
		for (int i = 0; i < 3; i++) {
			// i % 2 gives the patch indices 0, 1, 0.
			View patch = patchView(quilt, i % 2);
			String name = ((TextView) patch.findViewById(R.id.unit_name)).getText().toString();
			patch.performClick();
			PopupWindow photo = latestPopup();
			View content = photo.getContentView();
			TextView enter = content.findViewById(R.id.popup_mall_button_enter);
			// Checked right after the click, so Enter is proven to wait for the mall's floor data
			// rather than being enabled at once.
			assertFalse(enter.isEnabled());
			// The blurred background is also set asynchronously, so the wait covers it together
			// with Enter.
			assertTrue(AppDriver.waitFor(() -> enter.isEnabled() && content.getBackground() != null));
			assertEquals(name, ((TextView) content.findViewById(R.id.unit_name)).getText().toString());
			assertEquals(outdoor.getString(R.string.outdoor_mall_popup_enter), enter.getText().toString());
			AppDriver.screenshot(content, "outdoor-photo-popup-" + i);
			// The first two rounds close the popup; the third presses Enter, which must have
			// switched ObsvrManager's current mall to the tapped patch's mall.
			if (i < 2)
				content.findViewById(R.id.close_button).performClick();
			else {
				enter.performClick();
				started(IndoorActivity.class);
				assertEquals(name, ObsvrManager.getInstance().getCurrentMall().getNm());
				// The photo popup is dismissed so that the later wait for a showing latest popup
				// can only succeed once the marker's own popup is shown.
				photo.dismiss();
			}
		}

		// the map: pan to a mall, tap its marker
		outdoor.findViewById(R.id.title_right).performClick();
		Mall mall = ObsvrManager.getInstance().getCurrentCity().getMalls().values().iterator().next();
		// markerOf looks only among the markers on screen, so the map must first be panned until
		// the mall is in view.
		Marker marker = panAndFind(outdoor, mall);
		// Before the tap the marker has the default icon; once the mall's floor data is in, it
		// becomes map_mark_data_ava, which the wait further down checks.
		assertEquals(R.drawable.map_mark_default, iconOf(outdoor, marker));
		tap(outdoor, marker);
		assertTrue(AppDriver.waitFor(() -> latestPopup() != null && latestPopup().isShowing()));
		PopupWindow popup = latestPopup();
		View enter = popup.getContentView().findViewById(R.id.btn_button_mall_enter);
		assertTrue(AppDriver.waitFor(() -> popup.isShowing() && enter.isEnabled()));
		assertEquals(mall.getNm(), ((TextView) popup.getContentView().findViewById(R.id.popup_mall_title)).getText().toString());
		assertTrue(AppDriver.waitFor(() -> iconOf(outdoor, marker) == R.drawable.map_mark_data_ava));
		// After the fetch, Storage holds more than one floor and a non-empty shop list for this
		// mall.
		assertTrue(Storage.GetInstance().getFloorOfMallList(outdoor, mall.getCityId(), mall.getId()).getL().size() > 1);
		assertFalse(Storage.GetInstance().getShopDetailOfMallList(outdoor, mall.getCityId(), mall.getId()).isEmpty());
		// each fetch's thread ends once its data is in
		assertTrue(AppDriver.waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(
				stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().equals(FloorDataFetcher.class.getName())))));
		AppDriver.screenshot(outdoor, "outdoor-map-marker");
		AppDriver.screenshot(popup.getContentView(), "outdoor-map-popup");
		enter.performClick();
		assertStarted(IndoorActivity.class, mall);
	}

	/** The popup's Detail opens the mall's detail page: its details, three tabs, group-buy list, mark bar. */
	@Test
	public void mallDetail() throws Exception {
		OutdoorActivity outdoor = AppDriver.startToOutdoor().get();
		Mall mall = ObsvrManager.getInstance().getCurrentCity().getMalls().values().iterator().next();
		// City 19 is the city startToOutdoor lands on; the test waits until the mall's detail is
		// stored so the detail page has it when it opens.
		assertTrue(AppDriver.waitFor(() -> Storage.GetInstance().getMallDetail(outdoor, 19, mall.getId()) != null));
		View patch = patchView(outdoor.findViewById(R.id.mall_quilt_layout), 0);
		patch.performClick();
		View content = latestPopup().getContentView();
		content.findViewById(R.id.popup_mall_button_detail).performClick();
		Activity detail = AppDriver.followStarted();
		assertTrue(detail instanceof OutdoorMallDetailActivity);
		MallDetail md = Storage.GetInstance().getMallDetail(outdoor, 19, mall.getId());
		assertEquals(md.getOpen(), text(detail, R.id.open));
		assertEquals(md.getPhone(), text(detail, R.id.phone));
		assertEquals(md.getBrief(), text(detail, R.id.brief_content));
		assertEquals(mall.getNm(), text(detail, R.id.brief_name));
		assertEquals(mall.getAddr(), text(detail, R.id.location));
		// the transit text is split at the bus part: "subway ... , bus ..."
		assertTrue(text(detail, R.id.subway).length() > 0 && text(detail, R.id.bus).startsWith("公交"));
		// Gives the detail page 500 ms to lay out before the screenshot.
		AppDriver.settle(500);
		AppDriver.screenshot(detail, "outdoor-mall-detail");

		ViewGroup tabs = detail.findViewById(R.id.tab_group);
		// Child 1 is the detail tab, marked when the page opens; child 0 is the group-buy tab.
		assertTrue("the detail tab is marked", tabs.getChildAt(1).isSelected());
		tabs.getChildAt(0).performClick();
		// 1500 ms lets the group-buy list load, since the count check that follows depends on it.
		AppDriver.settle(1500);
		ListView groupOn = detail.findViewById(R.id.group_purchase_list_view);
		assertTrue(groupOn.getAdapter().getCount() > 0);
		assertTrue(tabs.getChildAt(0).isSelected());
		AppDriver.screenshot(detail, "outdoor-mall-group-buy");

		detail.findViewById(R.id.mark).performClick();
		assertEquals(mall.getId(), ((Mark) started(MarkEditActivity.class).getSerializableExtra("mark")).getMallId());
	}

	/** Search by name, abbreviation and type, nearest first; the pick is focused on the map. */
	@Test
	public void searchMall() throws Exception {
		ActivityController<OutdoorActivity> controller = AppDriver.startToOutdoor();
		OutdoorActivity outdoor = controller.get();
		// the user has moved the map away, so the pick's marker is not on it yet
		pan(outdoor, new LatLng(31.3, 121.6));
		outdoor.findViewById(R.id.outdoor_tab_nearby).performClick();
		// The nearby tab starts the search for a result; the outdoor page is paused and the search
		// activity is launched from that same intent, so its result can be fed back by hand later.
		IntentForResult request = shadowOf(outdoor).getNextStartedActivityForResult();
		controller.pause();
		Activity search = AppDriver.launch(request.intent);
		ListView list = search.findViewById(R.id.activity_outdoor_listview_result);
		// Rows in the list are offset by the header count, both when reading results and when
		// clicking a row.
		int headers = list.getHeaderViewsCount();
		List<Mall> all = new ArrayList<Mall>(ObsvrManager.getInstance().getCurrentCity().getMalls().values());
		// nearest first from the city centre, where the outdoor page stands
		all.sort((a, b) -> Float.compare(AUtil.calculateDistance(a), AUtil.calculateDistance(b)));
		// Compares whole lists, so the search must show every mall, in nearest-first order.
		assertEquals(all, results(list));
		AppDriver.screenshot(search, "outdoor-search");

		EditText keyword = search.findViewById(R.id.title_center_edit);
		// far is the last entry in nearest-first order.
		Mall far = all.get(all.size() - 1);
		// Both the two-character name prefix and the lower-cased abbreviation prefix must narrow
		// the list to far alone; the second also shows that abbreviation matching ignores case.
		keyword.setText(far.getNm().substring(0, 2));
		assertEquals(List.of(far), results(list));
		keyword.setText(far.getAbbr().substring(0, 2).toLowerCase());
		assertEquals(List.of(far), results(list));
		// Clearing the keyword brings back the full list before the type filter is tried.
		keyword.setText("");
		// a type tile keeps only the malls of its type
		ViewGroup tiles = search.findViewById(R.id.search_tab_view_pager);
		// The pager's first page is the grid of type tiles, and child 0 is its first type.
		ViewGroup grid = (ViewGroup) ((ViewPager) tiles.findViewById(R.id.view_pager)).getChildAt(0);
		grid.getChildAt(0).performClick();
		AppDriver.idle();
		List<Mall> ofType = results(list);
		// The count must fall strictly between zero and the total, so the filter keeps some malls
		// and drops others.
		assertTrue(ofType.size() > 0 && ofType.size() < all.size());
		for (Mall m : ofType)
			assertEquals(ofType.get(0).getType(), m.getType());
		AppDriver.screenshot(search, "outdoor-search-type");
		// A second click on the same tile clears the filter, and the row index for far below
		// depends on the full list being back.
		grid.getChildAt(0).performClick();
		AppDriver.idle();

		// pick the farthest mall
		int row = all.indexOf(far);
		// getChildAt indexes laid-out rows, so this relies on far's row being on screen below the
		// headers.
		list.getChildAt(headers + row).performClick();
		assertTrue(search.isFinishing());
		// The result is handed back by hand: receiveResult passes the search's result code and
		// intent to the outdoor page, which is then resumed to act on it.
		shadowOf(outdoor).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		controller.resume();
		assertTrue(AppDriver.waitFor(() -> latestPopup() != null && latestPopup().isShowing()));
		PopupWindow popup = latestPopup();
		assertEquals(far.getNm(), ((TextView) popup.getContentView().findViewById(R.id.popup_mall_title)).getText().toString());
		AMap map = ((MapView) outdoor.findViewById(R.id.map)).getMap();
		// Allows a 1e-6 degree difference for each coordinate.
		assertEquals(far.getLat(), map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(far.getLng(), map.getCameraPosition().target.longitude, 1e-6);
		Marker marker = markerOf(map, far);
		assertNotNull(marker);
		assertTrue(AppDriver.waitFor(() -> iconOf(outdoor, marker) == R.drawable.map_mark_data_ava));
		AppDriver.screenshot(outdoor, "outdoor-focused");
	}

	// ------------------------------------------------------------------ helpers

	/** The quilt's n-th patch as shown (the grid's child views hold the patches). */
	private static View patchView(ViewGroup quilt, int n) {
		// Returns null when the quilt has fewer than n + 1 patches.
		List<View> patches = new ArrayList<View>();
		collectPatches(quilt, patches);
		return patches.size() > n ? patches.get(n) : null;
	}

	private static void collectPatches(View v, List<View> out) {
		// A patch is a clickable view that contains a unit_name view; the walk stops there, so
		// views nested inside a patch are not counted, and patches come out in depth-first layout
		// order.
		if (v.hasOnClickListeners() && v.findViewById(R.id.unit_name) != null) {
			out.add(v);
			return;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectPatches(((ViewGroup) v).getChildAt(i), out);
	}

	private static PopupWindow latestPopup() {
		// The latest popup the app created, showing or not, and null before any popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static List<Mall> results(ListView list) {
		// Idles first so that filtering posted by a keyword or tile change has run before the
		// adapter is read.
		AppDriver.idle();
		List<Mall> malls = new ArrayList<Mall>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
			malls.add((Mall) list.getAdapter().getItem(i));
		return malls;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The activity the app asked for last is cls; returns its intent. */
	private static Intent started(Class<?> cls) {
		// getNextStartedActivity removes the intent from the queue and gives null when none is
		// left, so each start can be checked only once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Checks both the started activity and that the app set the current mall before starting it.
	 */
	private static void assertStarted(Class<?> cls, Mall current) {
		started(cls);
		assertEquals(current.getId(), ObsvrManager.getInstance().getCurrentMall().getId());
	}

	/** A pan of the map (the stand-in map has no drag gesture) to the mall; returns its marker. */
	private static Marker panAndFind(OutdoorActivity outdoor, Mall mall) {
		pan(outdoor, new LatLng(mall.getLat(), mall.getLng()));
		return markerOf(((MapView) outdoor.findViewById(R.id.map)).getMap(), mall);
	}

	private static void pan(OutdoorActivity outdoor, LatLng target) {
		AMap map = ((MapView) outdoor.findViewById(R.id.map)).getMap();
		// The builder copies the current camera, so only the target changes and zoom, tilt and
		// bearing stay; idle lets the markers refresh for the new view.
		map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(map.getCameraPosition()).target(target).build()));
		AppDriver.idle();
	}

	private static Marker markerOf(AMap map, Mall mall) {
		// Uses exact double equality, which relies on the markers being placed at the malls' own
		// coordinate values.
		for (Marker m : map.getMapScreenMarkers())
			if (m.getPosition().latitude == mall.getLat() && m.getPosition().longitude == mall.getLng())
				return m;
		return null;
	}

	private static void tap(OutdoorActivity outdoor, Marker marker) {
		MapView mapView = outdoor.findViewById(R.id.map);
		// The tap aims 5 pixels above the marker's projected position.
		Point p = mapView.getMap().getProjection().toScreenLocation(marker.getPosition());
		touch(mapView, MotionEvent.ACTION_DOWN, p.x, p.y - 5);
		touch(mapView, MotionEvent.ACTION_UP, p.x, p.y - 5);
		AppDriver.idle();
	}

	/** The marker's icon, found among the three marker drawables by its picture. */
	private static int iconOf(OutdoorActivity outdoor, Marker marker) {
		// The marker's drawable and each candidate are drawn into bitmaps, and sameAs compares
		// size, config and pixels; 0 means no match, so waitFor callers simply keep polling.
		Bitmap shown = draw(marker.getDrawable(outdoor, new Point(0, 0)));
		for (int id : new int[] { R.drawable.map_mark_default, R.drawable.map_mark_active, R.drawable.map_mark_data_ava }) {
			if (shown.sameAs(draw(outdoor.getDrawable(id))))
				return id;
		}
		return 0;
	}

	private static Bitmap draw(Drawable d) {
		// createBitmap needs positive sizes, so a drawable without intrinsic width or height would
		// make this throw.
		Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, b.getWidth(), b.getHeight());
		d.draw(new Canvas(b));
		return b;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Uses meta state 0; the event is recycled once dispatched, since dispatch is synchronous.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
