/*
 * Shares the billboard vertex shader but writes a flat pick colour. Texels with alpha under 0.5
 * are discarded, so transparent parts of a sprite cannot be picked.
 */
package com.renronor.m3d.android.pipeline;

/**
 * Billboards in their pick colour (u_color), only where their texture is opaque.
 */
public class PipelineBillboardPick extends PipelineBillboard {
	public PipelineBillboardPick() {
		super("precision mediump float;\n"
			+ "uniform sampler2D u_texture0;\n"
			+ "uniform vec3 u_color;\n"
			+ "varying vec2 v_texcoord;\n"
			+ "void main() {\n"
			+ "  if (texture2D(u_texture0, v_texcoord).a < 0.5) discard;\n"
			+ "  gl_FragColor = vec4(u_color, 1.0);\n"
			+ "}\n");
	}
}
