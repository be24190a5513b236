// Stand-in for the map SDK's com.amap.api.maps.Projection: Web Mercator with 256 dp tiles, the
// camera target at the centre of a width x height pixel view.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
	private final LatLng mTarget;
	private final int mWidth;
	private final int mHeight;
	/** Size of the whole world in pixels at the camera's zoom. */
	private final double mWorld;

	Projection(CameraPosition camera, int width, int height, float density) {
		mTarget = camera.target;
		mWidth = width;
		mHeight = height;
		mWorld = 256 * density * Math.pow(2, camera.zoom);
	}

	public Point toScreenLocation(LatLng p) {
		return new Point((int) Math.round(x(p.longitude) - x(mTarget.longitude) + mWidth / 2.0),
				(int) Math.round(y(p.latitude) - y(mTarget.latitude) + mHeight / 2.0));
	}

	public LatLng fromScreenLocation(Point p) {
		double x = x(mTarget.longitude) + p.x - mWidth / 2.0;
		double y = y(mTarget.latitude) + p.y - mHeight / 2.0;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / mWorld)))), x / mWorld * 360 - 180);
	}

	public VisibleRegion getVisibleRegion() {
		return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, mHeight)), fromScreenLocation(new Point(mWidth, 0))));
	}

	private double x(double longitude) {
		return (longitude + 180) / 360 * mWorld;
	}

	private double y(double latitude) {
		double s = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * mWorld;
	}
}
