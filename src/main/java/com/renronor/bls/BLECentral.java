/*
 * Contract for a Bluetooth LE central that scans for peripherals by service UUID and stops on
 * request, while its listener receives discovered devices with RSSI and scan record, plus state
 * changes.
 */
package com.renronor.bls;

import android.bluetooth.BluetoothDevice;

import com.renronor.bls.BLSManager.BLSManagerState;

import java.util.UUID;

public interface BLECentral {
	public interface BLECentralListener {
		public void didDiscoverDevice(BluetoothDevice device, int rssi,
				byte[] scanRecord);

		public void didUpdateState(BLSManagerState central);
	}

	public BLSManagerState getState();

	public void release();

	public boolean scanForPeripheralsWithServices(UUID[] serviceUUIDs);

	public void stopScan();
}
