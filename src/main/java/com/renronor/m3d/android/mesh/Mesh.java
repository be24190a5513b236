/*
 * Holds index data and an ordered list of MeshComponents. draw() runs each component's set() in
 * the order it was added, binding uniforms and vertex attributes for the program in use, and then
 * issues one glDrawElements call.
 */
package com.renronor.m3d.android.mesh;

import android.opengl.GLES20;

import com.renronor.m3d.android.meshComponent.MeshComponent;

import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * Indexed geometry with the GL state it needs: draw() sets each component, then draws
 * primitiveCount indices of primitiveType from indexBuffer. Pipelines call draw() with their
 * program in use.
 */
public class Mesh {
	private final ArrayList<MeshComponent> components = new ArrayList<MeshComponent>();
	protected ShortBuffer indexBuffer;
	/**
	 * The number of indices passed to glDrawElements, not the number of primitives; four triangles
	 * need 12.
	 */
	protected int primitiveCount;
	protected int primitiveType;

	/**
	 * Leaves the index fields for a subclass to fill.
	 */
	public Mesh() {
	}

	public Mesh(ShortBuffer indexBuffer, int primitiveCount, int primitiveType) {
		this.indexBuffer = indexBuffer;
		this.primitiveCount = primitiveCount;
		this.primitiveType = primitiveType;
	}

	public void addComponent(MeshComponent component) {
		components.add(component);
	}

	public void draw() {
		for (MeshComponent component : components) {
			component.set();
		}
		// Indices are unsigned 16-bit, so a mesh can reach vertices 0 to 65535 only.
		GLES20.glDrawElements(primitiveType, primitiveCount, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
	}
}
