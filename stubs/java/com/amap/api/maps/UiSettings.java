// Stand-in for the map SDK's com.amap.api.maps.UiSettings. The stand-in map draws no logo, zoom
// controls or location button, so the settings are only taken.
package com.amap.api.maps;

public class UiSettings {
	public void setLogoPosition(int position) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
