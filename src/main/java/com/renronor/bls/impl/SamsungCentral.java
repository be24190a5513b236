/*
 * Scans for Bluetooth Low Energy devices through the Samsung GATT SDK and forwards each scan
 * result to the inherited listener. The constructor asks for the GATT profile proxy, which arrives
 * later in mServiceListener. Scans can start only after onServiceConnected stores the proxy and
 * registers mCallback, so scanForPeripheralsWithServices returns false before then. State is set
 * from the default adapter at construction and again on connect and disconnect.
 */
package com.renronor.bls.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.renronor.bls.BLECentral;
import com.renronor.bls.BLSManager;
import com.samsung.android.sdk.bt.gatt.BluetoothGatt;
import com.samsung.android.sdk.bt.gatt.BluetoothGattAdapter;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCallback;

import java.util.UUID;

/**
 * Bluetooth Low Energy Central adapter in Samsung Android system, based on the
 * Samsung GATT SDK.
 *
 */
public class SamsungCentral extends AbstractBLECentral implements
		BLECentral {

	private BluetoothGatt mBluetoothGatt;

	public SamsungCentral(Context context, BLECentralListener listener) {
		mListener = listener;
		mState = BLSManager.BLSManagerState.BLECentralStateUnknown;

		boolean res = BluetoothGattAdapter.getProfileProxy(context,
				mServiceListener, BluetoothGattAdapter.GATT);
		// False means the proxy request failed, so the central is marked unsupported and
		// mBluetoothGatt stays null.
		if (!res) {
			setState(BLSManager.BLSManagerState.BLECentralStateUnsupported);
		} else {
			// This is only the initial state. onServiceConnected sets it again from the adapter.
			if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
				setState(BLSManager.BLSManagerState.BLECentralStatePoweredOn);
			} else {
				setState(BLSManager.BLSManagerState.BLECentralStatePoweredOff);
			}
		}
	}

	private BluetoothGattCallback mCallback = new BluetoothGattCallback() {

		@Override
		public void onAppRegistered(int status) {

		}

		public void onScanResult(BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// The raw advertisement record is passed on together with the device and its RSSI.
			mListener.didDiscoverDevice(device, rssi, scanRecord);
		}

	};

	@Override
	public boolean scanForPeripheralsWithServices(UUID[] services) {
		if (mBluetoothGatt != null) {
			// The service UUIDs are not passed on; the scan the SDK runs is unfiltered.
			return mBluetoothGatt.startScan();
		}

		return false;
	}

	@Override
	public void stopScan() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.stopScan();
		}
	}

	private BluetoothProfile.ServiceListener mServiceListener = new BluetoothProfile.ServiceListener() {
		@Override
		public void onServiceDisconnected(int profile) {
			mBluetoothGatt.stopScan();
			mBluetoothGatt.unregisterApp();

			// Cleared so that later scan and stop calls see no proxy and do nothing.
			mBluetoothGatt = null;

			setState(BLSManager.BLSManagerState.BLECentralStatePoweredOff);
		}

		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			if (profile == BluetoothGattAdapter.GATT) {
				mBluetoothGatt = (BluetoothGatt) proxy;
				mBluetoothGatt.registerApp(mCallback);

				setState(BluetoothAdapter.getDefaultAdapter().isEnabled() ? BLSManager.BLSManagerState.BLECentralStatePoweredOn
						: BLSManager.BLSManagerState.BLECentralStatePoweredOff);
			}
		}
	};

	@Override
	public void release() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.stopScan();
			mBluetoothGatt.unregisterApp();
		}

		BluetoothGattAdapter.closeProfileProxy(BluetoothGattAdapter.GATT,
				mBluetoothGatt);
	}

}
