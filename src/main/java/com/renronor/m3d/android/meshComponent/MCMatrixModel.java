/*
 * Uploads model-view-projection per draw: multiplies the renderer camera's view-projection by the
 * mesh's model matrix into a shared scratch array, then sends it as one uniform.
 */
package com.renronor.m3d.android.meshComponent;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.renronor.m3d.android.OpenglRenderer;

public class MCMatrixModel implements MeshComponent {

	private float[] matrixModel;
	private static float[] matrixMVP=new float[16];

	public MCMatrixModel(float[] matrixModel) {
		this.matrixModel=matrixModel;
	}
	@Override
	public void set() {
		Matrix.multiplyMM(matrixMVP, 0, OpenglRenderer.getInstance().getCamera().getMatrixVP(), 0, matrixModel, 0);
		GLES20.glUniformMatrix4fv(Location.MATRIXMVP_ULOCATION, 1, false, matrixMVP, 0);
	}
}
