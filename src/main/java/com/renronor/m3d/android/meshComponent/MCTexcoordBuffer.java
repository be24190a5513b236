/*
 * Enables the texcoord attribute and points it at the held buffer each time set is called, so a
 * mesh with this component supplies u, v pairs per vertex.
 */
package com.renronor.m3d.android.meshComponent;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Points texcoord slot 0 (u, v per vertex) at a buffer, from its current position.
 */
public class MCTexcoordBuffer implements MeshComponent {
	private FloatBuffer buffer;

	public MCTexcoordBuffer(FloatBuffer buffer) {
		this.buffer = buffer;
	}
	@Override
	public void set() {
		GLES20.glEnableVertexAttribArray(Location.TEXCOORDBUFFER_ALOCATIONS[0]);
		// Stride 0 means tightly packed pairs. GL reads from the buffer's current position, so a
		// buffer left advanced elsewhere would shift every texcoord.
		GLES20.glVertexAttribPointer(Location.TEXCOORDBUFFER_ALOCATIONS[0], 2, GLES20.GL_FLOAT, false, 0, buffer);
	}
}
