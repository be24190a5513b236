package com.renronor.m3d.android.appModel;

/**
 * Sizes shared by the mall's models.
 */
public class ModelConstants {
	/**
	 * Height between floors: the floor at index i (by level) lies at i * FLOOR_GAP.
	 */
	public static final float FLOOR_GAP = 100.0f;
}
