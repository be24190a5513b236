/*
 * Compiles and links one shader pair into a program, caches its uniform locations, and collects
 * meshes until flush draws them. flush copies those locations into the shared static fields of
 * Location before anything draws. Another pipeline's flush overwrites them, so they hold for this
 * pipeline only while its own flush runs.
 */
package com.renronor.m3d.android.pipeline;

import android.opengl.GLES20;

import com.renronor.m3d.android.mesh.Mesh;
import com.renronor.m3d.android.meshComponent.Location;
import com.renronor.m3d.android.meshComponent.MCSinCos;
import com.renronor.util.android.LogHelper;

import java.util.ArrayList;

/**
 * A shader program and the meshes queued for it in this frame. Built on the GL thread, since it
 * compiles and links its shaders there. Attributes are bound to the fixed slots of Location:
 * a_position0/1, a_color, a_texcoord0/1. Uniforms a program lacks get location -1, which GL
 * ignores.
 */
public class Pipeline {
	private static final String[] ATTRIBUTES = { "a_position0", "a_position1", "a_color", "a_texcoord0", "a_texcoord1" };
	/**
	 * Parallel to ATTRIBUTES: each name is bound to the slot at the same index, so both arrays
	 * must keep the same order and length.
	 */
	private static final int[] ATTRIBUTE_LOCATIONS = { Location.POSITIONBUFFER_ALOCATIONS[0], Location.POSITIONBUFFER_ALOCATIONS[1],
		Location.COLORBUFFER_ALOCATION, Location.TEXCOORDBUFFER_ALOCATIONS[0], Location.TEXCOORDBUFFER_ALOCATIONS[1] };

	private final int program;
	private final int colorULocation, matrixMVPULocation, alphaULocation;
	private final int[] textureULocations = new int[2];
	private final int[] sinCosULocations = new int[2];
	private final ArrayList<Mesh> meshes = new ArrayList<Mesh>();

	public Pipeline(String vertexShader, String fragmentShader) {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexShader));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
		// Binding has to happen before glLinkProgram, since GL applies attribute bindings only
		// when the program links.
		for (int i = 0; i != ATTRIBUTES.length; ++i) {
			GLES20.glBindAttribLocation(program, ATTRIBUTE_LOCATIONS[i], ATTRIBUTES[i]);
		}
		GLES20.glLinkProgram(program);
		int[] linked = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
		// Shader compile status is not checked on its own; compile errors surface here as a failed
		// link, which is only logged while construction carries on.
		if (linked[0] == 0) {
			LogHelper.e("Pipeline", GLES20.glGetProgramInfoLog(program));
		}
		colorULocation = GLES20.glGetUniformLocation(program, "u_color");
		matrixMVPULocation = GLES20.glGetUniformLocation(program, "u_mvp");
		alphaULocation = GLES20.glGetUniformLocation(program, "u_alpha");
		// Looks up u_texture0/1 and u_sincos0/1. A slot stays -1 for any name the program lacks.
		for (int i = 0; i != 2; ++i) {
			textureULocations[i] = GLES20.glGetUniformLocation(program, "u_texture" + i);
			sinCosULocations[i] = GLES20.glGetUniformLocation(program, "u_sincos" + i);
		}
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	/**
	 * Only queues the mesh; nothing is drawn until flush, and a mesh added twice is drawn twice.
	 */
	public void add(Mesh mesh) {
		meshes.add(mesh);
	}

	/**
	 * Uniforms every mesh of this pipeline shares; the program is in use and Location is set.
	 */
	protected void setUniforms() {
	}

	/**
	 * Draws the queued meshes with this program and empties the queue.
	 */
	public void flush() {
		GLES20.glUseProgram(program);
		// Set before setUniforms and the meshes run, since PipelineBillboard.setUniforms reads
		// SINCOS_ULOCATIONS from here.
		Location.COLOR_ULOCATION = colorULocation;
		Location.MATRIXMVP_ULOCATION = matrixMVPULocation;
		Location.ALPHA_ULOCATION = alphaULocation;
		for (int i = 0; i != 2; ++i) {
			Location.TEXTURE_ULOCATIONS[i] = textureULocations[i];
			Location.SINCOS_ULOCATIONS[i] = sinCosULocations[i];
		}
		// Runs at the start of every flush, before setUniforms and before any mesh draws.
		MCSinCos.reset();
		// Arrays a previous pipeline enabled would otherwise still be read.
		for (int location : ATTRIBUTE_LOCATIONS) {
			GLES20.glDisableVertexAttribArray(location);
		}
		setUniforms();
		for (Mesh mesh : meshes) {
			mesh.draw();
		}
		// Emptied after drawing, so each add yields one draw and the next frame starts with an
		// empty queue.
		meshes.clear();
	}
}
