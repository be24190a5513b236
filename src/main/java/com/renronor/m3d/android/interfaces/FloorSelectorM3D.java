/*
 * Contract for setting and reading the currently selected floor by index.
 */
package com.renronor.m3d.android.interfaces;

public interface FloorSelectorM3D {
	
	public void setFloorIndex(int floorIndex);
	
	public int getCurrentFloorIndex();
}
