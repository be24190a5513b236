package com.renronor.bls;

import android.content.Context;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.renronor.bls.impl.BLSManagerImpl;
import com.renronor.model.RSSIRecord;

import java.util.List;

/**
 * BLSManager Interface
 * 
 * @class BLSManager
 * 
 */
public abstract class BLSManager {
	private static BLSManager sInstance = null;

	// 获取实例
	public static final BLSManager GetInstance(Context context) {
		// The first caller's context builds the instance. Later calls return it and ignore their
		// context.
		if (sInstance == null) {
			sInstance = new BLSManagerImpl(context);
		}
		return sInstance;
	}

	public interface BLSListener<DataType> {
		public void didLocate(DataType type);

		public void didError(BLSException exception);

		public void didFinishLocate();
	}

	/**
	 * Carries the state that stopped a locating request. BLSManagerImpl hands it to didError and
	 * does not throw it.
	 */
	static public class BLSException extends Exception {
		private BLSManagerState mState;

		public BLSException(BLSManagerState state) {
			mState = state;
		}

		public BLSManagerState getState() {
			return mState;
		}

	}

	/**
	 * The BLE values follow the central's reported states. The last two only report disabled
	 * location providers.
	 */
	public enum BLSManagerState {
		// BLE 启动状态
		// A state that indicates unknown status
		BLECentralStateUnknown,
		// A state that indicates the connection with the system service was
		// momentarily lost.
		BLECentralStateResetting,
		// A state that indicates this device does not support Bluetooth
		// low energy.
		BLECentralStateUnsupported,
		// A state that indicates this application is not authorized to use
		// Bluetooth low energy.
		BLECentralStateUnauthorized,
		// A state that indicates Bluetooth is currently powered off.
		BLECentralStatePoweredOff,
		// A state that indicates Bluetooth is currently powered on and available to use.
		BLECentralStatePoweredOn,

		// GPS Provider 启动状态
		GPSProviderPowerOff,

		// AMap Provider 启动状态
		AMapProiverPowerOff
	}

	// 启动Bluelocating
	public abstract boolean startBLELocating(BLSListener<List<RSSIRecord>> listener, long time);

	// 启动GPSlocating
	public abstract boolean startGPSLocating(BLSListener<Location> listener, long time);

	// 启动A地图定位
	public abstract boolean startAMapLocating(BLSListener<AMapLocation> listener, long time);

	// 释放manager资源
	public void release() {
		// Only drops the singleton, so the next GetInstance builds a new impl. BLSManagerImpl
		// stops its work before calling this.
		sInstance = null;
	}
}
