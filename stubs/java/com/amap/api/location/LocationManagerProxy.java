// Stand-in for the location SDK's com.amap.api.location.LocationManagerProxy. It answers from
// Android's LocationManager: the SDK's own provider "lbs" is served by the GPS and network
// providers together, any other name by that Android provider. Fixes arrive on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private static final String[] LBS_PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final LocationManager mManager;
	private final Map<AMapLocationListener, LocationListener> mListeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	private static String[] providers(String provider) {
		return "lbs".equals(provider) ? LBS_PROVIDERS : new String[] { provider };
	}

	public boolean isProviderEnabled(String provider) {
		for (String p : providers(provider)) {
			if (mManager.isProviderEnabled(p)) {
				return true;
			}
		}
		return false;
	}

	/** The newest of the providers' last fixes, or null. */
	public AMapLocation getLastKnownLocation(String provider) {
		Location last = null;
		for (String p : providers(provider)) {
			Location l = mManager.getLastKnownLocation(p);
			if (l != null && (last == null || l.getTime() > last.getTime())) {
				last = l;
			}
		}
		return last == null ? null : new AMapLocation(last);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		};
		mListeners.put(listener, forward);
		for (String p : providers(provider)) {
			mManager.requestLocationUpdates(p, minTime, minDistance, forward, Looper.getMainLooper());
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = mListeners.remove(listener);
		if (forward != null) {
			mManager.removeUpdates(forward);
		}
	}
}
