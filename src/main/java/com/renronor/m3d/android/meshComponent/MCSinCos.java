/*
 * Uploads sine and cosine of a per-mesh angle, caching the last angle in a static so consecutive
 * meshes with equal angles skip the upload.
 */
package com.renronor.m3d.android.meshComponent;

import android.opengl.GLES20;

import com.renronor.util.Holder;

public class MCSinCos implements MeshComponent {
	private static double lastBeta=-1;
	private Holder<Float> beta;
	
	/**
	 * Clears the cache; -1 forces the next set to upload unless the angle is exactly -1.
	 */
	public static void reset()
	{
		lastBeta=-1;
	}
	
	public MCSinCos(Holder<Float> beta)
	{
		this.beta=beta;
	}
	@Override
	public void set() {
		double currentBeta=beta.get();
		// upload only when the angle changed since the last upload
		if(currentBeta!=lastBeta)
		{
			lastBeta=currentBeta;
			float sin=(float)Math.sin(lastBeta);
			float cos=(float)Math.cos(lastBeta);
			GLES20.glUniform2f(Location.SINCOS_ULOCATIONS[1], sin, cos);
		}
	}
}
