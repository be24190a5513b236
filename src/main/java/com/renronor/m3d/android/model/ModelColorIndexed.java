/*
 * Builds two meshes that share the same vertices, indices and model matrix and differ only in
 * colour buffer and alpha. DRAW uses the caller's colours and alpha holder, and PICK uses the
 * per-vertex pick colours at full opacity. A subclass fills the buffers and calls finish; until
 * then both pass slots stay empty and draw queues nothing.
 */
package com.renronor.m3d.android.model;

import android.opengl.GLES20;

import com.renronor.m3d.android.PipelineSet;
import com.renronor.m3d.android.mesh.MeshColorBuffer;
import com.renronor.m3d.android.pass.Pass;
import com.renronor.util.Holder;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Indexed triangles coloured per vertex, with a second colour buffer for picking.
 */
public class ModelColorIndexed extends Model {
	protected FloatBuffer vertexBuffer;
	protected FloatBuffer colorBuffer;
	protected FloatBuffer pickColorBuffer;
	protected ShortBuffer indexBuffer;
	protected int indexCount;
	protected Holder<Float> alpha;

	/**
	 * Keeps the geometry (vertexCount vertices, indexCount indices) and builds the passes.
	 */
	protected void finish(int vertexCount, FloatBuffer vertexBuffer, FloatBuffer colorBuffer, FloatBuffer pickColorBuffer,
			int indexCount, ShortBuffer indexBuffer, Holder<Float> alpha) {
		this.vertexBuffer = vertexBuffer;
		this.colorBuffer = colorBuffer;
		this.pickColorBuffer = pickColorBuffer;
		this.indexCount = indexCount;
		this.indexBuffer = indexBuffer;
		this.alpha = alpha;
		setPasses();
	}

	public void setPasses() {
		setPass(Pass.DRAW, PipelineSet.PIPELINE_COLORBUFFER,
			new MeshColorBuffer(alpha, matrixModel, vertexBuffer, colorBuffer, indexBuffer, indexCount, GLES20.GL_TRIANGLES));
		// Both meshes get the same matrixModel array, so the pick shape follows the drawn one.
		// opaqueAlpha keeps the picked colour independent of the model's own alpha.
		setPass(Pass.PICK, PipelineSet.PIPELINE_COLORBUFFER,
			new MeshColorBuffer(opaqueAlpha, matrixModel, vertexBuffer, pickColorBuffer, indexBuffer, indexCount, GLES20.GL_TRIANGLES));
	}
}
