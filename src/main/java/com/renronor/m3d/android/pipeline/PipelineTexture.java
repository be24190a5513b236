/*
 * Samples u_texture0 at the interpolated texcoord and scales the texel's own alpha by u_alpha.
 */
package com.renronor.m3d.android.pipeline;

/**
 * Textured triangles. Nearly transparent texels are discarded, so they hide nothing behind them
 * in the depth buffer.
 */
public class PipelineTexture extends Pipeline {
	/**
	 * Package-visible so the billboard and screen-quad pipelines reuse it. A texel with alpha 0.05
	 * is discarded; one with alpha 0.5 is drawn at 0.5 * u_alpha.
	 */
	static final String FRAGMENT_TEXTURE = "precision mediump float;\n"
		+ "uniform sampler2D u_texture0;\n"
		+ "uniform float u_alpha;\n"
		+ "varying vec2 v_texcoord;\n"
		+ "void main() {\n"
		+ "  vec4 color = texture2D(u_texture0, v_texcoord);\n"
		+ "  if (color.a < 0.1) discard;\n"
		+ "  gl_FragColor = vec4(color.rgb, color.a * u_alpha);\n"
		+ "}\n";

	public PipelineTexture() {
		super("uniform mat4 u_mvp;\n"
			+ "attribute vec3 a_position0;\n"
			+ "attribute vec2 a_texcoord0;\n"
			+ "varying vec2 v_texcoord;\n"
			+ "void main() {\n"
			+ "  v_texcoord = a_texcoord0;\n"
			+ "  gl_Position = u_mvp * vec4(a_position0, 1.0);\n"
			+ "}\n",
			FRAGMENT_TEXTURE);
	}
}
