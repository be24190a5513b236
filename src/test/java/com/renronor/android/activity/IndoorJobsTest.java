/*
 * Drives the indoor page's features from the app's start, each test on a freshly entered mall.
 * enterMall goes through the outdoor grid and the mall popup, builds IndoorActivity from the
 * started intent, and waits until the renderer's mall model is loaded. Pages the indoor page
 * starts for a result go through openForResult and then returnResult. These share the static
 * indoorCtl and request, and must be called in that order. Since the 3D view draws nothing, the
 * checks read the renderer, ObsvrManager, the latest popup and the toasts. The @After step
 * destroys the page.
 */
package com.renronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renronor.android.AppDriver;
import com.renronor.android.R;
import com.renronor.data.android.DBParam;
import com.renronor.m3d.android.ModelSelector;
import com.renronor.m3d.android.OpenglRenderer;
import com.renronor.m3d.android.appModel.FloorModel;
import com.renronor.m3d.android.appModel.ModelConstants;
import com.renronor.model.Mall;
import com.renronor.model.Track;
import com.renronor.model.type.ShopType;
import com.renronor.stub.shadow.ShadowGLSurfaceView;
import com.renronor.stub.shadow.ShadowTabHost;
import com.renronor.util.android.ObsvrManager;
import com.renronor.util.android.Storage;

import java.util.Date;
import java.util.LinkedHashMap;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * The indoor page's features, each from the start: the outdoor page, mall 101 in the photo grid, Enter
 * in its popup. The 3D view draws no pixels here, so checks read the engine's state.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { ShadowGLSurfaceView.class, ShadowTabHost.class, ShadowTabHost.ShadowTabSpec.class }, qualifiers = "w360dp-h640dp")
public class IndoorJobsTest {

	// Runs once before the tests, so malls, shops and routes come from the server.
	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	/** Leaves the mall, so the app's singletons keep no observer of this test's indoor page. */
	@After
	public void leave() {
		// Null when a test ended before entering a mall; nulling it afterwards keeps the next test
		// from destroying a stale page.
		if (indoorCtl != null)
			indoorCtl.destroy();
		indoorCtl = null;
	}

	// The mall, shop and navigation popups are all read through this, since each one shown becomes
	// the application's latest.
	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	// Set by enterMall and used by openForResult, returnResult and the sensor check; static
	// because the helpers are static.
	static ActivityController<IndoorActivity> indoorCtl;
	// The intent of the page last started for a result. returnResult hands it back as the request,
	// so each returnResult must follow an openForResult.
	static Intent request;

	/** Opens the page the indoor page started for a result; the indoor page goes to the back. */
	static Activity openForResult() {
		// Peeking leaves the start queued, so followStarted can still build the page from it.
		request = shadowOf(indoorCtl.get()).peekNextStartedActivityForResult().intent;
		// Puts the indoor page through pause and stop, as a covering activity would, before the
		// new page is built.
		indoorCtl.pause().stop();
		return AppDriver.followStarted();
	}

	/** Hands the page's result back to the indoor page, which comes to the front again. */
	static void returnResult(Activity page) {
		assertTrue(page.isFinishing());
		shadowOf(indoorCtl.get()).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		// Brings the indoor page back through restart and resume after the result, then lets its
		// posted work run.
		indoorCtl.restart().resume();
		AppDriver.idle();
	}

	/** Clicks the view under root that shows text, or the nearest of its parents that takes clicks. */
	static void click(View root, String text) {
		AppDriver.idle();
		View view = find(root, text);
		// Walks up to the nearest ancestor that takes clicks, e.g. a tile's label whose row holds
		// the listener. The text must be shown under root, or find returns null and this throws.
		while (!view.hasOnClickListeners())
			view = (View) view.getParent();
		view.performClick();
		AppDriver.idle();
	}

	/** Starts the app, selects mall 101 in the photo grid and presses Enter in its popup. */
	static IndoorActivity enterMall() throws Exception {
		return enterMall("云锦广场");
	}

	/** Starts the app, selects the named mall in the photo grid and presses Enter in its popup. */
	static IndoorActivity enterMall(String name) throws Exception {
		View root = AppDriver.startToOutdoor().get().getWindow().getDecorView();
		// Waits until the grid has loaded the mall's name.
		assertTrue(AppDriver.waitFor(() -> find(root, name) != null));
		click(root, name);
		View enter = popup().getContentView().findViewById(R.id.popup_mall_button_enter);
		// Waits for the Enter button to become enabled before clicking it.
		assertTrue(AppDriver.waitFor(enter::isEnabled));
		enter.performClick();
		// The click only records the start; building from that intent takes it off the queue and
		// runs the page through resume.
		indoorCtl = Robolectric.buildActivity(IndoorActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		IndoorActivity indoor = indoorCtl.get();
		// Both a model and its loaded state are required, since the model exists before its floors
		// are in.
		assertTrue(AppDriver.waitFor(() -> OpenglRenderer.getInstance().getMallModel() != null
				&& OpenglRenderer.getInstance().getMallModel().loaded()));
		AppDriver.settle(500);
		return indoor;
	}

	/** The first view under root that shows text. */
	static View find(View root, String text) {
		// Depth-first in child order: a matching TextView is returned before any later sibling is
		// searched.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Search by keyword, type and facility; the pick's popup; the shop's detail page. */
	@Test
	public void searchPopupAndDetail() throws Exception {
		// Each part below starts from the search page opened by the nearby tab.
		IndoorActivity indoor = enterMall();
		indoor.findViewById(R.id.indoor_tab_nearby).performClick();
		Activity search = openForResult();
		assertTrue(search instanceof IndoorSearchActivity);
		ListView list = search.findViewById(R.id.activity_indoor_listview_result);
		// on a page not drawn yet (no logo at hand), a row bound again to a facility before the
		// shop's logo came keeps the facility's icon
		ActivityController<IndoorSearchActivity> fresh = Robolectric.buildActivity(IndoorSearchActivity.class, request).create();
		// Shops are read from storage by mall, floor 1011 and shop id: 1102 is the café 晨光咖啡; 1111
		// is the facility.
		Mall mall = ObsvrManager.getInstance().getCurrentMall();
		View row = fresh.get().getListItemViewByShop(Storage.GetInstance().getShop(mall, 1011, 1102), null);
		// The row from the first call goes back in as the convert view, so it is bound again to
		// the facility.
		fresh.get().getListItemViewByShop(Storage.GetInstance().getShop(mall, 1011, 1111), row);
		ImageView icon = row.findViewById(R.id.view_search_item_icon);
		Drawable lift = icon.getDrawable();
		// Runs any pending logo work; the icon must still be the same drawable object afterwards.
		AppDriver.idle();
		assertSame(lift, icon.getDrawable());
		// The extra page was only created, so destroying it leaves nothing of it behind.
		fresh.destroy();
		// shop types: the food tile lists the three restaurants and cafes
		search.findViewById(R.id.search_tab_1).performClick();
		AppDriver.idle();
		click(search.findViewById(R.id.search_tab_view_pager), "美食");
		AppDriver.screenshot(search, "indoor-search-type");
		// The list holds one row besides the results, so 4 rows mean 3 shops.
		assertEquals(3, list.getAdapter().getCount() - 1);
		// keyword
		((EditText) search.findViewById(R.id.title_center_edit)).setText("咖啡");
		AppDriver.idle();
		// Only one shop matches 咖啡; its row shows the floor and its position "1F - 1F-02".
		assertEquals(1, list.getAdapter().getCount() - 1);
		assertNotNull(find(list, "1F - 1F-02"));
		AppDriver.screenshot(search, "indoor-search-keyword");
		click(list, "晨光咖啡");
		// The clicked row is the search page's result; handing it back makes the indoor page focus
		// it.
		returnResult(search);

		// the pick is focused in 3D and its popup shows name and position
		OpenglRenderer renderer = OpenglRenderer.getInstance();
		// Waits for both the focused shop model and its popup, which come after the result is
		// handled.
		assertTrue(AppDriver.waitFor(() -> renderer.getSelectedShopModel() != null && popup().isShowing()));
		assertEquals("晨光咖啡", renderer.getSelectedShopModel().getShop().getNm());
		PopupWindow shopPopup = popup();
		assertEquals("晨光咖啡", ((TextView) shopPopup.getContentView().findViewById(R.id.popup_shop_name)).getText().toString());
		// The description is the mall's name followed by the shop's position.
		assertEquals("云锦广场 1F-02", ((TextView) shopPopup.getContentView().findViewById(R.id.popup_shop_description)).getText().toString());
		AppDriver.screenshot(indoor, "indoor-shop");
		AppDriver.screenshot(shopPopup.getContentView(), "indoor-shop-popup");
		// its mark button opens the mark page (the mark tests check that page)
		shopPopup.getContentView().findViewById(R.id.popup_shop_button_mark).performClick();
		// The mark button only starts MarkEditActivity; the test reads the started intent and does
		// not build the page.
		assertEquals(MarkEditActivity.class.getName(), shadowOf(indoor).getNextStartedActivity().getComponent().getClassName());

		// picked again, its detail page, with the group-buy and comment pages
		renderer.focusShop(renderer.getSelectedShopModel().getShop());
		// Focusing the same shop again shows its popup again.
		assertTrue(AppDriver.waitFor(() -> popup().isShowing()));
		popup().getContentView().findViewById(R.id.popup_shop_button_show_detail).performClick();
		Activity detail = AppDriver.followStarted();
		assertTrue(detail instanceof IndoorShopDetailActivity);
		assertEquals("021-60001102", ((TextView) detail.findViewById(R.id.phone)).getText().toString());
		assertEquals("10:00-22:00", ((TextView) detail.findViewById(R.id.open)).getText().toString());
		assertEquals("晨光咖啡", ((TextView) detail.findViewById(R.id.brief_name)).getText().toString());
		AppDriver.screenshot(detail, "indoor-shop-detail");
		((ViewGroup) detail.findViewById(R.id.tab_group)).getChildAt(0).performClick();
		AppDriver.settle(1000);
		AppDriver.screenshot(detail, "indoor-shop-groupbuy");
		// The first tab is group buys; its list holds 10 rows for this shop.
		assertEquals(10, ((ListView) detail.findViewById(R.id.group_purchase_list_view)).getAdapter().getCount());
		((ViewGroup) detail.findViewById(R.id.tab_group)).getChildAt(2).performClick();
		AppDriver.settle(1000);
		AppDriver.screenshot(detail, "indoor-shop-comment");

		// a facility picked from the facility tiles
		indoor.findViewById(R.id.indoor_tab_nearby).performClick();
		// A second search page; its intent replaces the stored request.
		search = openForResult();
		search.findViewById(R.id.search_tab_2).performClick();
		AppDriver.idle();
		// The facility tab's tiles; clicking ATM lists the ATM rows.
		click(search.findViewById(R.id.search_tab_view_pager), "ATM");
		AppDriver.screenshot(search, "indoor-search-facility");
		// The ATM row's text is matched in the result list, not on the tile.
		click(search.findViewById(R.id.activity_indoor_listview_result), "ATM");
		returnResult(search);
		assertTrue(AppDriver.waitFor(() -> renderer.getSelectedIconModel() != null && popup().isShowing()));
		assertEquals("ATM", ((TextView) popup().getContentView().findViewById(R.id.popup_shop_name)).getText().toString());
		// The ATM is upstairs: focusing it makes floor index 1 current.
		assertEquals(1, ObsvrManager.getInstance().getCurrentFloorIndex());
		// set as the route's end: the navigation popup shows it
		popup().getContentView().findViewById(R.id.popup_shop_button_destination).performClick();
		AppDriver.idle();
		// The destination button swaps the shop popup for the navigation popup, which is now the
		// latest.
		assertTrue(popup().isShowing());
		assertEquals("ATM", ((TextView) popup().getContentView().findViewById(R.id.popup_navigation_input_destination)).getText().toString());

		// a route to that facility from my position: 75 to the stairs, up by 80, 260 along 2F, 30 to the ATM: 44.5 m
		ObsvrManager.getInstance().setIndoorPosition(myPosition());
		// Kept so the popup can still be used after the route point page returns.
		PopupWindow nav = popup();
		nav.getContentView().findViewById(R.id.popup_navigation_input_source).performClick();
		Activity page = openForResult();
		// Tab 0 of the route point page picks my position as the start.
		page.findViewById(R.id.search_tab_0).performClick();
		returnResult(page);
		nav.getContentView().findViewById(R.id.popup_navigation_button_navigate).performClick();
		// The legs sum to 75+80+260+30 = 445 units; at ratio 10 that is 44.5 m, shown rounded up
		// as "45m".
		assertEquals("45m", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The search on the app's second start (a new process: no shop types in memory, its database and
	 * preferences kept): the type tiles come from the database, and a facility's rows go by floor,
	 * B1 before 1F.
	 */
	@Test
	public void searchOnASecondStart() throws Exception {
		// The first start writes the shop type data file; waiting for it means the second start
		// can read types from the database.
		AppDriver.startToOutdoor();
		assertTrue(AppDriver.waitFor(() -> Storage.GetInstance().getDataFile(RuntimeEnvironment.getApplication(), DBParam.KEY_SHOP_TYPE_DATA_FILE) != null));
		// The cast selects the map overload; clearing the types in memory is what a new process
		// would start with.
		ShopType.setShopTypes((LinkedHashMap<Integer, ShopType>) null);
		// Running the Application's onCreate again is the app's second start; its database and
		// preferences stay as they are.
		RuntimeEnvironment.getApplication().onCreate();
		IndoorActivity indoor = enterMall("滨江购物中心");
		indoor.findViewById(R.id.indoor_tab_nearby).performClick();
		Activity search = openForResult();
		search.findViewById(R.id.search_tab_2).performClick();
		AppDriver.idle();
		click(search.findViewById(R.id.search_tab_view_pager), "电梯");
		AppDriver.screenshot(search, "indoor-search-second-start-lifts");
		ListView list = search.findViewById(R.id.activity_indoor_listview_result);
		// Child 0 is not a result; rows 1 and 2 are the two lifts, with B1 sorted before 1F.
		assertEquals("B1 - B1-11", ((TextView) list.getChildAt(1).findViewById(R.id.view_search_item_description)).getText().toString());
		assertEquals("1F - 1F-11", ((TextView) list.getChildAt(2).findViewById(R.id.view_search_item_description)).getText().toString());
	}

	/** A route from my position to a shop upstairs, its distance, swap and cancel. */
	@Test
	public void route() throws Exception {
		IndoorActivity indoor = enterMall();
		OpenglRenderer renderer = OpenglRenderer.getInstance();
		// My position must be known before the route point page is opened, so tab 0 can use it.
		ObsvrManager.getInstance().setIndoorPosition(myPosition());
		indoor.findViewById(R.id.indoor_tab_navi).performClick();
		AppDriver.idle();
		PopupWindow nav = popup();
		assertTrue(nav.isShowing());
		// the start: my position, picked in the route point page
		nav.getContentView().findViewById(R.id.popup_navigation_input_source).performClick();
		Activity page = openForResult();
		// The navigation popup's start field opens the route point page, not the search page.
		assertTrue(page instanceof IndoorRoutePointActivity);
		page.findViewById(R.id.search_tab_0).performClick();
		returnResult(page);
		// the end: a shop on 2F, found by keyword
		nav.getContentView().findViewById(R.id.popup_navigation_input_destination).performClick();
		page = openForResult();
		((EditText) page.findViewById(R.id.title_center_edit)).setText("书香");
		// Lets the keyword filter run before the screen is captured and the row is clicked.
		AppDriver.idle();
		AppDriver.screenshot(page, "indoor-route-point");
		click(page.findViewById(R.id.activity_indoor_listview_result), "书香阁");
		returnResult(page);
		assertTrue(nav.isShowing());
		// The destination field shows the picked shop's name.
		assertEquals("书香阁", ((TextView) nav.getContentView().findViewById(R.id.popup_navigation_input_destination)).getText().toString());
		AppDriver.screenshot(nav.getContentView(), "indoor-route-nav-popup");

		nav.getContentView().findViewById(R.id.popup_navigation_button_navigate).performClick();
		// Floor models are in floor order: index 0 is 1F, index 1 is 2F.
		FloorModel f1 = renderer.getMallModel().getFloorModels().get(0), f2 = renderer.getMallModel().getFloorModels().get(1);
		// A route upstairs is one flat piece on 1F, one up piece and one flat piece on 2F. The
		// toast checked next sums 75+80+410+60 = 625 units, 62.5 at ratio 10, shown as "63m".
		assertTrue(AppDriver.waitFor(() -> routes(f1, "flatRoutes") == 1 && routes(f1, "upRoutes") == 1 && routes(f2, "flatRoutes") == 1));
		// my position (115,200) to the 2F stairs at 40,200 is 75, up by 80, on to 450,260 is 410+60: 62.5 m at ratio 10
		assertEquals("63m", ShadowToast.getTextOfLatestToast());
		AppDriver.screenshot(indoor, "indoor-route");

		// swap and navigate again: the way back, as long; then cancel clears it
		indoor.findViewById(R.id.indoor_tab_navi).performClick();
		// The navi tab shows the navigation popup again, the same one held in nav.
		AppDriver.idle();
		nav.getContentView().findViewById(R.id.popup_navigation_button_swap).performClick();
		// Swap exchanges the two fields, so the shop becomes the start.
		assertEquals("书香阁", ((TextView) nav.getContentView().findViewById(R.id.popup_navigation_input_source)).getText().toString());
		nav.getContentView().findViewById(R.id.popup_navigation_button_navigate).performClick();
		// Exactly two toasts so far, so this navigation made a new one with the same distance.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("63m", ShadowToast.getTextOfLatestToast());
		indoor.findViewById(R.id.indoor_tab_navi).performClick();
		AppDriver.idle();
		nav.getContentView().findViewById(R.id.popup_navigation_button_cancel).performClick();
		// Cancel clears every flat route piece on both floors and hides the popup.
		assertTrue(AppDriver.waitFor(() -> routes(f1, "flatRoutes") == 0 && routes(f2, "flatRoutes") == 0));
		assertFalse(nav.isShowing());
	}

	/** From my position's popup, the shops nearby, nearest first, then those of a type first. */
	@Test
	public void nearby() throws Exception {
		IndoorActivity indoor = enterMall();
		ObsvrManager.getInstance().setIndoorPosition(myPosition());
		// The renderer must be showing my position before its popup can be opened.
		assertTrue(AppDriver.waitFor(OpenglRenderer.getInstance()::isShowLocation));
		// what the 3D view does when my position is tapped
		indoor.showMyLocationPopupDeferred();
		// The deferred popup is posted, so the looper must run before it shows.
		AppDriver.idle();
		assertTrue(popup().isShowing());
		AppDriver.screenshot(popup().getContentView(), "indoor-my-position-popup");
		// In my position's popup the detail button opens the nearby list.
		popup().getContentView().findViewById(R.id.popup_shop_button_show_detail).performClick();
		Activity nearby = AppDriver.followStarted();
		assertTrue(nearby instanceof IndoorNearbyActivity);
		ListView list = nearby.findViewById(R.id.activity_indoor_listview_result);
		AppDriver.screenshot(nearby, "indoor-nearby");
		// 15 along the path and 60 to the door: 7.5 m
		View first = list.getChildAt(1);
		assertEquals("川味小馆", ((TextView) first.findViewById(R.id.view_search_item_name)).getText().toString());
		assertEquals("8m", ((TextView) first.findViewById(R.id.view_search_item_distance)).getText().toString());
		// the type filter: western food, upstairs, comes first
		click(nearby.getWindow().getDecorView(), IndoorNearbyActivity.STR_ALL_TYPES);
		// the open tab and the current type tab show as selected
		assertTrue(find(nearby.getWindow().getDecorView(), IndoorNearbyActivity.STR_ALL_TYPES).isSelected());
		// The first type tab, 美食, shows as selected while the type panel is open.
		assertTrue(find(nearby.findViewById(R.id.tab1), "美食").isSelected());
		AppDriver.screenshot(nearby, "indoor-nearby-types");
		click(nearby.findViewById(R.id.tab1), "西餐");
		AppDriver.screenshot(nearby, "indoor-nearby-western");
		// After the filter, the nearest western restaurant, upstairs, heads the list.
		assertEquals("牛排西餐厅", ((TextView) list.getChildAt(1).findViewById(R.id.view_search_item_name)).getText().toString());
	}

	// A new Track on each call, on floor 1011 at (115, 200) and timed now, so no test shares one.
	static Track myPosition() {
		Track me = new Track();
		me.setFloorId(1011);
		me.setX(115);
		me.setY(200);
		me.setTrackTime(new Date());
		return me;
	}

	/** How many route pieces of a kind a floor's model holds. */
	static int routes(FloorModel floor, String kind) {
		try {
			// kind must name a List field of FloorModel, such as flatRoutes or upRoutes; a wrong
			// name throws IllegalStateException.
			java.lang.reflect.Field field = FloorModel.class.getDeclaredField(kind);
			field.setAccessible(true);
			return ((java.util.List<?>) field.get(floor)).size();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The mall's floors in 3D with its name in the title; floor switch, views, camera. */
	@Test
	public void enterFloorsAndViews() throws Exception {
		// on a device with an accelerometer and no magnetic sensor
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Added before the page starts, so the page finds an accelerometer and no magnetic sensor.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		IndoorActivity indoor = enterMall();
		AppDriver.screenshot(indoor, "indoor-mall");
		TextView title = (TextView) ((ViewGroup) indoor.findViewById(R.id.title_center)).getChildAt(0);
		assertEquals("云锦广场", title.getText().toString());
		OpenglRenderer renderer = OpenglRenderer.getInstance();
		assertEquals(2, renderer.getMallModel().getFloorModels().size());
		// By the time the mall is loaded, the latest dialog is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// the floor switch opens the selector; its top row, 2F, becomes current
		indoor.findViewById(R.id.title_right).performClick();
		// The floor switch shows the selector, and a second click later hides it.
		assertEquals(View.VISIBLE, indoor.findViewById(R.id.activity_indoor_floor_selector).getVisibility());
		ListView floors = indoor.findViewById(R.id.floor_selector_list);
		AppDriver.idle();
		// The list's top row is 2F; the item is clicked with position and id 0.
		floors.performItemClick(floors.getChildAt(0), 0, 0);
		// The camera's target height reaches ModelConstants.FLOOR_GAP once 2F is in view.
		assertTrue(AppDriver.waitFor(() -> renderer.getCamera().getTarget()[1] == ModelConstants.FLOOR_GAP));
		assertEquals(1, ObsvrManager.getInstance().getCurrentFloorIndex());
		assertEquals("2F", ((TextView) indoor.findViewById(R.id.floor_switcher_text)).getText().toString());
		AppDriver.screenshot(indoor, "indoor-floor-2F");
		indoor.findViewById(R.id.title_right).performClick();
		// Hidden as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, indoor.findViewById(R.id.activity_indoor_floor_selector).getVisibility());

		// the dimension switch cycles 3D, 2D, landscape, 3D
		View dimen = indoor.findViewById(R.id.activity_indoor_dimen_switcher);
		// The expected mode after each click, starting from 3D: 2D, then landscape, then back to
		// 3D.
		for (ModelSelector.ViewMode mode : new ModelSelector.ViewMode[] { ModelSelector.ViewMode.View2D,
				ModelSelector.ViewMode.ViewLandscape, ModelSelector.ViewMode.View3D }) {
			dimen.performClick();
			// A switch runs over several frames, so the mode is checked only once switching has
			// stopped.
			assertTrue(AppDriver.waitFor(() -> !renderer.isSwitching() && renderer.getCurrentViewMode() == mode));
			AppDriver.settle(200);
			// Each capture is named after the mode it shows.
			AppDriver.screenshot(indoor, "indoor-view-" + mode);
		}

		// with my position known, the me button cycles the camera modes
		ObsvrManager.getInstance().setIndoorPosition(myPosition());
		assertTrue(AppDriver.waitFor(renderer::isShowLocation));
		View tabMe = indoor.findViewById(R.id.indoor_tab_me);
		// From the default camera mode, the first click gives follow and the second gives compass.
		for (ModelSelector.CameraMode mode : new ModelSelector.CameraMode[] { ModelSelector.CameraMode.CameraFollow,
				ModelSelector.CameraMode.CameraCompass }) {
			tabMe.performClick();
			assertTrue(AppDriver.waitFor(() -> !renderer.isSwitching() && renderer.getCurrentCameraMode() == mode));
		}
		AppDriver.settle(200);
		AppDriver.screenshot(indoor, "indoor-compass");
		// the page going to the back lets go of the sensor
		indoorCtl.pause();
		// Pausing the page must leave no sensor listener registered.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}
}
