/*
 * Pushes a shared holder's float into the alpha uniform each time the mesh is drawn.
 */
package com.renronor.m3d.android.meshComponent;

import android.opengl.GLES20;

import com.renronor.util.Holder;

/**
 * Sets the alpha uniform from a holder, read on every set() so later changes show.
 */
public class MCAlpha implements MeshComponent {
	private Holder<Float> alpha;

	public MCAlpha(Holder<Float> alpha) {
		this.alpha = alpha;
	}
	@Override
	public void set() {
		GLES20.glUniform1f(Location.ALPHA_ULOCATION, alpha.get());
	}
}
