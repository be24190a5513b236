/*
 * Each vertex's RGB is interpolated across the triangle, and one u_alpha applies to all fragments.
 * A pick colour therefore reads back unchanged only where all three vertices of a triangle share
 * it.
 */
package com.renronor.m3d.android.pipeline;

/**
 * Triangles coloured per vertex (a_color), with one alpha.
 */
public class PipelineColorBuffer extends Pipeline {
	public PipelineColorBuffer() {
		super("uniform mat4 u_mvp;\n"
			+ "attribute vec3 a_position0;\n"
			+ "attribute vec3 a_color;\n"
			+ "varying vec3 v_color;\n"
			+ "void main() {\n"
			+ "  v_color = a_color;\n"
			+ "  gl_Position = u_mvp * vec4(a_position0, 1.0);\n"
			+ "}\n",
			"precision mediump float;\n"
			+ "uniform float u_alpha;\n"
			+ "varying vec3 v_color;\n"
			+ "void main() {\n"
			+ "  gl_FragColor = vec4(v_color, u_alpha);\n"
			+ "}\n");
	}
}
