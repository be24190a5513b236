/*
 * One piece of GL state a mesh applies before drawing, via set.
 */
package com.renronor.m3d.android.meshComponent;

public interface MeshComponent {
	public void set();
}
