/*
 * Drives the More page end to end under Robolectric, with every step going through AppDriver's
 * server, activity following and polling. The first test fills the cache with a file and checks
 * the size label. It then clears the cache, flips the Wi-Fi-only switch, checks that the setting
 * survives into a fresh activity, and walks through About, Feedback and Terms. The second test
 * opens the offline city list and takes 上海 through search filtering, download, pause, resume,
 * deletion and download again. It ends by showing that a recycled row rebound to a city without
 * malls ignores taps. The private helpers find a row by the DownloadCity kept in its tag, read its
 * visible status, and read or confirm the latest alert dialog.
 */
package com.renronor.android.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renronor.android.AppDriver;
import com.renronor.android.R;
import com.renronor.android.activity.CommonMoreActivity;
import com.renronor.android.activity.more.DownloadCity.Status;
import com.renronor.data.android.DBHelper;
import com.renronor.model.City;
import com.renronor.stub.shadow.ShadowGLSurfaceView;
import com.renronor.util.android.ObsvrManager;
import com.renronor.util.android.Storage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The More page and its offline data, from the outdoor page's More tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGLSurfaceView.class, qualifiers = "w360dp-h640dp")
public class MoreJobsTest {

	@BeforeClass
	public static void server() {
		// Runs once for the class, before either test starts the app.
		AppDriver.startServer();
	}

	/**
	 * Clicking the outdoor page's More tab starts the next activity, and followStarted hands it
	 * back, so the cast fails if the tab opens anything other than CommonMoreActivity.
	 */
	private static CommonMoreActivity more(Activity outdoor) {
		outdoor.findViewById(R.id.outdoor_tab_more).performClick();
		return (CommonMoreActivity) AppDriver.followStarted();
	}

	@Test
	public void moreShowsAndClearsTheCacheKeepsTheWifiSwitchAndOpensAboutFeedbackTerms() throws Exception {
		Activity outdoor = AppDriver.startToOutdoor().get();
		// A 1536-byte file, which is 1.5 KB, gives the size label something to count.
		File cachedFile = new File(outdoor.getCacheDir(), "cached.img");
		try (FileOutputStream cached = new FileOutputStream(cachedFile)) {
			cached.write(new byte[1536]);
		}
		cachedFile.setLastModified(System.currentTimeMillis() - 60000);
		CommonMoreActivity more = more(outdoor);
		TextView cacheSize = more.findViewById(R.id.cache_size);
		// The label text is passed as the failure message, so a failing run shows what the label
		// held.
		assertTrue(cacheSize.getText().toString(), cacheSize.getText().toString().endsWith("KB"));
		AppDriver.screenshot(more, "more-1-page");

		more.findViewById(R.id.clear_cache).performClick();
		// waitFor polls until the completion toast appears; only after that are the label and the
		// file checked.
		assertTrue(AppDriver.waitFor(() -> "缓存清理完成".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("0KB", cacheSize.getText().toString());
		assertFalse(cachedFile.exists());

		ImageView wifi = more.findViewById(R.id.wifi_switch_pic);
		// getCreatedFromResId tells which drawable resource the switch shows; it starts on, the
		// default.
		assertEquals(R.drawable.wifi_switch_on, shadowOf(wifi.getDrawable()).getCreatedFromResId());
		wifi.performClick();
		assertEquals(R.drawable.wifi_switch_off, shadowOf(wifi.getDrawable()).getCreatedFromResId());
		// The preference is read with a default of true, so false here proves a value was written
		// rather than found missing.
		assertFalse(more.getSharedPreferences("www.indoorstar.com", 0).getBoolean("download_only_on_wif", true));
		// A second, fresh CommonMoreActivity reads the switch again, so showing the off image
		// proves the setting carries across page instances.
		Activity again = Robolectric.buildActivity(CommonMoreActivity.class).setup().get();
		assertEquals(R.drawable.wifi_switch_off, shadowOf(((ImageView) again.findViewById(R.id.wifi_switch_pic)).getDrawable()).getCreatedFromResId());

		more.findViewById(R.id.about_us).performClick();
		Activity about = AppDriver.followStarted();
		// Only the suffix is checked; the text before it is left open.
		assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().endsWith(" v1.0(0001)"));
		AppDriver.screenshot(about, "more-2-about");
		about.findViewById(R.id.improving_advices).performClick();
		Activity feedback = AppDriver.followStarted();
		assertTrue(feedback instanceof Feedback);
		AppDriver.screenshot(feedback, "more-3-feedback");
		// The title bar's right button sends the feedback; the toast and isFinishing show that the
		// page closes itself after sending.
		feedback.findViewById(R.id.title_right).performClick();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());

		// more is still the More activity underneath the pages it started, and it keeps taking
		// clicks after they close.
		more.findViewById(R.id.service_term).performClick();
		Activity terms = AppDriver.followStarted();
		assertTrue(terms instanceof ServiceTerm);
		AppDriver.screenshot(terms, "more-4-terms");
	}

	@Test
	public void offlineCitiesDownloadPauseResumeSearchAndDelete() throws Exception {
		CommonMoreActivity more = more(AppDriver.startToOutdoor().get());
		// Wi-Fi only (the default) on a mobile network: the dialog sends the user back to the setting;
		// the list is built while no city is current yet
		City current = ObsvrManager.getInstance().getCurrentCity();
		ObsvrManager.getInstance().setCurrentCity(null);
		more.findViewById(R.id.download_map).performClick();
		DownLoadMapActivity wifiOnly = openOffline();
		ObsvrManager.getInstance().setCurrentCity(current);
		row(wifiOnly, "上海").findViewById(R.id.download_button).performClick();
		// Confirming the settings prompt ends the list page, which the next line checks through
		// isFinishing.
		assertTrue(dialogMessage().contains("开启设置"));
		confirm();
		assertTrue(wifiOnly.isFinishing());
		// Turning the switch off on the More page lets the second opening of the list download on
		// the mobile network.
		more.findViewById(R.id.wifi_switch_pic).performClick();
		more.findViewById(R.id.download_map).performClick();
		DownLoadMapActivity offline = openOffline();
		AppDriver.screenshot(offline, "offline-1-cities");

		// the header's search field filters the rows by name or abbreviation
		EditText search = offline.findViewById(R.id.search);
		// "北" matches 北京 but not 上海, so 上海's row collapses to zero height while staying in the
		// list, and row still finds it.
		search.setText("北");
		// idle lets the filtering that the text change posts run before any height is read.
		AppDriver.idle();
		assertEquals(0, row(offline, "上海").getHeight());
		AppDriver.screenshot(offline, "offline-2-search");
		search.setText("");
		AppDriver.idle();
		assertTrue(row(offline, "上海").getHeight() > 0);

		// download 上海; a second tap while a mall is on its way pauses after it
		DownloadCity shanghai = city(row(offline, "上海"));
		// Before any tap the city is PENDING and already knows its two malls.
		assertEquals(Status.PENDING, shanghai.getStatus());
		assertEquals(2, shanghai.getTotalMalls());
		// While this block holds the DBHelper class monitor, any download code that synchronizes
		// on that monitor waits, so the pause tap lands while the first mall is still on its way.
		synchronized (DBHelper.class) {
			row(offline, "上海").findViewById(R.id.download_button).performClick();
			assertTrue(dialogMessage().contains("是否需要下载上海"));
			confirm();
			assertTrue(AppDriver.waitFor(() -> "下载中".equals(status(offline, "上海"))));
			row(offline, "上海").performClick();
			confirm(); // off Wi-Fi each tap asks first
			assertTrue(AppDriver.waitFor(() -> shanghai.getStatus() == Status.PAUSED));
		}
		// Once the monitor is released, the mall that was on its way completes, leaving 1 of 2
		// malls valid and the status text reading paused.
		assertTrue(AppDriver.waitFor(() -> shanghai.getValidMalls() == 1 && "已暂停".equals(status(offline, "上海"))));
		// One valid mall out of two gives progress 1 * 100 / 2 = 50.
		assertEquals(50, ((ProgressBar) row(offline, "上海").findViewById(R.id.progressbar)).getProgress());
		AppDriver.screenshot(offline, "offline-3-paused");

		// A tap on the paused row resumes it, after the same mobile-network confirmation.
		row(offline, "上海").performClick();
		confirm();
		// the row shows it too (no status text), so it takes the long press
		assertTrue(AppDriver.waitFor(() -> shanghai.getStatus() == Status.SUCCESSFUL && "".equals(status(offline, "上海"))));
		assertEquals(2, shanghai.getValidMalls());
		// Storage counts two valid mall files under city id 19, matching 上海's two malls.
		assertEquals(2, Storage.GetInstance().getValidMallOfCityListFilesCount(19));
		AppDriver.screenshot(offline, "offline-4-downloaded");

		// a long press deletes the city's stored data after confirming; it downloads again afterwards
		row(offline, "上海").performLongClick();
		assertEquals("删除地图数据(上海)?", dialogMessage());
		confirm();
		// The status reset and the download button coming back into view are awaited together, so
		// neither check runs ahead of the row update.
		assertTrue(AppDriver.waitFor(() -> shanghai.getStatus() == Status.PENDING
				&& row(offline, "上海").findViewById(R.id.download_button).getVisibility() == View.VISIBLE));
		// Deleting also removes the stored files, so the count drops from 2 to 0.
		assertEquals(0, Storage.GetInstance().getValidMallOfCityListFilesCount(19));
		AppDriver.screenshot(offline, "offline-5-deleted");
		// The second download, confirmed once, runs straight through to SUCCESSFUL with no pause.
		row(offline, "上海").findViewById(R.id.download_button).performClick();
		confirm();
		assertTrue(AppDriver.waitFor(() -> shanghai.getStatus() == Status.SUCCESSFUL));
		assertEquals(2, Storage.GetInstance().getValidMallOfCityListFilesCount(19));

		// 上海's row, once paused, shown again for 长沙 (no malls) takes neither tap nor long press
		ListView list = offline.findViewById(R.id.list_progress);
		// The list wraps its adapter with the header that holds the search field, so the city
		// adapter is reached through getWrappedAdapter.
		BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// recycled is 上海's live row; it is handed to getView as the convertView for 长沙's position,
		// as ListView recycling would do.
		View recycled = row(offline, "上海");
		for (int i = 0; i < adapter.getCount(); i++)
			if (((DownloadCity) adapter.getItem(i)).getCity().getName().equals("长沙"))
				adapter.getView(i, recycled, list);
		// The tag now holds 长沙's DownloadCity, which is NOTAVA because it has no malls.
		assertEquals(Status.NOTAVA, city(recycled).getStatus());
		// The latest dialog is kept so that assertSame can prove neither the click nor the long
		// click raised a new one.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		recycled.performClick();
		recycled.performLongClick();
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The offline list once it is built and every city's malls are known. */
	private static DownLoadMapActivity openOffline() {
		DownLoadMapActivity offline = (DownLoadMapActivity) AppDriver.followStarted();
		// Polled because the rows appear only after the list is filled; until then row returns
		// null, which is checked before city is called.
		assertTrue(AppDriver.waitFor(() -> row(offline, "北京") != null && city(row(offline, "北京")).getStatus() == Status.PENDING));
		return offline;
	}

	private static View row(Activity offline, String cityName) {
		ListView list = offline.findViewById(R.id.list_progress);
		// Only child views are searched, so only rows currently laid out are found; a city
		// scrolled off screen gives null.
		for (int i = 0; i < list.getChildCount(); i++) {
			// city returns null for a child without the tag, such as the header view, and the null
			// check skips it.
			DownloadCity city = city(list.getChildAt(i));
			if (city != null && city.getCity().getName().equals(cityName))
				return list.getChildAt(i);
		}
		return null;
	}

	private static DownloadCity city(View row) {
		return (DownloadCity) row.getTag(R.id.city_item_obj);
	}

	private static String status(Activity offline, String cityName) {
		TextView status = row(offline, cityName).findViewById(R.id.download_status);
		// A hidden status view counts as empty text, which is how the downloaded state reads as
		// "".
		return status.getVisibility() == View.VISIBLE ? status.getText().toString() : "";
	}

	private static String dialogMessage() {
		// This reads Robolectric's latest alert, so it relies on the tap just made having shown
		// one.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void confirm() {
		// idle runs what the click posted to the main looper before the next check.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
	}
}
