// Stand-in for Samsung's BLE SDK com.samsung.android.sdk.bt.gatt.BluetoothGattCallback.
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothDevice;

public abstract class BluetoothGattCallback {
	public void onAppRegistered(int status) {
	}

	public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
	}
}
