/*
 * Copies arrays of positions, texcoords and indices into direct buffers. It then builds a textured
 * DRAW mesh, plus a flat-colour PICK mesh when the model already has a pick colour. The argument
 * constructor does all of this at once. A subclass using the empty constructor must set pickColor,
 * for example through modelPick, before calling setBuffersTextureId if it wants to be pickable,
 * since setPasses reads pickColor only at that moment.
 */
package com.renronor.m3d.android.model;

import android.opengl.GLES20;

import com.renronor.m3d.android.PipelineSet;
import com.renronor.m3d.android.mesh.Mesh;
import com.renronor.m3d.android.mesh.MeshTexture;
import com.renronor.m3d.android.meshComponent.MCAlpha;
import com.renronor.m3d.android.meshComponent.MCColor;
import com.renronor.m3d.android.meshComponent.MCMatrixModel;
import com.renronor.m3d.android.meshComponent.MCPositionBuffer;
import com.renronor.m3d.android.pass.Pass;
import com.renronor.m3d.android.util.OpenglUtil;
import com.renronor.m3d.android.util.Texture;
import com.renronor.util.Holder;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Textured triangles (positions x, y, z and texcoords u, v per vertex).
 */
public class ModelTexture extends Model {
	protected Texture texture;
	protected Holder<Float> alpha;
	protected FloatBuffer verticesBuffer;
	protected FloatBuffer texcoordBuffer;
	protected ShortBuffer indexBuffer;
	protected int indexCount;

	/**
	 * For sub-classes, which call setBuffersTextureId themselves.
	 */
	public ModelTexture() {
	}

	public ModelTexture(Texture texture, float[] vertices, float[] texcoord, short[] indices, Holder<Float> alpha) {
		setBuffersTextureId(texture, vertices, texcoord, indices, alpha);
	}

	/**
	 * Keeps the texture and the geometry in direct buffers, then builds the passes.
	 */
	protected void setBuffersTextureId(Texture texture, float[] vertices, float[] texcoord, short[] indices, Holder<Float> alpha) {
		this.texture = texture;
		this.alpha = alpha;
		verticesBuffer = OpenglUtil.getFloatBuffer(vertices);
		texcoordBuffer = OpenglUtil.getFloatBuffer(texcoord);
		indexBuffer = OpenglUtil.getShortBuffer(indices);
		// The draw count is the number of index entries, three per triangle: 12 indices draw 4
		// triangles.
		indexCount = indices.length;
		setPasses();
	}

	/**
	 * DRAW with the texture; with a pick colour, PICK fills the triangles in that colour.
	 */
	public void setPasses() {
		setPass(Pass.DRAW, PipelineSet.PIPELINE_TEXTURE,
			new MeshTexture(alpha, matrixModel, verticesBuffer, texcoordBuffer, texture, indexBuffer, indexCount, GLES20.GL_TRIANGLES));
		// Without a pick colour the PICK slot keeps whatever it held before, which is null on a
		// fresh model, so the model is absent from the pick pass.
		if (pickColor != null) {
			// Assembled from components rather than a dedicated mesh class: opaque alpha, model
			// matrix, positions and the single pick colour. No texcoords are added, because the
			// flat colour needs none.
			Mesh meshPick = new Mesh(indexBuffer, indexCount, GLES20.GL_TRIANGLES);
			meshPick.addComponent(new MCAlpha(opaqueAlpha));
			meshPick.addComponent(new MCMatrixModel(matrixModel));
			meshPick.addComponent(new MCPositionBuffer(verticesBuffer));
			meshPick.addComponent(new MCColor(pickColor));
			setPass(Pass.PICK, PipelineSet.PIPELINE_COLOR, meshPick);
		}
	}
}
