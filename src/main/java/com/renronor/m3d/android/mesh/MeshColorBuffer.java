/*
 * Assembles a Mesh from four components, set in this order: the alpha uniform, the model matrix,
 * the position attribute, and a colour attribute of three floats per vertex.
 */
package com.renronor.m3d.android.mesh;

import android.opengl.GLES20;

import com.renronor.m3d.android.meshComponent.Location;
import com.renronor.m3d.android.meshComponent.MCAlpha;
import com.renronor.m3d.android.meshComponent.MCMatrixModel;
import com.renronor.m3d.android.meshComponent.MCPositionBuffer;
import com.renronor.m3d.android.meshComponent.MeshComponent;
import com.renronor.util.Holder;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Mesh with a colour (r, g, b) per vertex, for the colour-buffer pipeline.
 */
public class MeshColorBuffer extends Mesh {
	/**
	 * colorBuffer is final so the anonymous component below can keep it.
	 */
	public MeshColorBuffer(Holder<Float> alpha, float[] matrixModel, FloatBuffer vertexBuffer, final FloatBuffer colorBuffer,
			ShortBuffer indexBuffer, int primitiveCount, int primitiveType) {
		super(indexBuffer, primitiveCount, primitiveType);
		addComponent(new MCAlpha(alpha));
		addComponent(new MCMatrixModel(matrixModel));
		addComponent(new MCPositionBuffer(vertexBuffer));
		// The colour attribute has no component class of its own, so it is bound inline here.
		addComponent(new MeshComponent() {
			@Override
			public void set() {
				GLES20.glEnableVertexAttribArray(Location.COLORBUFFER_ALOCATION);
				// Stride 0 means tightly packed, so colorBuffer must hold 3 floats for every
				// vertex in vertexBuffer, as ShopModel.colors builds it.
				GLES20.glVertexAttribPointer(Location.COLORBUFFER_ALOCATION, 3, GLES20.GL_FLOAT, false, 0, colorBuffer);
			}
		});
	}
}
