// Stand-in for the location SDK's com.amap.api.location.AMapLocation: a fix with the code of the
// city it lies in. A fix taken from Android's LocationManager has no city code (null).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private String mCityCode;

	public AMapLocation(Location location) {
		super(location);
	}

	public String getCityCode() {
		return mCityCode;
	}

	public void setCityCode(String cityCode) {
		mCityCode = cityCode;
	}
}
