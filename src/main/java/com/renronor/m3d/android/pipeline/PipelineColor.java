/*
 * Transforms only positions by u_mvp and reads no colour or texcoord attribute, so a mesh needs
 * just a position buffer. Every fragment gets the same colour and alpha.
 */
package com.renronor.m3d.android.pipeline;

/**
 * Triangles in one colour (u_color) and alpha.
 */
public class PipelineColor extends Pipeline {
	public PipelineColor() {
		super("uniform mat4 u_mvp;\n"
			+ "attribute vec3 a_position0;\n"
			+ "void main() {\n"
			+ "  gl_Position = u_mvp * vec4(a_position0, 1.0);\n"
			+ "}\n",
			"precision mediump float;\n"
			+ "uniform vec3 u_color;\n"
			+ "uniform float u_alpha;\n"
			+ "void main() {\n"
			+ "  gl_FragColor = vec4(u_color, u_alpha);\n"
			+ "}\n");
	}
}
