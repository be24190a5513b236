/*
 * Shared table of shader attribute and uniform slots read by the mesh components; the uniform
 * entries are mutable statics that must be filled before any component's set runs.
 */
package com.renronor.m3d.android.meshComponent;

public class Location {
	// fixed attribute locations
	public static final int[] POSITIONBUFFER_ALOCATIONS={0,1};
	public static final int[] TEXCOORDBUFFER_ALOCATIONS={3,4};
	public static final int COLORBUFFER_ALOCATION=2;
	
	// uniform locations, -1 until assigned
	public static int COLOR_ULOCATION=-1;
	public static int[] TEXTURE_ULOCATIONS={-1,-1};
	public static int MATRIXMVP_ULOCATION=-1;
	public static int ALPHA_ULOCATION=-1;
	public static int[] SINCOS_ULOCATIONS={-1,-1};
}
