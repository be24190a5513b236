/*
 * Operations an indoor screen offers: deferred switcher-image and location-popup updates, dialog
 * dismissal, and starting or cancelling location tracking.
 */
package com.renronor.m3d.android.interfaces;

public interface IndoorActivityM3D {
	public void setCameraSwitcherImageDeferred();
	
	public void setDimenSwitcherImageDeferred();
	
	public void showMyLocationPopupDeferred();
	
	public void dismissAllDialogs();
	
	public void startMyLocationTracking();
	
	public void cancelMyLocationTracking();
}
