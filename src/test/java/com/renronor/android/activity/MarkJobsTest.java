/*
 * Checks marks end to end from the app's start on the test server. The helpers drive the screens.
 * markFromMapPopup reaches the edit page from the map, photo answers the camera or gallery
 * request, and done presses Done and reads the stored mark back from Storage. row lays out the
 * list so a mark's row exists, and locate presses Locate and follows it into the mall. nextStart
 * reruns the Application's setup, which sends local marks to the server. serverMarks reads the
 * server's copy for the current user.
 */
package com.renronor.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.renronor.action.android.ActionAnswer;
import com.renronor.action.outer.MarkOfUserListAction;
import com.renronor.android.AppDriver;
import com.renronor.android.R;
import com.renronor.android.util.MarkHelper;
import com.renronor.android.view.list.StarsView;
import com.renronor.data.android.DBParam;
import com.renronor.m3d.android.OpenglRenderer;
import com.renronor.model.Mall;
import com.renronor.model.Mark;
import com.renronor.model.Shop;
import com.renronor.model.Track;
import com.renronor.model.type.MarkType;
import com.renronor.stub.shadow.ShadowGLSurfaceView;
import com.renronor.util.android.EndUserManager;
import com.renronor.util.android.ObsvrManager;
import com.renronor.util.android.Storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * The marks' features from the app's start (launcher, welcome guide, outdoor page of city 19)
 * on the server stand-in. Screens go to target/screens/mark-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGLSurfaceView.class, qualifiers = "w360dp-h640dp")
public class MarkJobsTest {

	/**
	 * Runs once before the tests, so the outdoor page and the mark sync reach a server.
	 */
	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	/**
	 * A mark on mall 101 from its map popup (message, type, score, expense, a camera and
	 * a gallery photo); the list, a photo, an edit from the list; Locate enters the mall. There a
	 * mark on a shop (its popup) and one on my position (its popup), and Locate to each.
	 */
	@Test
	public void markListAndLocate() throws Exception {
		OutdoorActivity outdoor = AppDriver.startToOutdoor().get();
		Activity edit = markFromMapPopup(outdoor);
		assertEquals("云锦广场", title(edit));
		((EditText) edit.findViewById(R.id.mark_message)).setText("川菜不错");
		// The counter shows characters left: the 4 characters of "川菜不错" leave 116, for a limit of
		// 120.
		assertEquals("剩余116个字", text(edit, R.id.mark_edit_input_cnt));
		ViewPager types = edit.findViewById(R.id.mark_type_view_pager);
		((AdapterView<?>) types.getChildAt(0)).getAdapter().getView(2, null, null).findViewById(R.id.mark_type_icon).performClick();
		((ViewGroup) edit.findViewById(R.id.mark_score)).getChildAt(2).performClick();
		((EditText) edit.findViewById(R.id.mark_expenses)).setText("35.5");
		// A red camera photo; the colours keep the two photos apart.
		photo(edit, R.id.btn_take_photo, 0xFFCC3333);
		Thread.sleep(1000); // as a user: a photo's name is the time it was added, to the second
		byte[] picked = photo(edit, R.id.btn_pick_photo, 0xFF3366CC);
		AppDriver.settle(500);
		// Lets the photo thumbnails load before the capture.
		AppDriver.screenshot(edit, "mark-edit");
		Mark mark = done(edit, "川菜不错");
		// A mark made on the phone keeps a negative id until the server gives it one.
		assertTrue(mark.getId() < 0);
		assertEquals(19, mark.getCityId());
		assertEquals(101, mark.getMallId());
		// The third tile of the type pager's first page is the coffee type.
		assertEquals(MarkType.COFFEE.getValue(), mark.getType());
		// The third star was clicked, so the score is 3.
		assertEquals(3, mark.getScore());
		assertEquals(35.5f, mark.getExpenses(), 0);
		assertEquals(2, mark.getPictures().length);
		assertTrue(new File(DBParam.MARK_PIC_PATH + mark.getPictures()[0]).length() > 0);
		// Picture names are relative to MARK_PIC_PATH; the gallery photo is stored byte for byte.
		assertArrayEquals(picked, Files.readAllBytes(new File(DBParam.MARK_PIC_PATH + mark.getPictures()[1]).toPath()));

		// the list; a photo; an edit from the list, which the list hears of
		outdoor.findViewById(R.id.outdoor_tab_mark).performClick();
		// The outdoor mark tab opens the mark list.
		Activity list = AppDriver.followStarted();
		View row = row(list, mark);
		assertEquals("云锦广场", text(row, R.id.mark_name));
		assertEquals("川菜不错", text(row, R.id.mark_message));
		assertEquals(3, ((StarsView) row.findViewById(R.id.mark_rate)).get());
		// The first child of the pic group holds one view per photo.
		assertEquals(2, ((ViewGroup) ((ViewGroup) row.findViewById(R.id.pic)).getChildAt(0)).getChildCount());
		AppDriver.settle(500);
		AppDriver.screenshot(list, "mark-list");
		((ViewGroup) row.findViewById(R.id.pic)).getChildAt(0).performClick();
		Activity photos = AppDriver.followStarted();
		// Clicking the first photo opens the viewer on page 1 of 2.
		assertEquals("1/2", text(photos, R.id.page_text));
		AppDriver.settle(500);
		AppDriver.screenshot(photos, "mark-photo");
		row.findViewById(R.id.mark_util_edit).performClick();
		edit = AppDriver.followStarted();
		assertEquals("川菜不错", text(edit, R.id.mark_message));
		assertEquals("35.5", text(edit, R.id.mark_expenses));
		// The edit page shows the stored message, expenses and score.
		assertEquals(3, ((StarsView) edit.findViewById(R.id.mark_score)).get());
		((EditText) edit.findViewById(R.id.mark_message)).setText("川菜很好");
		// The edit finds the same mark again, so it changed the mark and added none.
		assertEquals(mark, done(edit, "川菜很好"));
		// The row is looked up again, since the list rebuilds its rows once it hears of the edit.
		assertEquals("川菜很好", text(row(list, mark), R.id.mark_message));

		// Locate: asks to enter the mall, then enters it
		ActivityController<IndoorActivity> indoor = locate(list, mark);
		// Locate closes the list before the mall is entered.
		assertTrue(list.isFinishing());
		assertEquals(101, ObsvrManager.getInstance().getCurrentMall().getId());

		// a shop's popup, then Locate to that shop
		Shop shop = Storage.GetInstance().getShop(ObsvrManager.getInstance().getCurrentMall(), 1011, 1102);
		// Focusing shop 1102 on floor 1011 opens its popup as a tap in 3D would.
		OpenglRenderer.getInstance().focusShop(shop);
		assertTrue(AppDriver.waitFor(() -> popup().isShowing()));
		popup().getContentView().findViewById(R.id.popup_shop_button_mark).performClick();
		edit = AppDriver.followStarted();
		assertEquals("晨光咖啡", title(edit));
		// With no message, done takes the mark with the lowest id, which must be this new one.
		Mark shopMark = done(edit, null);
		assertEquals(1102, shopMark.getShopId());
		indoor.get().findViewById(R.id.indoor_tab_mark).performClick();
		list = AppDriver.followStarted();
		// Indoor marks are named by mall, floor and shop.
		assertEquals("云锦广场-1F-晨光咖啡", text(row(list, shopMark), R.id.mark_name));
		AppDriver.settle(500);
		AppDriver.screenshot(list, "mark-indoor-list");
		// Inside a mall, Locate asks nothing and returns null; it moves my location to the shop's
		// point.
		locate(list, shopMark);
		Track here = ObsvrManager.getInstance().getMyLocation();
		assertEquals(1011, here.getFloorId());
		assertEquals(shop.getLr()[0], here.getX(), 0);
		assertEquals(shop.getLr()[1], here.getY(), 0);

		// my position's popup, then Locate to it from another position
		indoor.get().showMyLocationPopupDeferred();
		// Runs the posted work so my position's popup shows.
		AppDriver.idle();
		popup().getContentView().findViewById(R.id.popup_shop_button_mark).performClick();
		edit = AppDriver.followStarted();
		assertEquals("云锦广场", title(edit));
		Mark myMark = done(edit, null);
		// The mark on my position keeps the floor, 1011, where the previous Locate put it.
		assertEquals(1011, myMark.getFloorId());
		// Clearing my position means the next Locate must set it from the mark.
		ObsvrManager.getInstance().setIndoorPosition(null);
		indoor.get().findViewById(R.id.indoor_tab_mark).performClick();
		locate(AppDriver.followStarted(), myMark);
		// The mark was made at the shop's point, so my position returns there.
		assertEquals(shop.getLr()[0], ObsvrManager.getInstance().getMyLocation().getX(), 0);
	}

	/**
	 * A mark made after a start is added to the server at the next start, with its photo,
	 * and takes the server's id and photo name; an edit of it is sent at the start after that;
	 * the list shows the result.
	 */
	@Test
	public void syncAtStart() throws Exception {
		OutdoorActivity outdoor = AppDriver.startToOutdoor().get();
		// Waits until no thread is in the background setup, so the first start's sync is over
		// before the new mark is made.
		assertTrue(AppDriver.waitFor(() -> !setupRunning()));
		Activity edit = markFromMapPopup(outdoor);
		((EditText) edit.findViewById(R.id.mark_message)).setText("离线时记下");
		photo(edit, R.id.btn_take_photo, 0xFF33AA33);
		Mark made = done(edit, "离线时记下");
		// The local id and photo name are kept to compare against after the sync.
		int madeId = made.getId();
		String madePhoto = made.getPictures()[0];
		byte[] jpeg = Files.readAllBytes(new File(DBParam.MARK_PIC_PATH + madePhoto).toPath());

		nextStart();
		// The sync replaces the local mark: its negative id leaves storage.
		assertTrue(AppDriver.waitFor(() -> Storage.GetInstance().getMark(outdoor, madeId) == null));
		Mark added = serverMark(outdoor, "离线时记下");
		assertTrue(added.getId() > 0);
		assertEquals(added, Storage.GetInstance().getMark(outdoor, added.getId()));
		assertNull(Storage.GetInstance().getMark(outdoor, madeId));
		// The server gives the photo a new name, but its bytes stay the same.
		assertNotEquals(madePhoto, added.getPictures()[0]);
		assertArrayEquals(jpeg, Files.readAllBytes(new File(DBParam.MARK_PIC_PATH + added.getPictures()[0]).toPath()));

		outdoor.findViewById(R.id.outdoor_tab_mark).performClick();
		Activity list = AppDriver.followStarted();
		row(list, added).findViewById(R.id.mark_util_edit).performClick();
		edit = AppDriver.followStarted();
		((EditText) edit.findViewById(R.id.mark_message)).setText("联网后改过");
		done(edit, "联网后改过");
		// Finishing the list leaves the outdoor page in front for the next start.
		list.finish();

		nextStart();
		// The mark is held as stored now, before the sync reloads storage.
		Mark edited = Storage.GetInstance().getMark(outdoor, added.getId());
		// sent, and the marks reloaded from the database once the sync is through
		assertTrue(AppDriver.waitFor(() -> serverMarks(outdoor).contains(edited)
				&& Storage.GetInstance().getMark(outdoor, added.getId()) != edited));
		outdoor.findViewById(R.id.outdoor_tab_mark).performClick();
		list = AppDriver.followStarted();
		assertEquals("联网后改过", text(row(list, added), R.id.mark_message));
		AppDriver.settle(500);
		AppDriver.screenshot(list, "mark-synced-list");
	}

	/**
	 * The edit page of a mark that storage no longer has opens with the default title; a page
	 * that Android recreates while the camera is in front keeps its photo and takes the camera's.
	 */
	@Test
	public void editPageOfAMissingMarkAndRecreated() throws Exception {
		OutdoorActivity outdoor = AppDriver.startToOutdoor().get();
		Activity missing = AppDriver.launch(new Intent(outdoor, MarkEditActivity.class).putExtra("markId", 424242));
		// An id that storage does not hold leaves the title at its default text.
		assertEquals(outdoor.getString(R.string.mark_default_name), title(missing));

		// A new mark for city 19 and mall 101, passed in the intent instead of by id.
		ActivityController<MarkEditActivity> edit = Robolectric.buildActivity(MarkEditActivity.class, new Intent(outdoor, MarkEditActivity.class)
				.putExtra("mark", new MarkHelper.Builder().setCityId(19).setMallId(101).build())).setup();
		byte[] jpeg = photo(edit.get(), R.id.btn_take_photo, 0xFFCC3333);
		Thread.sleep(1000); // a photo's name is the time it was added, to the second
		// A second camera request, answered below by hand after the page is rebuilt.
		edit.get().findViewById(R.id.take_photo).performClick();
		popup().getContentView().findViewById(R.id.btn_take_photo).performClick();
		Uri output = shadowOf(edit.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes the photo where the camera was asked to put it.
		Files.write(new File(output.getPath()).toPath(), jpeg);
		// Destroys the page and builds it again with its saved state, as Android does while the
		// camera is in front.
		edit.recreate();
		edit.get().onActivityResult(1, Activity.RESULT_OK, null); // the camera's answer
		// The kept first photo and the camera's second make 2.
		assertEquals(2, done(edit.get(), null).getPictures().length);
	}

	/** The app's next start: the Application's setup again, in the background as at every start. */
	static void nextStart() {
		// Only the Application's onCreate runs again; the activities already built stay.
		RuntimeEnvironment.getApplication().onCreate();
	}

	/**
	 * Scans every live thread's stack for a frame in IDSAppEntry's setupDataEnvInBackground class;
	 * the answer can change right after the scan.
	 */
	static boolean setupRunning() {
		for (StackTraceElement[] trace : Thread.getAllStackTraces().values())
			for (StackTraceElement call : trace)
				if (call.getClassName().endsWith("IDSAppEntry$setupDataEnvInBackground"))
					return true;
		return false;
	}

	/**
	 * The first server mark with that message; none fails the test with an AssertionError.
	 */
	static Mark serverMark(Activity activity, String message) {
		for (Mark mark : serverMarks(activity))
			if (message.equals(mark.getMessage()))
				return mark;
		throw new AssertionError("no mark " + message + " on the server");
	}

	@SuppressWarnings("unchecked")
	static List<Mark> serverMarks(Activity activity) {
		// The server's marks for the user serial the app holds, read by running the list action
		// directly.
		String user = EndUserManager.GetInstance(activity).getUserSn();
		return (List<Mark>) ActionAnswer.run(new MarkOfUserListAction(user)).result;
	}

	// ------------------------------------------------------------------ the app's screens

	/** The map, mall 101's marker, Mark in its popup: the edit page. */
	static Activity markFromMapPopup(OutdoorActivity outdoor) {
		// The title's right button shows the map.
		outdoor.findViewById(R.id.title_right).performClick();
		Mall mall = Storage.GetInstance().getMall(outdoor, 19, 101);
		assertNotNull(mall);
		MapView mapView = outdoor.findViewById(R.id.map);
		AMap map = mapView.getMap();
		// Centres the camera on mall 101, so its marker is among the markers on screen.
		map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(map.getCameraPosition())
				.target(new LatLng(mall.getLat(), mall.getLng())).build()));
		AppDriver.idle();
		// The marker is matched by its exact latitude and longitude.
		for (Marker marker : map.getMapScreenMarkers())
			if (marker.getPosition().latitude == mall.getLat() && marker.getPosition().longitude == mall.getLng()) {
				Point p = map.getProjection().toScreenLocation(marker.getPosition());
				long now = SystemClock.uptimeMillis();
				// A down and an up at the same time and spot make a tap, 5 pixels above the
				// marker's screen point.
				mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
				mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
			}
		AppDriver.idle();
		// The mall popup's title confirms that the tap hit mall 101's marker.
		assertEquals("云锦广场", text(popup().getContentView(), R.id.popup_mall_title));
		popup().getContentView().findViewById(R.id.btn_button_mall_mark).performClick();
		return AppDriver.followStarted();
	}

	/** Add a photo, from the camera or the gallery; the picture they hand back is returned. */
	static byte[] photo(Activity edit, int source, int color) throws Exception {
		// Opens the photo chooser popup; source selects its camera or gallery button.
		edit.findViewById(R.id.take_photo).performClick();
		popup().getContentView().findViewById(source).performClick();
		IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
		// A 64 by 48 picture of one colour, stored as a quality 90 JPEG.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Intent data = null;
		// The camera gets its file written at the output URI and answers with no data; the gallery
		// answers with a content URI that the resolver serves.
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction())) {
			Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Files.write(new File(output.getPath()).toPath(), jpeg.toByteArray());
		} else {
			assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
			data = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
			shadowOf(edit.getContentResolver()).registerInputStream(data.getData(), new ByteArrayInputStream(jpeg.toByteArray()));
		}
		// Delivers the answer with the request's own intent, as the page's onActivityResult
		// expects.
		shadowOf(edit).receiveResult(asked.intent, Activity.RESULT_OK, data);
		AppDriver.idle();
		return jpeg.toByteArray();
	}

	/** Done on the edit page; returns the stored mark (with that message, or the newest). */
	static Mark done(Activity edit, String message) {
		// The title's right button is Done; it stores the mark and finishes the page.
		edit.findViewById(R.id.title_right).performClick();
		AppDriver.idle();
		assertTrue(edit.isFinishing());
		Mark found = null;
		// With a message, the last stored mark that has it wins; with none, the lowest id wins.
		for (Mark mark : Storage.GetInstance().getMarks(edit).values())
			if (message != null ? message.equals(mark.getMessage()) : found == null || mark.getId() < found.getId())
				found = mark;
		assertNotNull(found);
		return found;
	}

	/** The list's row of the mark, as the list shows it. */
	static View row(Activity list, Mark mark) {
		ListView listView = list.findViewById(R.id.listView);
		AppDriver.idle();
		for (int i = 0; i < listView.getAdapter().getCount(); i++)
			if (((Mark) listView.getAdapter().getItem(i)).getId() == mark.getId()) {
				// Selecting, then measuring and laying out at 360 by 600, makes the row a child.
				// Its index is i minus the first visible position: i = 5 with 5 first gives child
				// 0.
				listView.setSelection(i);
				listView.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
				listView.layout(0, 0, 360, 600);
				return listView.getChildAt(i - listView.getFirstVisiblePosition());
			}
		throw new AssertionError("no row for " + mark.getMessage());
	}

	/** Locate on the mark's row: from outdoors, answers yes to entering the mall and returns it. */
	static ActivityController<IndoorActivity> locate(Activity list, Mark mark) {
		row(list, mark).findViewById(R.id.mark_util_locate).performClick();
		assertTrue(AppDriver.waitFor(() -> list.isFinishing()));
		// Inside a mall Locate asks nothing and no page is started, so this returns null.
		if (ObsvrManager.getInstance().getCurrentPage() != ObsvrManager.PageLocationType.PAGE_TYPE_OUTDOOR)
			return null;
		// From outdoors Locate asks in an alert whether to enter the mall; its positive button
		// answers yes.
		assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		// Builds the indoor page from the intent the answer started.
		ActivityController<IndoorActivity> indoor = Robolectric.buildActivity(IndoorActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		// Waits until the mall's 3D model has loaded, so callers can focus shops.
		assertTrue(AppDriver.waitFor(() -> OpenglRenderer.getInstance().getMallModel() != null
				&& OpenglRenderer.getInstance().getMallModel().loaded()));
		return indoor;
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static String title(Activity activity) {
		// The title's text is the first child of title_center.
		return ((TextView) ((ViewGroup) activity.findViewById(R.id.title_center)).getChildAt(0)).getText().toString();
	}

	static String text(Activity activity, int id) {
		// Searches the whole window, so the views of popups shown in other windows are not found.
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
