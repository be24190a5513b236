/*
 * Builds a billboard mesh by stacking per-draw components: alpha, model matrix, two position
 * streams (corner data at index 0, centre at index 1), texture coordinates, the texture, and
 * optionally a pick colour. The index buffer, primitive count and type go into inherited fields,
 * and the texture is also kept here so draw can skip the mesh until its handle is positive.
 */
package com.renronor.m3d.android.mesh;

import com.renronor.m3d.android.meshComponent.MCAlpha;
import com.renronor.m3d.android.meshComponent.MCColor;
import com.renronor.m3d.android.meshComponent.MCMatrixModel;
import com.renronor.m3d.android.meshComponent.MCPositionBuffer;
import com.renronor.m3d.android.meshComponent.MCSinCos;
import com.renronor.m3d.android.meshComponent.MCTexcoordBuffer;
import com.renronor.m3d.android.meshComponent.MCTexture;
import com.renronor.m3d.android.util.Texture;
import com.renronor.util.Holder;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class MeshBillboard extends Mesh {
	private Texture texture;
	public MeshBillboard(Holder<Float> alpha, float[] matrixModel, FloatBuffer vBillboard, FloatBuffer vCenter, FloatBuffer vt, Texture texture,float[] pickColor,
			ShortBuffer indexBuffer,int primitiveCount,int primitiveType) {
		addComponent(new MCAlpha(alpha));
		addComponent(new MCMatrixModel(matrixModel));
		addComponent(new MCPositionBuffer(vBillboard, 0));
		addComponent(new MCPositionBuffer(vCenter, 1));
		addComponent(new MCTexcoordBuffer(vt));
		addComponent(new MCTexture(texture));
		// A null pickColor just leaves the colour component out.
		if(pickColor!=null)
		{
			addComponent(new MCColor(pickColor));
		}
		this.texture=texture;
		this.indexBuffer = indexBuffer;
		this.primitiveCount=primitiveCount;
	    this.primitiveType=primitiveType;
	}
	/**
	 * Adds the rotation-angle component after construction; the angle is read from the holder each
	 * time that component's set runs.
	 */
	public void setBillboardBeta(Holder<Float> billboardBeta)
	{
		addComponent(new MCSinCos(billboardBeta));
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
