/*
 * Enables one position attribute and points it at a float buffer of tightly packed x, y, z
 * triples.
 */
package com.renronor.m3d.android.meshComponent;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Points a position attribute (x, y, z per vertex) at a buffer. The buffer is used from its
 * current position and never rewound, so a slice of a shared buffer draws only its own part.
 */
public class MCPositionBuffer implements MeshComponent {
	private FloatBuffer buffer;
	private int location;

	/**
	 * Uses position slot 0.
	 */
	public MCPositionBuffer(FloatBuffer buffer) {
		this(buffer, 0);
	}
	public MCPositionBuffer(FloatBuffer buffer, int index) {
		this.buffer = buffer;
		// The index selects a slot in POSITIONBUFFER_ALOCATIONS; an index outside that array
		// throws here, at construction.
		this.location = Location.POSITIONBUFFER_ALOCATIONS[index];
	}
	@Override
	public void set() {
		GLES20.glEnableVertexAttribArray(location);
		// Stride 0, three floats per vertex, no normalisation.
		GLES20.glVertexAttribPointer(location, 3, GLES20.GL_FLOAT, false, 0, buffer);
	}
}
