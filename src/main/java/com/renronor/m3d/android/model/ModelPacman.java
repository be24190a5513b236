/*
 * Lets a model adjust its model matrix and heading angle.
 */
package com.renronor.m3d.android.model;

public interface ModelPacman {
	
	void transform(float[] matrixModel);
	float getHeadingAngle(float headingAngle);
	
}
