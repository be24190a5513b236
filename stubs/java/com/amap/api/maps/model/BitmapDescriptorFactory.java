// Stand-in for the map SDK's com.amap.api.maps.model.BitmapDescriptorFactory.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
