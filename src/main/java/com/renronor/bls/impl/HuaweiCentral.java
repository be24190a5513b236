/*
 * Finds nearby Bluetooth devices through classic discovery and reports each one to the inherited
 * listener. The constructor registers a receiver for device-found broadcasts and sets the first
 * state from the default adapter. scanForPeripheralsWithServices and stopScan start and cancel
 * discovery. Each ACTION_FOUND broadcast reaches mReceiver, which forwards the device and its
 * signal strength. The receiver stays registered until release is called.
 */
package com.renronor.bls.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renronor.bls.BLECentral;
import com.renronor.bls.BLSManager;

import java.util.UUID;

/**
 * Bluetooth Central adapter in Huawei Android system. Uses classic Bluetooth
 * discovery to find devices.
 *
 */
public class HuaweiCentral extends AbstractBLECentral implements BLECentral {

    /**
     * Null when the device has no Bluetooth adapter; every adapter call below checks for that.
     */
    private BluetoothAdapter mBluetoothAdapter;

    private Context mContext;

    public HuaweiCentral(Context context, BLECentralListener listener) {
        mListener = listener;
        mContext = context;

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Registered before the adapter check, so it exists even in the unsupported state and
        // release must still be called to unregister it.
        mContext.registerReceiver(mReceiver, filter);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            // Only classic discovery is used here.

            if (mBluetoothAdapter.isEnabled()) {
                setState(BLSManager.BLSManagerState.BLECentralStatePoweredOn);
            } else {
                setState(BLSManager.BLSManagerState.BLECentralStatePoweredOff);
            }
        } else {
            setState(BLSManager.BLSManagerState.BLECentralStateUnsupported);
        }

    }

    @Override
    public boolean scanForPeripheralsWithServices(UUID[] services) {
        if (mBluetoothAdapter != null) {
            // The service UUIDs are not used: classic discovery reports every device in range, and
            // the result only says whether discovery could start.
            return mBluetoothAdapter.startDiscovery();
        }
        return false;
    }

    @Override
    public void stopScan() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (intent.getExtras() != null) {
                    short rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
                    mListener.didDiscoverDevice(device, rssi, null);
                }
            }
        }
    };

    @Override
    public void release() {
        mContext.unregisterReceiver(mReceiver);
    }


}
