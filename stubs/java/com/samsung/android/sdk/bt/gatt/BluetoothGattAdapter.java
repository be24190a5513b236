// Stand-in for Samsung's BLE SDK com.samsung.android.sdk.bt.gatt.BluetoothGattAdapter. Only
// Samsung devices carry its GATT service, so here no profile proxy is ever available.
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

public class BluetoothGattAdapter {
	public static final int GATT = 7;

	public static boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile) {
		return false;
	}

	public static void closeProfileProxy(int profile, BluetoothProfile proxy) {
	}
}
