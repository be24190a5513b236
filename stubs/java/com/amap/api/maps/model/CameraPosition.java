// Stand-in for the map SDK's com.amap.api.maps.model.CameraPosition: target and zoom.
package com.amap.api.maps.model;

/**
 * Target and zoom only; the SDK class adds tilt and bearing.
 */
public class CameraPosition {
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static class Builder {
		private LatLng mTarget;
		private float mZoom;

		public Builder() {
		}

		public Builder(CameraPosition pos) {
			mTarget = pos.target;
			mZoom = pos.zoom;
		}

		public Builder target(LatLng target) {
			mTarget = target;
			return this;
		}

		public Builder zoom(float zoom) {
			mZoom = zoom;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(mTarget, mZoom);
		}
	}
}
