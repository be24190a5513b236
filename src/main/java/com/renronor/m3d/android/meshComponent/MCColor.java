/*
 * Uploads a three-float array as one vec3 to the colour uniform each time the mesh is drawn.
 */
package com.renronor.m3d.android.meshComponent;

import android.opengl.GLES20;

/**
 * Sets the colour uniform (r, g, b from 0 to 1), e.g. a model's pick colour.
 */
public class MCColor implements MeshComponent {
	private float[] color;

	public MCColor(float[] color) {
		// The array is kept by reference, so changes to it show on the next set().
		this.color = color;
	}
	@Override
	public void set() {
		GLES20.glUniform3fv(Location.COLOR_ULOCATION, 1, color, 0);
	}
}
