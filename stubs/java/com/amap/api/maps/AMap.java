// Stand-in for the map SDK's com.amap.api.maps.AMap: keeps the camera, the markers and the
// listeners of a MapView. Camera changes reach the listener on the main thread after each move,
// as with the SDK; an animation ends on the main thread's next turn.
package com.amap.api.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {
	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Marker> mMarkers = new CopyOnWriteArrayList<Marker>();
	private final UiSettings mUiSettings = new UiSettings();
	private volatile CameraPosition mCamera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
	private OnCameraChangeListener mCameraChangeListener;
	private OnMapClickListener mMapClickListener;
	private OnMarkerClickListener mMarkerClickListener;
	private Runnable mAnimation;
	private CancelableCallback mAnimationCallback;

	AMap(MapView view) {
		mView = view;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
	}

	/** The stand-in draws no location dot; the app locates through LocationManagerProxy. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	/** The stand-in shows no info windows. */
	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mCameraChangeListener = listener;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public void moveCamera(CameraUpdate update) {
		final CameraPosition pos = update.position;
		mCamera = pos;
		mHandler.post(new Runnable() {
			public void run() {
				cameraChanged(pos);
			}
		});
	}

	/** A running animation is cancelled first; this one ends on the main thread's next turn. */
	public void animateCamera(final CameraUpdate update, final CancelableCallback callback) {
		stopAnimation();
		mAnimationCallback = callback;
		mAnimation = new Runnable() {
			public void run() {
				mAnimation = null;
				mAnimationCallback = null;
				mCamera = update.position;
				cameraChanged(update.position);
				if (callback != null) {
					callback.onFinish();
				}
			}
		};
		mHandler.post(mAnimation);
	}

	/** The camera stays where it is and the animation's callback gets onCancel. */
	public void stopAnimation() {
		CancelableCallback callback = mAnimationCallback;
		if (mAnimation != null) {
			mHandler.removeCallbacks(mAnimation);
			mAnimation = null;
			mAnimationCallback = null;
			if (callback != null) {
				callback.onCancel();
			}
		}
	}

	private void cameraChanged(CameraPosition pos) {
		mView.postInvalidate();
		if (mCameraChangeListener != null) {
			mCameraChangeListener.onCameraChange(pos);
			mCameraChangeListener.onCameraChangeFinish(pos);
		}
	}

	/** A view not laid out yet (0x0) is taken as filling the screen. */
	public Projection getProjection() {
		DisplayMetrics dm = mView.getResources().getDisplayMetrics();
		int w = mView.getWidth(), h = mView.getHeight();
		if (w == 0 || h == 0) {
			w = dm.widthPixels;
			h = dm.heightPixels;
		}
		return new Projection(mCamera, w, h, dm.density);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, mMarkers, mView);
		mMarkers.add(marker);
		mView.postInvalidate();
		return marker;
	}

	/** The markers inside the visible region. */
	public List<Marker> getMapScreenMarkers() {
		List<Marker> shown = new ArrayList<Marker>();
		for (Marker marker : mMarkers) {
			if (getProjection().getVisibleRegion().latLngBounds.contains(marker.getPosition())) {
				shown.add(marker);
			}
		}
		return shown;
	}

	/** A tap on a marker's icon goes to the marker click listener, any other to the map click listener. */
	void onTap(int x, int y) {
		Projection projection = getProjection();
		List<Marker> shown = getMapScreenMarkers();
		for (int i = shown.size() - 1; i >= 0; i--) { // the last drawn lies on top
			Marker marker = shown.get(i);
			if (marker.getDrawable(mView.getContext(), projection.toScreenLocation(marker.getPosition())).getBounds().contains(x, y)) {
				if (mMarkerClickListener != null) {
					mMarkerClickListener.onMarkerClick(marker);
				}
				return;
			}
		}
		if (mMapClickListener != null) {
			mMapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
		}
	}
}
