/*
 * Runs three kinds of timed location jobs for the singleton manager: a Bluetooth LE scan that
 * groups RSSI readings by serial number, an Android LocationManager run over the GPS and network
 * providers, and an AMap run. Each start method takes a listener and a duration in seconds,
 * reports through that listener, and schedules its own stop on a shared two-thread scheduler.
 * Outdoor runs can also end at a fix, and release() stops everything. BLE state is guarded by
 * sCriSecB, while the GPS and AMap runs share sCriSecO, mIsOutdoorLocating and
 * mOutdoorLocatingHandler, so only one outdoor run can be active at a time. When a timer ends a
 * run, the listener callbacks arrive on a scheduler thread.
 */
package com.renronor.bls.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.renronor.bls.BLECentral;
import com.renronor.bls.BLSManager;
import com.renronor.model.RSSIRecord;
import com.renronor.util.SNGenerator;
import com.renronor.util.Util;
import com.renronor.util.algorithm.LocatorManager;
import com.renronor.util.android.LogHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * BLSManager 继承Interface类
 * 
 * @class BLSManagerImpl
 * @extends BLSManager
 * 
 */

public class BLSManagerImpl extends BLSManager implements BLECentral.BLECentralListener {
	private static final String LOG_TAG = "[BLS]";
	// Local private attributes
	private static ScheduledExecutorService mBlsScheduler = Executors.newScheduledThreadPool(2);
	/**
	 * Durations in seconds, used when a start method gets a time of zero or less; they are
	 * multiplied by 1000 for the scheduler.
	 */
	private static final long DEFAULT_BLE_SCAN_SECONDS = 1;
	private static final long DEFAULT_GPS_SCAN_SECONDS = 30;
	private static final long DEFAULT_AMAP_SCAN_SECONDS = 30;
	/**
	 * Used for log text and for the diagnostics written when a start is refused.
	 */
	private static final SimpleDateFormat mDateFormater = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");

	/**
	 * Volatile because didDiscoverDevice reads it without taking sCriSecB.
	 */
	private volatile boolean mIsBLELocating;
	/**
	 * Set for either outdoor run; both outdoor start methods refuse a new run while it is true.
	 */
	private volatile boolean mIsOutdoorLocating; // AMap or GPS
	/** Whether the outdoor run is the AMap one, so each stop ends only its own run. */
	private boolean mIsAMapLocating;

	// Local private attributes
	private BLSListener<List<RSSIRecord>> mBLSListenerBLE;
	private BLSListener<Location> mBLSListenerAndroidLoc;
	private BLSListener<AMapLocation> mBLSListenerAMap;

	/**
	 * Replaced with a fresh table at each BLE start, so readings never carry over between runs;
	 * keys are serial numbers derived from device names.
	 */
	private volatile Hashtable<Long, List<RSSIRecord>> mRSSILocs;
	/**
	 * Timer of the current outdoor run; GPS and AMap share it because only one outdoor run can be
	 * active.
	 */
	private ScheduledFuture mOutdoorLocatingHandler;
	private ScheduledFuture mBLELocatingHandler;

	/**
	 * Only read by the warning logged when a start is refused because a scan is still running.
	 */
	private Date mLastBLEStartTime = null;
	private Date mLastBLEStopTime = null;
	// Local Attributes
	// BLE
	private BLECentral mBleCentral;
	/**
	 * Starts as Unsupported, so BLE starts fail until didUpdateState reports another state;
	 * checkBluetoothPower also rewrites it.
	 */
	private BLSManagerState mBLECentralState;
	private static final int MIN_BLE_DEVICE_COUNT = 10;

	// GPS
	private LocationListener mAndroidLocGPSListener;
	private LocationListener mAndroidLocNetworkListener;
	private LocationManager mAndroidLocManager;

	/**
	 * LocationManager takes milliseconds and metres, giving updates at most every second and after
	 * 10 m of movement; the network provider uses the same values.
	 */
	private static final long GPS_SCAN_MIN_TIME = 1000;
	private static final float GPS_SCAN_MIN_DISTANCE = 10;
	private static final long AMAP_SCAN_MIN_TIME = 1000;
	private static final float AMAP_SCAN_MIN_DISTANCE = 10;
	
	/**
	 * Run lengths in seconds from the last accepted start of each kind.
	 */
	private long mAMapScanSeconds;
	private long mGPSScanSeconds;
	private long mBLEScanSeconds;
	
	/**
	 * Refreshed by checkGPS and checkNetwork on each GPS start and cleared as updates are removed;
	 * stopAndroidLocLocating removes only the listeners whose flag is set.
	 */
	private boolean mIsAndroidLocGPSOn;
	private boolean mIsAndroidLocNetworkOn;
	
	/**
	 * Static locks, shared by every instance: B guards BLE state, O guards both outdoor runs.
	 */
	private static final Object sCriSecB = new Object();
	private static final Object sCriSecO = new Object();

	// AMap
	private LocationManagerProxy mAMapLocManager;
	private AMapLocationListener mAMapLocListener;

	private BLSManagerImpl() {
	}

	// Constructor
	public BLSManagerImpl(Context context) {
		// AMap Manager init
		setupAMapLocatingManager(context);
		// GPS 事件监听初始化
		setupAndroidLocatingManager(context);
		// BLE Manager init, and BLE central device initialize
		mBLECentralState = BLSManagerState.BLECentralStateUnsupported;
		// API levels above 17 use JellyBeanCentral, and on API 17 only the listed models get a
		// vendor central; on any other version or model mBleCentral stays null.
		if (Build.VERSION.SDK_INT > 17) {
			// API 18 & over
			mBleCentral = new JellyBeanCentral(context, this);
		} else if (Build.VERSION.SDK_INT == 17) {
			// API 17 Different vendors
			if (Build.MODEL.equals("HUAWEI P6 S-U06")
					|| Build.MODEL.equals("IdeaTab S6000-F")) {
				// Huawei
				mBleCentral = new HuaweiCentral(context, this);
			} else if (Build.MODEL.equals("GT-I9500")) {
				// SumamgS4
				mBleCentral = new SamsungCentral(context, this);
			}
		}
		mOutdoorLocatingHandler = null;
		mBLELocatingHandler = null;
	}

	// Local private methods
	private void cancelScheduledTask(ScheduledFuture<?> scheduler) {
		// A null or finished task is ignored; cancel(true) may interrupt a task that is running,
		// and only a failed cancel is logged.
		if (scheduler != null && !scheduler.isDone() && !scheduler.cancel(true)) {
			LogHelper.e(LOG_TAG, String.format("Task (%s) cancellation failed!",
					scheduler.toString()));
		}
	}

	// AMap Init
	private void setupAMapLocatingManager(Context context) {
		mAMapLocManager = LocationManagerProxy.getInstance(context);
		// 利用监听器获取定位信息
		mAMapLocListener = new AMapLocationListener() {

			@Override
			public void onLocationChanged(AMapLocation location) {

				// Reports the fix and then ends the AMap run, so the first update closes it before
				// the timer does.
				mBLSListenerAMap.didLocate(location);
				stopAMapLocating();
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onLocationChanged(Location location){
				
			}
		};
	}

	// GPS Init
	private void setupAndroidLocatingManager(Context context) {

		mAndroidLocManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		mAndroidLocGPSListener = new AndroidLocListener() {

			@Override
			public void onLocationChanged(Location location) {
				// A GPS fix ends the run even when network updates are also on.
				mBLSListenerAndroidLoc.didLocate(location);
				stopAndroidLocLocating();
			}
		};
		mAndroidLocNetworkListener = new AndroidLocListener() {
			@Override
			public void onLocationChanged(Location location) {
				mBLSListenerAndroidLoc.didLocate(location);
				// While GPS is on, network fixes are reported but the run continues until a GPS
				// fix or the timer.
				if(!mIsAndroidLocGPSOn) {
					
					stopAndroidLocLocating();
				}
			}
		};
	}

	/**
	 * Empty provider callbacks, so the two listeners only need to supply onLocationChanged.
	 */
	private abstract class AndroidLocListener implements LocationListener {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}

	// BLECentral 事件监听回调
	@Override
	public void didDiscoverDevice(BluetoothDevice device, int rssi,
			byte[] scanRecord) {
		// Readings that arrive outside a run are dropped.
		if (mIsBLELocating) {
			Date current = new Date();
			// Find the peripheral
			if (device != null) {
				// Add to found devices, using SN mapping device name
				RSSIRecord record = new RSSIRecord();
				// Devices with the same encoded name share one serial number and so one list.
				long sn = SNGenerator.StringToSn(SNGenerator.encode(device
						.getName()));
				record.setSn(sn);
				record.setRssi(rssi);
				record.setDate(current);
				// Every reading starts with weight 1.0; for example, two sightings of one device
				// leave a two-record list under its serial number.
				record.setFactor(1.0);
				if (mRSSILocs.containsKey(sn)) {
					List<RSSIRecord> records = mRSSILocs.get(sn);
					records.add(record);
				} else {
					List<RSSIRecord> records = new ArrayList<RSSIRecord>();
					records.add(record);
					mRSSILocs.put(sn, records);
				}
			}
		}
	}

	@Override
	public void didUpdateState(BLSManagerState state) {
		// Only stores the state; it is checked at the next startBLELocating.
		mBLECentralState = state;
	}

	@Override
	public boolean startBLELocating(BLSManager.BLSListener<List<RSSIRecord>> listener,
			long time) {
		// On a failed state check the new listener gets didError and then didFinishLocate. If a
		// scan is already running, the call returns false with no callbacks and restores the old
		// listener. True means a scan began, and its results arrive when the timer stops it.
		synchronized (sCriSecB) {
			// The listener is stored before the checks because they report errors through it. A
			// scan still running gets its own listener back below.
			BLSManager.BLSListener<List<RSSIRecord>> running = mBLSListenerBLE;
			mBLSListenerBLE = listener;
			// pre check 1 -> BLE created state, BLE and Power
			if (!checkBLECentralState()) {
				mBLSListenerBLE.didFinishLocate();
				return false;
			} 
			// pre check 2 -> BLE is locationg
			if (mIsBLELocating) {
				String lastStartTimeStr = (mLastBLEStartTime == null) ? "null"
						: mDateFormater.format(mLastBLEStartTime);
				String lastStopTimeStr = (mLastBLEStopTime == null) ? "null"
						: mDateFormater.format(mLastBLEStopTime);
				String currentTimeStr = mDateFormater.format(new Date());
				LogHelper.w(LOG_TAG,
						"Failed to start BLE locating because of non-stop");
				LogHelper.w(LOG_TAG, String.format("lastStart: %s",
						lastStartTimeStr));
				LogHelper.w(LOG_TAG,
						String.format("lastStop : %s", lastStopTimeStr));
				LogHelper.w(LOG_TAG, String.format("current  : %s",
						currentTimeStr));
				mBLSListenerBLE = running;
				return false;
			}

			// For example, time 0 gives the 1-second default, and time 5 gives a 5-second scan.
			mBLEScanSeconds = (time <=0) ? DEFAULT_BLE_SCAN_SECONDS : time;
					
			// Start BLE scanner
			doBLELocating();
			return true;
		}
	}

	// Check BLE - created state, BLE and Power
	private boolean checkBLECentralState() {
		// Unknown, Unsupported and Unauthorized fail at once with an error, while the powered and
		// resetting states defer to the adapter's power flag. Any other value, such as the GPS or
		// AMap states, returns false with no error.
		boolean checkVal = false;
		switch (mBLECentralState) {
		case BLECentralStateUnknown:
		case BLECentralStateUnsupported:
		case BLECentralStateUnauthorized:
			// Error
			mBLSListenerBLE.didError(new BLSManager.BLSException(mBLECentralState));
			checkVal = false;
			break;
		case BLECentralStatePoweredOff:
		case BLECentralStateResetting:
		case BLECentralStatePoweredOn:
			// Do further step
			checkVal = checkBluetoothPower();
			break;
		}
		return checkVal;
	}

	// Check Bluetooth Power
	private boolean checkBluetoothPower() {
		// Rewrites mBLECentralState from the adapter, so a central last reported as PoweredOff is
		// accepted once the adapter is enabled, and PoweredOn fails as PoweredOff if the adapter
		// is off.
		BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
		boolean isOn = defaultAdapter.isEnabled();
		if (!isOn) {
			mBLECentralState = BLSManagerState.BLECentralStatePoweredOff;
			mBLSListenerBLE.didError(new BLSManager.BLSException(mBLECentralState));
			return false;
		} else {
			// Do further step
			mBLECentralState = BLSManagerState.BLECentralStatePoweredOn;
			return true;
		}

	}

	// Do BLE scanning
	private void doBLELocating() {

		// Called from startBLELocating with sCriSecB held.
		mRSSILocs = new Hashtable<Long, List<RSSIRecord>>();

		mLastBLEStartTime = new Date();
		String timestr = mDateFormater.format(mLastBLEStartTime);
		LogHelper.i(LOG_TAG, String.format("StartScan: %s", timestr));
		// Set before the scan starts so that discoveries reported straight away are kept.
		mIsBLELocating = true;
		// The scan is limited to this one service UUID.
		UUID serviceUUID = UUID.fromString("0000abcd-0000-1000-8000-00805f9b34fb");
		mBleCentral.scanForPeripheralsWithServices(new UUID[] { serviceUUID });

		// Automatic stop scanning
		try {
			// If the scheduler rejects the task, no timer exists and only release() ends the scan.
			mBLELocatingHandler = mBlsScheduler.schedule(new Runnable() {

				@Override
				public void run() {
					stopBLELocating();
				}
			}, mBLEScanSeconds * 1000, TimeUnit.MILLISECONDS);
		} catch (RejectedExecutionException ree) {
			ree.printStackTrace();
		}
	}

	// Stop BLE scanning
	private void stopBLELocating() {
		// Runs on a scheduler thread when the timer fires, or from release(); the flag makes a
		// second call do nothing.
		synchronized (sCriSecB) {
			if (mIsBLELocating) {
				mBleCentral.stopScan();
				String timestr = mDateFormater.format(new Date());
				LogHelper.w(LOG_TAG, String.format("Will StopScan: %s", timestr));

				// Inner process
				List<RSSIRecord> outList = LocatorManager.filtRSSIs(mRSSILocs);
				if (mBLSListenerBLE != null) {
					// The list filtered by LocatorManager.filtRSSIs is delivered once, followed by
					// didFinishLocate.
					mBLSListenerBLE.didLocate(outList);
					mBLSListenerBLE.didFinishLocate();
				} 
				// Clears the timer handle whether this call came from the timer or from release().
				cancelScheduledTask(mBLELocatingHandler);
				mBLELocatingHandler = null;
				mIsBLELocating = false;
				mLastBLEStopTime = new Date();
				timestr = mDateFormater.format(mLastBLEStopTime);
				LogHelper.i(LOG_TAG, String.format("StopScan: %s", timestr));
			}
		}
	}

	@Override
	public boolean startGPSLocating(BLSManager.BLSListener<Location> listener, long time) {
		
		// checkGPS and checkNetwork each send GPSProviderPowerOff to the new listener when their
		// provider is off. With only the network provider on, the caller gets one error and the
		// run still starts; with both off, it gets two errors and false.
		boolean bLocatingStarted = false;
		synchronized (sCriSecO) {

			BLSManager.BLSListener<Location> running = mBLSListenerAndroidLoc;
			mBLSListenerAndroidLoc = listener;
			
			// if the locating process is started
			checkGPS();
			checkNetwork();
			// Also refused while an AMap run holds mIsOutdoorLocating.
			if ((mIsAndroidLocGPSOn || mIsAndroidLocNetworkOn) && !mIsOutdoorLocating) {
				mIsOutdoorLocating = true;
				mGPSScanSeconds = time <=0 ? DEFAULT_GPS_SCAN_SECONDS : time;
				// Start Android GPS Locating
				doAndroidLocLocating();
				bLocatingStarted = true;
			}
			if (!bLocatingStarted) {
				// A refused start still ends with didFinishLocate on the caller's listener.
				mBLSListenerAndroidLoc.didFinishLocate();
				// A run in progress keeps its own listener.
				mBLSListenerAndroidLoc = running;
			}
			return bLocatingStarted;
		}
	}

	// Start GPS locating
	private void doAndroidLocLocating() {
	
		// Called with sCriSecO held. The last known fix is reported first, with GPS preferred and
		// network as fallback; if neither provider has one, the listener gets null.
		Location outLoc = null;
		if(mIsAndroidLocGPSOn) {
			outLoc = mAndroidLocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if(outLoc == null && mIsAndroidLocNetworkOn) {
			outLoc = mAndroidLocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		mBLSListenerAndroidLoc.didLocate(outLoc);
		// Updates are requested only for providers found enabled, which matches what
		// stopAndroidLocLocating removes.
		if(mIsAndroidLocGPSOn) {
			mAndroidLocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					GPS_SCAN_MIN_TIME, GPS_SCAN_MIN_DISTANCE, mAndroidLocGPSListener);
		}
		if(mIsAndroidLocNetworkOn) {
			mAndroidLocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					GPS_SCAN_MIN_TIME, GPS_SCAN_MIN_DISTANCE, mAndroidLocNetworkListener);
		}
		
		try {
			// Ends the run after mGPSScanSeconds, 30 s by default, if no fix stopped it first.
			mOutdoorLocatingHandler = mBlsScheduler.schedule(new Runnable() {

				@Override
				public void run() {
					stopAndroidLocLocating();
				}
			}, mGPSScanSeconds * 1000, TimeUnit.MILLISECONDS);
		} catch (RejectedExecutionException e) {
			LogHelper.e(LOG_TAG, Util.getStackTrackString(e));
		}
	}

	// Check GPS Power
	private boolean checkGPS() {
		mIsAndroidLocGPSOn = mAndroidLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!mIsAndroidLocGPSOn) {
			mBLSListenerAndroidLoc.didError(new BLSManager.BLSException(
					BLSManagerState.GPSProviderPowerOff));
		} 
		return mIsAndroidLocGPSOn;
	}

	// Check Network Power
	private boolean checkNetwork() {
		mIsAndroidLocNetworkOn = mAndroidLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// A disabled network provider is reported with the same GPSProviderPowerOff code, since
		// BLSManagerState has no separate network value.
		if (!mIsAndroidLocNetworkOn) {
			mBLSListenerAndroidLoc.didError(new BLSManager.BLSException(
					BLSManagerState.GPSProviderPowerOff));
		} 
		return mIsAndroidLocNetworkOn;
	}

	// Stop GPS locating
	private void stopAndroidLocLocating() {
		
		synchronized (sCriSecO) {

			
			// The timer, a fix and release() can all call this; only the first call while a GPS
			// run is on does the work.
			if (mIsOutdoorLocating && !mIsAMapLocating) {
				// Anyway , if the locating is doing, stop it.
				if(mIsAndroidLocGPSOn) {
					// The flags are cleared here, so a later stop call finds nothing to remove.
					mAndroidLocManager.removeUpdates(mAndroidLocGPSListener);
					mIsAndroidLocGPSOn = false;
				}
				if(mIsAndroidLocNetworkOn) {
					mAndroidLocManager.removeUpdates(mAndroidLocNetworkListener);
					mIsAndroidLocNetworkOn = false;
				}
				if (mBLSListenerAndroidLoc != null) {

					mBLSListenerAndroidLoc.didFinishLocate();
				}
			
				cancelScheduledTask(mOutdoorLocatingHandler);
				mOutdoorLocatingHandler = null;
				mIsOutdoorLocating = false;
			}
		}
	}

	// Start AMap locating
	@Override
	public boolean startAMapLocating(BLSListener<AMapLocation> listener, long time) {
		// checkAMapServices reports AMapProiverPowerOff when the provider is off; the run starts
		// only if the provider is on and no outdoor run, GPS or AMap, is active.
		boolean bLocatingStarted = false;
		
		synchronized(sCriSecO) {
			BLSListener<AMapLocation> running = mBLSListenerAMap;
			mBLSListenerAMap = listener;
			if(checkAMapServices() && !mIsOutdoorLocating) {
				mIsOutdoorLocating = true;
				// Tells the two stop methods which outdoor run is live, so the GPS stop cannot end
				// an AMap run and the AMap stop cannot end a GPS run.
				mIsAMapLocating = true;
				// if the locating process is started
				mAMapScanSeconds = time <=0 ? DEFAULT_AMAP_SCAN_SECONDS : time;
				// Start AMpa locating
				doAMapLocating();
				bLocatingStarted = true;
			}
			if(!bLocatingStarted) {
				mBLSListenerAMap.didFinishLocate();
				// A run in progress keeps its own listener.
				mBLSListenerAMap = running;
			}
			return bLocatingStarted;
		}
	}

	// Do Amap locating
	private void doAMapLocating() {
		// Called with sCriSecO held; the last known AMap location is reported before updates are
		// requested.
		AMapLocation aMapLocation =  mAMapLocManager.getLastKnownLocation("lbs");
		mBLSListenerAMap.didLocate(aMapLocation);
		mAMapLocManager.requestLocationUpdates("lbs",
				AMAP_SCAN_MIN_TIME, AMAP_SCAN_MIN_DISTANCE, mAMapLocListener);
		try {
			// Ends the run after mAMapScanSeconds, 30 s by default, unless the first update ended
			// it sooner.
			mOutdoorLocatingHandler = mBlsScheduler.schedule(new Runnable() {
				
				@Override
				public void run() {
					stopAMapLocating();
				}
			}, mAMapScanSeconds*1000, TimeUnit.MILLISECONDS);
		} catch (RejectedExecutionException e) {
			LogHelper.e(LOG_TAG, Util.getStackTrackString(e));
		}
	}

	// Check AMap services
	private boolean checkAMapServices() {
		boolean bAMapNetValid = mAMapLocManager.isProviderEnabled("lbs");
		if(!bAMapNetValid) {
			mBLSListenerAMap.didError(new BLSManager.BLSException(
					BLSManagerState.AMapProiverPowerOff));
		}
		return bAMapNetValid;
	}
	
	// Stop AMap Locating
	private void stopAMapLocating() {
		synchronized (sCriSecO) {
			// Both flags must be set, so a call during a GPS run, or a second call, does nothing.
			if (mIsOutdoorLocating && mIsAMapLocating) {
				mAMapLocManager.removeUpdates(mAMapLocListener);
				if (mBLSListenerAMap != null) {
					mBLSListenerAMap.didFinishLocate();
				}
				cancelScheduledTask(mOutdoorLocatingHandler);
				mOutdoorLocatingHandler = null;
				mIsOutdoorLocating = false;
				mIsAMapLocating = false;
			}
		}
	}

	// 释放BLSManager
	@Override
	public void release() {
		// Stop AMap Locating
		stopAMapLocating();
		// Stop Android Location Locating
		stopAndroidLocLocating();
		// Stop BLE
		stopBLELocating();
		// Cancel the outdoor locating timer
		cancelScheduledTask(mOutdoorLocatingHandler);
		// Each stop above acts only if its run is live, and it then reports didFinishLocate; these
		// cancels cover handles left set when a stop did nothing.
		mOutdoorLocatingHandler = null;
		// Cance the timer thread of BLECentral
		cancelScheduledTask(mBLELocatingHandler);
		mBLELocatingHandler = null;
		// The central is released and dropped; super.release() then clears the singleton, so the
		// next GetInstance builds a new manager.
		if (mBleCentral != null) {
			mBleCentral.release();
			mBleCentral = null;
		}
		super.release();
	}
}
