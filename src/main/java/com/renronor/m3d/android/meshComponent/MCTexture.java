/*
 * Binds a texture to unit GL_TEXTURE0+index and points the sampler uniform for that index at the
 * same unit; the one-argument form uses unit 0.
 */
package com.renronor.m3d.android.meshComponent;

import android.opengl.GLES20;

import com.renronor.m3d.android.util.Texture;

public class MCTexture implements MeshComponent {
	private Texture texture;
	private int index;
	public MCTexture(Texture texture) {
		this.texture=texture;
		this.index=0;
	}
	/**
	 * index must be 0 or 1, since set looks it up in a two-entry uniform table.
	 */
	public MCTexture(Texture texture,int index) {
		this.texture=texture;
		this.index=index;
	}
	@Override
	public void set() {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0+index);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.get());
        GLES20.glUniform1i(Location.TEXTURE_ULOCATIONS[index], index);
	}
}
