// Stand-in for the map SDK's com.amap.api.maps.model.MyLocationStyle. The stand-in map draws no
// location dot, so the style is only taken.
package com.amap.api.maps.model;

public class MyLocationStyle {
	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		return this;
	}
}
