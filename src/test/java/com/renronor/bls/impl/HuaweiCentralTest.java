/*
 * Checks that, with the default adapter enabled, HuaweiCentral reports powered on and starts a
 * scan when no service list is given. It also checks that an ACTION_FOUND broadcast carrying a
 * device and an RSSI becomes a didDiscoverDevice call. Each found entry joins name and RSSI, so
 * "S2011A-60" proves both extras were read.
 */
package com.renronor.bls.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.renronor.bls.BLECentral;
import com.renronor.bls.BLSManager.BLSManagerState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The central of the Huawei models: the stars are found by classic discovery on the default adapter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HuaweiCentralTest {
	@Test
	public void findsStarsByDiscovery() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		final List<String> found = new ArrayList<String>();
		HuaweiCentral central = new HuaweiCentral(app, new BLECentral.BLECentralListener() {
			public void didDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
				found.add(device.getName() + rssi);
			}

			public void didUpdateState(BLSManagerState state) {
			}
		});
		assertEquals(BLSManagerState.BLECentralStatePoweredOn, central.getState());
		assertTrue(central.scanForPeripheralsWithServices(null));
		BluetoothDevice star = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(star).setName("S2011A");
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, star)
				.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
		// Idling the main looper delivers the broadcast to the central's receiver before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("S2011A-60"), found);
		central.release();
	}
}
