/*
 * Measures metres from the shared outdoor position to a mall with Location.distanceBetween, and
 * formats metres for display.
 */
package com.renronor.util.android;

import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.renronor.model.Mall;

/**
 * Outdoor distances.
 */
public class AUtil {

	/**
	 * Metres from ObsvrManager's outdoor position to the mall.
	 */
	public static float calculateDistance(Mall mall) {
		// Read from ObsvrManager, so setOutdoorPosition must have run first; a null position
		// throws here.
		LatLng position = ObsvrManager.getInstance().getOutdoorPosition();
		float[] results = new float[1];
		Location.distanceBetween(position.latitude, position.longitude, mall.getLat(), mall.getLng(), results);
		return results[0];
	}

	/**
	 * "850m" below a kilometre, "1.2km" from there on.
	 */
	public static String getDistanceString(float metres) {
		// Truncates below a kilometre and rounds to one decimal above: 999.9 gives "999m" and 1234
		// gives "1.2km".
		return metres < 1000 ? String.format("%dm", (int) metres) : String.format("%.1fkm", metres / 1000);
	}
}
