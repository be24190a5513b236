// Stand-in for Samsung's BLE SDK com.samsung.android.sdk.bt.gatt.BluetoothGatt, the GATT profile
// proxy handed to a BluetoothProfile.ServiceListener.
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothProfile;

public interface BluetoothGatt extends BluetoothProfile {
	boolean registerApp(BluetoothGattCallback callback);

	void unregisterApp();

	boolean startScan();

	void stopScan();
}
