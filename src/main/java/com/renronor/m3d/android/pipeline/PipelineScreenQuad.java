/*
 * Has no u_mvp, so positions go straight to gl_Position, and x and y from -1 to 1 span the
 * viewport. Shares the textured fragment stage.
 */
package com.renronor.m3d.android.pipeline;

/**
 * Textured triangles whose positions are already screen (clip) coordinates: no camera.
 */
public class PipelineScreenQuad extends Pipeline {
	public PipelineScreenQuad() {
		super("attribute vec3 a_position0;\n"
			+ "attribute vec2 a_texcoord0;\n"
			+ "varying vec2 v_texcoord;\n"
			+ "void main() {\n"
			+ "  v_texcoord = a_texcoord0;\n"
			+ "  gl_Position = vec4(a_position0, 1.0);\n"
			+ "}\n",
			PipelineTexture.FRAGMENT_TEXTURE);
	}
}
