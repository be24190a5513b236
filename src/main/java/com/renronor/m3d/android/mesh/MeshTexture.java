/*
 * Builds a plain textured mesh from alpha, model matrix, one position buffer, texture coordinates
 * and a texture, storing index buffer, primitive count and type in inherited fields. Unlike the
 * billboard mesh it has a single position stream and no pick colour or rotation angle.
 */
package com.renronor.m3d.android.mesh;

import com.renronor.m3d.android.meshComponent.MCAlpha;
import com.renronor.m3d.android.meshComponent.MCMatrixModel;
import com.renronor.m3d.android.meshComponent.MCPositionBuffer;
import com.renronor.m3d.android.meshComponent.MCTexcoordBuffer;
import com.renronor.m3d.android.meshComponent.MCTexture;
import com.renronor.m3d.android.util.Texture;
import com.renronor.util.Holder;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class MeshTexture extends Mesh {
	private Texture texture;
	public MeshTexture(Holder<Float> alpha, float[] matrixModel, FloatBuffer positionBuffer, FloatBuffer texcoordBuffer, Texture texture,
			ShortBuffer indexBuffer,int primitiveCount,int primitiveType) {
		addComponent(new MCAlpha(alpha));
		addComponent(new MCMatrixModel(matrixModel));
		addComponent(new MCPositionBuffer(positionBuffer));
		addComponent(new MCTexcoordBuffer(texcoordBuffer));
		addComponent(new MCTexture(texture));
		// Kept so draw can test whether the texture handle is set yet.
		this.texture=texture;
		this.indexBuffer = indexBuffer;
		this.primitiveCount=primitiveCount;
	    this.primitiveType=primitiveType;
	}
	public void draw()
	{
		// only draw once the texture has been loaded
		if(texture.get()>0)
		{
			super.draw();
		}
	}
}
