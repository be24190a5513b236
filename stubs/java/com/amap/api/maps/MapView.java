// Stand-in for the map SDK's com.amap.api.maps.MapView: a plain view holding an AMap. It draws
// the markers' icons over a plain ground (no tiles) and turns a tap into a marker or map click.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {
	private final AMap mMap = new AMap(this);

	public MapView(Context context) {
		super(context);
		setBackgroundColor(0xFFEDEAE2);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFEDEAE2);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public AMap getMap() {
		return mMap;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Projection projection = mMap.getProjection();
		for (Marker marker : mMap.getMapScreenMarkers()) {
			marker.getDrawable(getContext(), projection.toScreenLocation(marker.getPosition())).draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mMap.onTap((int) event.getX(), (int) event.getY());
		}
		return true;
	}
}
