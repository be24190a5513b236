/*
 * Reuses PipelineColor's shaders unchanged and only sets a line width of 2 pixels once per flush.
 */
package com.renronor.m3d.android.pipeline;

import android.opengl.GLES20;

/**
 * Lines in one colour; the meshes give the line primitive type.
 */
public class PipelineLine extends PipelineColor {
	@Override
	protected void setUniforms() {
		GLES20.glLineWidth(2.0f);
	}
}
