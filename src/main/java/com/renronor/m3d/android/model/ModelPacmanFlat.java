/*
 * Builds one flat square in the y = 0 plane, 2 * radius on a side, textured with the "pacman"
 * texture and a fixed alpha of 1.0. Its indices hold both windings of the two triangles, so each
 * triangle is present facing both ways. transform leaves the matrix untouched and getHeadingAngle
 * returns its input unchanged.
 */
package com.renronor.m3d.android.model;

import android.util.SparseIntArray;

import com.renronor.m3d.android.util.OpenglUtil;
import com.renronor.m3d.android.util.Texture;
import com.renronor.util.Holder;

import java.util.ArrayList;
import java.util.List;

public class ModelPacmanFlat extends ModelTexture implements ModelPacman {
	
	private List<float[]> currVertices = new ArrayList<float[]>();
	private List<Triangle> currTriangles = new ArrayList<Triangle>();
	private SparseIntArray midPoints = new SparseIntArray();
	
	public ModelPacmanFlat(float radius, int amplification) {
		genModelFlat(radius);
	}
	
	private void genModelFlat(float radius) {
		final int vtxCnt = 4;
		final int triCnt = 2;
		float [] vertexData = new float[vtxCnt*3];
		// Twelve indices hold four triangles: the two from INDEX and the same two with their order
		// reversed.
		short [] indexData = new short[vtxCnt*3];
		float [] texcoord = new float[vtxCnt*2];
		
		modelPick();
		
		final Texture pacman = OpenglUtil.getTextureSetResourceName().load("pacman");
		float diameter = radius * 2;
		// Corners are copied in reverse order and scaled by the diameter; with radius 1, corner 0
		// takes table corner 3 and becomes (-1, 0, -1).
		for(int i=0;i!=vtxCnt;++i) {
			vertexData[i * 3 + 0] = ModelBillboard.VERTEX_FLAT[(vtxCnt -i-1) * 3 + 0] * diameter;
			vertexData[i * 3 + 1] = ModelBillboard.VERTEX_FLAT[(vtxCnt -i-1) * 3 + 1] * diameter;
			vertexData[i * 3 + 2] = ModelBillboard.VERTEX_FLAT[(vtxCnt -i-1) * 3 + 2] * diameter;
		}
		for(int i=0;i!=triCnt;++i) {
			indexData[i * 3 + 0] = ModelBillboard.INDEX[i * 3 + 0];
			indexData[i * 3 + 1] = ModelBillboard.INDEX[i * 3 + 1];
			indexData[i * 3 + 2] = ModelBillboard.INDEX[i * 3 + 2];
		}
		for(int i=0;i!=triCnt;++i) {
			// Reversing INDEX gives (1,2,0) and (3,2,1), the opposite winding of the first pair.
			indexData[i * 3 + 6 + 0] = ModelBillboard.INDEX[i * 3 + 2];
			indexData[i * 3 + 6 + 1] = ModelBillboard.INDEX[i * 3 + 1];
			indexData[i * 3 + 6 + 2] = ModelBillboard.INDEX[i * 3 + 0];
		}
		
		texcoord[0] = ModelBillboard.TEXCOORD[0];texcoord[1] = ModelBillboard.TEXCOORD[1];
		texcoord[2] = ModelBillboard.TEXCOORD[2];texcoord[3] = ModelBillboard.TEXCOORD[3];
		texcoord[4] = ModelBillboard.TEXCOORD[4];texcoord[5] = ModelBillboard.TEXCOORD[5];
		texcoord[6] = ModelBillboard.TEXCOORD[6];texcoord[7] = ModelBillboard.TEXCOORD[7];
		
		// A new holder fixed at 1.0 serves as alpha.
		setBuffersTextureId(pacman, vertexData, texcoord, indexData, new Holder<Float>(1.0f));
	}
	
	@Override
	public void transform(float[] matrixModel) {
		
	}

	@Override
	public float getHeadingAngle(float headingAngle) {
		return headingAngle;
	}
	
	/**
	 * Holds three vertex indices, narrowed from int to short.
	 */
	class Triangle {
		
		public short v1, v2, v3;
		
		public Triangle(int v1, int v2, int v3) {
			this.v1 = (short) v1;
			this.v2 = (short) v2;
			this.v3 = (short) v3;
		}
	}

}
