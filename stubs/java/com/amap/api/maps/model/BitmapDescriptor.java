// Stand-in for the map SDK's com.amap.api.maps.model.BitmapDescriptor: an icon, here a drawable resource.
package com.amap.api.maps.model;

public class BitmapDescriptor {
	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
