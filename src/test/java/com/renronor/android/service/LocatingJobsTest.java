/*
 * Feeds the app's locating through Robolectric's shadows: a simulated GPS fix, beacon names pushed
 * into the running LE scan callback, and accelerometer and magnetic readings sent to sensor
 * listeners. The first test checks that a fix on the me tab moves the map and switches the city.
 * It then checks that each locating mode of BLSManagerImpl refuses a second start and reports only
 * to its first caller. The second test hears a mall's stars outdoors, declines the offer to enter,
 * then restarts with memory caches cleared and accepts. Indoors it checks position, tracking and
 * heading in the 3D engine. startToOutdoor resets leftover state before each start, and quit tears
 * down afterwards.
 */
package com.renronor.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renronor.android.AppDriver;
import com.renronor.android.R;
import com.renronor.android.activity.IDSAppEntry;
import com.renronor.android.activity.IndoorActivity;
import com.renronor.android.activity.OutdoorActivity;
import com.renronor.bls.BLSManager;
import com.renronor.bls.impl.BLSManagerImpl;
import com.renronor.m3d.android.ModelSelector;
import com.renronor.m3d.android.OpenglRenderer;
import com.renronor.m3d.android.appModel.ModelConstants;
import com.renronor.stub.server.StubServer;
import com.renronor.stub.shadow.ShadowGLSurfaceView;
import com.renronor.util.Holder;
import com.renronor.util.android.ObsvrManager;
import com.renronor.util.android.Storage;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** Locating from the start, with GPS fixes, beacons and compass readings fed to the host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGLSurfaceView.class, qualifiers = "w360dp-h640dp")
public class LocatingJobsTest {
	/**
	 * Set only when a test enters a mall, so quit knows whether there is an indoor activity to
	 * tear down; JUnit builds a new instance per test, so it starts null.
	 */
	private ActivityController<IndoorActivity> mIndoor;

	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	/** The start to the outdoor page, as in a new process: no locating service and no mall left from an earlier run. */
	private static OutdoorActivity startToOutdoor() {
		// Both resets happen before the start, so the start sees no configure activity and no
		// mall.
		IDSAppEntry.getInstance().setConfigureActivity(null);
		ObsvrManager.getInstance().setCurrentMall(null);
		return AppDriver.startToOutdoor().get();
	}

	/** Leaves the mall and quits, which ends the app's locating. */
	@After
	public void quit() {
		// The indoor controller is taken through pause, stop and destroy in lifecycle order before
		// the launcher is destroyed.
		if (mIndoor != null)
			mIndoor.pause().stop().destroy();
		AppDriver.launcher().destroy();
	}

	@Test
	public void meGetsGpsFixAndSwitchesCity() throws Exception {
		OutdoorActivity outdoor = startToOutdoor();
		// 19 is the city that is current right after start, before any fix arrives.
		assertEquals(19, ObsvrManager.getInstance().getCurrentCity().getId());
		// "me" in Beijing, at its mall 201 of the server's data
		outdoor.findViewById(R.id.outdoor_tab_me).performClick();
		// settle lets the me tap take effect before the fix is simulated.
		AppDriver.settle(500);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// The fix takes mall 201's coordinates from the same data file, so it falls on that mall
		// whatever the data holds.
		for (JsonElement mall : JsonParser.parseReader(new FileReader(StubServer.DATA_FILE)).getAsJsonObject().getAsJsonArray("malls"))
			if (mall.getAsJsonObject().get("id").getAsInt() == 201) {
				fix.setLatitude(mall.getAsJsonObject().get("lat").getAsDouble());
				fix.setLongitude(mall.getAsJsonObject().get("lng").getAsDouble());
			}
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) outdoor.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// the map moves there, the page switches to Beijing and shows its mall
		AMap map = ((MapView) outdoor.findViewById(R.id.map)).getMap();
		TextView cityName = outdoor.findViewById(R.id.city_text);
		// All of these are polled together: city id 1 named 北京, exactly one marker, and that
		// marker's Holder object holding 201.
		assertTrue(AppDriver.waitFor(() -> ObsvrManager.getInstance().getCurrentCity().getId() == 1 && "北京".contentEquals(cityName.getText())
				&& map.getMapScreenMarkers().size() == 1 && ((Holder<?>) map.getMapScreenMarkers().get(0).getObject()).get().equals(201)));
		// The camera centres on the fix to within 1e-9 degrees.
		assertEquals(fix.getLatitude(), map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(fix.getLongitude(), map.getCameraPosition().target.longitude, 1e-9);
		AppDriver.screenshot(outdoor, "locate-me");

		// two callers of one locating service: a second start while a run is on is refused, and
		// the run's fixes and end still go to the caller that started it
		BLSManagerImpl bls = new BLSManagerImpl(outdoor);
		// A Vector is used because the listeners may be called from other threads while the test
		// reads the list.
		List<String> heard = new Vector<String>();
		assertTrue(bls.startAMapLocating(caller("amap1", heard), 20));
		// The refused caller still hears an end: in the expected list "amap2 finished" comes right
		// after amap1's first fix and before the fix simulated next.
		assertFalse(bls.startAMapLocating(caller("amap2", heard), 20));
		shadowOf((LocationManager) outdoor.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		assertTrue(AppDriver.waitFor(() -> heard.contains("amap1 finished")));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		assertTrue(bls.startBLELocating(caller("ble1", heard), 1));
		assertFalse(bls.startBLELocating(caller("ble2", heard), 1));
		// ble1 ends on its own after one fix; no ble2 entry appears at all, unlike amap2 and gps2.
		assertTrue(AppDriver.waitFor(() -> heard.contains("ble1 finished")));
		assertTrue(bls.startGPSLocating(caller("gps1", heard), 30));
		assertFalse(bls.startGPSLocating(caller("gps2", heard), 30));
		// releasing the service ends the GPS run: its caller hears the end and no later fix
		bls.release();
		shadowOf((LocationManager) outdoor.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// idle runs whatever the release and the fix posted before the list is compared.
		AppDriver.idle();
		// The order pins down the whole exchange: gps1 gets one fix, gps2 hears the end that goes
		// with its refusal, and gps1 finishes on release with no fix after it.
		assertEquals(List.of("amap1 located", "amap2 finished", "amap1 located", "amap1 finished", "ble1 located", "ble1 finished",
				"gps1 located", "gps2 finished", "gps1 finished"), heard);
	}

	/** A caller of the locating service that notes the fixes and ends it hears. */
	private static <T> BLSManager.BLSListener<T> caller(String name, List<String> heard) {
		// didError records nothing, so the expected lists hold only located and finished entries.
		return new BLSManager.BLSListener<T>() {
			public void didLocate(T data) {
				heard.add(name + " located");
			}

			public void didError(BLSManager.BLSException exception) {
			}

			public void didFinishLocate() {
				heard.add(name + " finished");
			}
		};
	}

	/** Beacons heard during the app's next LE scan: names (as the stars advertise them) with their RSSI. */
	private static void hear(Object... nameAndRssi) {
		// Polls until a scan callback exists and has been fed.
		assertTrue(AppDriver.waitFor(() -> heard(nameAndRssi)));
	}

	/** Whether a scan runs; it hears the stars if so. */
	private static boolean heard(Object... nameAndRssi) {
		// a copy: the scan may end on the scheduler's thread meanwhile
		List<BluetoothAdapter.LeScanCallback> scans = new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks());
		// With no scan running nothing is fed, and false makes the caller poll again.
		if (scans.isEmpty())
			return false;
		for (int i = 0; i < nameAndRssi.length; i += 2) {
			// Each star gets its own address from the loop index; i steps by 2, so the last byte
			// reads 00, 02, 04 and so on.
			BluetoothDevice device = ShadowBluetoothDevice.newInstance(String.format("00:11:22:33:44:%02X", i));
			shadowOf(device).setName((String) nameAndRssi[i]);
			// Only the first registered callback hears the stars, and the scan record is empty, so
			// name and RSSI are all it is given.
			scans.get(0).onLeScan(device, (Integer) nameAndRssi[i + 1], new byte[0]);
		}
		return true;
	}

	/** The stars heard in each scan, as a device keeps hearing them, until done holds; a scan that ends between two of them does not matter. */
	private static boolean hearUntil(BooleanSupplier done, Object... nameAndRssi) {
		// done is checked before each feeding, so once it holds no more readings are sent; heard's
		// result is ignored, so a tick with no scan simply tries again.
		return AppDriver.waitFor(() -> {
			if (done.getAsBoolean())
				return true;
			heard(nameAndRssi);
			return false;
		});
	}

	private static AlertDialog askedToEnter(String mall, String screenshot) throws Exception {
		// reset drops earlier dialogs, so only a dialog shown after this call can satisfy the
		// wait.
		ShadowDialog.reset();
		assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		TextView message = dialog.findViewById(android.R.id.message);
		// The mall's name in the message shows which mall the stars were matched to.
		assertTrue(message.getText().toString().contains(mall));
		// Passing null as the screenshot name skips the capture, as the repeat at the second start
		// does.
		if (screenshot != null)
			AppDriver.screenshot(dialog.getWindow().getDecorView(), screenshot);
		return dialog;
	}

	@Test
	public void beaconsOfAMallOfferItAndLocateMe() throws Exception {
		// The adapter is enabled and both sensors are added before the app starts.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		OutdoorActivity outdoor = startToOutdoor();
		// outdoors in Shanghai, stars of a Beijing mall: not known locally, the server names their mall; "no"
		hear("S2011A", -60, "S2012A", -80);
		askedToEnter("北辰天街", "locate-outdoor-ask").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// the next start (a new process: empty memory caches) finds them in the local star table; "yes"
		AppDriver.launcher().destroy();
		Storage.GetInstance().clearMemCaches(outdoor);
		outdoor = startToOutdoor();
		hear("S2011A", -60, "S2012A", -80);
		askedToEnter("北辰天街", null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		// Saying yes starts IndoorActivity by intent; getNextStartedActivity takes that intent,
		// setup runs the activity, and mIndoor keeps it for quit.
		mIndoor = Robolectric.buildActivity(IndoorActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		IndoorActivity indoor = mIndoor.get();
		OpenglRenderer engine = OpenglRenderer.getInstance();
		// Polled until the mall model has loaded, before any indoor tab is used.
		assertTrue(AppDriver.waitFor(() -> engine.getMallModel() != null && engine.getMallModel().loaded()));

		// indoors in that mall: "me" locates; a star of the second floor is heard loudest
		float[] me = engine.getLocationModel().getLocation();
		indoor.findViewById(R.id.indoor_tab_me).performClick();
		// me[1] equal to FLOOR_GAP puts me on the floor at index 1, since floor i stands at i
		// times FLOOR_GAP.
		assertTrue(hearUntil(() -> engine.isShowLocation() && me[0] == 560f && me[1] == ModelConstants.FLOOR_GAP, "S2012B", -58, "S2011B", -75));

		// "me" again follows my position: tracking locates every few seconds and the camera goes along
		indoor.findViewById(R.id.indoor_tab_me).performClick();
		assertTrue(AppDriver.waitFor(() -> engine.getCameraMode() == ModelSelector.CameraMode.CameraFollow));
		// A lone S2012A places me at x 300, and the camera target follows it there.
		assertTrue(hearUntil(() -> me[0] == 300f && engine.getCamera().getTarget()[0] == 300f, "S2012A", -58));
		// both stars of that floor heard alike: halfway along the path between them (300 and 560)
		assertTrue(hearUntil(() -> me[0] == 430f && me[1] == ModelConstants.FLOOR_GAP, "S2012A", -62, "S2012B", -62));

		// the compass turns it
		float theta = engine.getLocationModel().getTheta();
		// Gravity straight down (0, 0, 9.8) and a field of (-20, 0, -40) go to the listeners as
		// one accelerometer and one magnetic reading.
		for (Sensor sensor : new Sensor[] { sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) })
			shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor,
					sensor.getType() == Sensor.TYPE_ACCELEROMETER ? new float[] { 0, 0, 9.8f } : new float[] { -20, 0, -40 }).build());
		// theta must move by more than 1 from its earlier value, and the camera's alpha must equal
		// it, showing that the camera turns along with me.
		assertTrue(AppDriver.waitFor(() -> Math.abs(engine.getLocationModel().getTheta() - theta) > 1f
				&& engine.getCamera().getAlpha() == engine.getLocationModel().getTheta()));
		AppDriver.screenshot(indoor, "locate-indoor");
	}
}
