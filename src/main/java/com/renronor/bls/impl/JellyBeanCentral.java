/*
 * Adapts the platform BluetoothAdapter to the BLECentral interface. The constructor records,
 * through the inherited setState, whether Bluetooth is missing, on or off.
 * scanForPeripheralsWithServices starts an LE scan whose results go straight to the inherited
 * mListener through one shared callback. stopScan and release stop that scan.
 */
package com.renronor.bls.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.renronor.bls.BLECentral;
import com.renronor.bls.BLSManager;

import java.util.UUID;

/**
 * Bluetooth Low Energy Central adapter on Android 4.3 (API 18) and over, using the platform's LE
 * scan of BluetoothAdapter.
 *
 */
public class JellyBeanCentral extends AbstractBLECentral implements BLECentral {

	/**
	 * Null when the device has no Bluetooth; every method checks it before use.
	 */
	private BluetoothAdapter mBluetoothAdapter;

	public JellyBeanCentral(Context context, BLECentralListener listener) {
		mListener = listener;

		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		// A missing BluetoothManager and a missing adapter are both treated as unsupported.
		mBluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			// The state is read only once, here, at construction.
			setState(BLSManager.BLSManagerState.BLECentralStateUnsupported);
		} else if (mBluetoothAdapter.isEnabled()) {
			setState(BLSManager.BLSManagerState.BLECentralStatePoweredOn);
		} else {
			setState(BLSManager.BLSManagerState.BLECentralStatePoweredOff);
		}
	}

	/**
	 * Field initialisers run before the constructor body, so the callback exists before any scan.
	 * stopLeScan must receive this same instance to stop the scan.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			mListener.didDiscoverDevice(device, rssi, scanRecord);
		}
	};

	@Override
	public boolean scanForPeripheralsWithServices(UUID[] services) {
		if (mBluetoothAdapter != null) {
			// Only devices advertising one of the services are reported.
			return mBluetoothAdapter.startLeScan(services, mLeScanCallback);
		}
		// Without an adapter no scan starts and the caller gets false.
		return false;
	}

	@Override
	public void stopScan() {
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	@Override
	public void release() {
		// Releasing only stops the scan; the adapter reference is kept.
		stopScan();
	}

}
