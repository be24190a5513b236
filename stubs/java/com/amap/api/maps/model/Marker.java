// Stand-in for the map SDK's com.amap.api.maps.model.Marker: an icon at a position on a MapView.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.List;

public class Marker {
	private final MarkerOptions mOptions;
	private final List<Marker> mOwner;
	private final View mMapView;
	private Object mObject;

	/** Made by AMap.addMarker; owner is the map's marker list, mapView is redrawn on changes. */
	public Marker(MarkerOptions options, List<Marker> owner, View mapView) {
		mOptions = options;
		mOwner = owner;
		mMapView = mapView;
	}

	public Object getObject() {
		return mObject;
	}

	public void setObject(Object object) {
		mObject = object;
	}

	public void setIcon(BitmapDescriptor icon) {
		mOptions.icon = icon;
		mMapView.postInvalidate();
	}

	public LatLng getPosition() {
		return mOptions.position;
	}

	public void remove() {
		mOwner.remove(this);
		mMapView.postInvalidate();
	}

	/** The icon placed with its anchor on the screen point at; the map draws and hit-tests it. */
	public Drawable getDrawable(Context context, Point at) {
		Drawable d = context.getDrawable(mOptions.icon.resId);
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		int left = at.x - Math.round(w * mOptions.anchorU), top = at.y - Math.round(h * mOptions.anchorV);
		d.setBounds(left, top, left + w, top + h);
		return d;
	}
}
