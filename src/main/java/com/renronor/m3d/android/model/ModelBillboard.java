/*
 * Builds textured quads of four vertices and two triangles each by scaling and offsetting unit
 * corner tables, and draws them through MeshBillboard passes. Each quad also carries a center
 * buffer with one center point repeated for all four vertices, and a beta holder that is passed on
 * with setBillboardBeta when one is present. The constructors fill the model matrix, center buffer
 * and geometry, and setPasses later builds a DRAW pass, plus a PICK pass when a pick color exists.
 * combine merges many ArrayBillboard items into one shared set of buffers and one draw pass, then
 * gives each item its own pass over its slice of those same buffers.
 */
package com.renronor.m3d.android.model;

import android.opengl.Matrix;

import com.renronor.m3d.android.OpenglRenderer;
import com.renronor.m3d.android.PipelineSet;
import com.renronor.m3d.android.mesh.MeshBillboard;
import com.renronor.m3d.android.pass.Pass;
import com.renronor.m3d.android.util.OpenglUtil;
import com.renronor.m3d.android.util.Texture;
import com.renronor.util.Holder;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.List;

public class ModelBillboard extends ModelTexture {
	
	/**
	 * Three floats per vertex, each quad's center written four times so it lines up vertex for
	 * vertex with verticesBuffer.
	 */
	protected FloatBuffer centerBuffer;
	
	/**
	 * Stays null unless a constructor sets it, and a null value leaves setBillboardBeta uncalled
	 * on the meshes.
	 */
	protected Holder<Float> iconBeta = null;
	
	/**
	 * One u,v pair per corner, in the same order as the vertex tables: left-top, right-top,
	 * left-bottom, right-bottom.
	 */
	public final static float[] TEXCOORD = {
		0.0f, 0.0f,
		1.0f, 0.0f,
		0.0f, 1.0f,
		1.0f, 1.0f
	};
	
	/**
	 * Corners lie in the plane x = 0 with y from 0 to 1, so the quad's bottom edge sits on the
	 * given point.
	 */
	public final static float[]  VERTEX_BILLBOARD_A = {
		0, 1, .5f, 0.0f, 1.0f, -0.5f, // left-top, right-top,
		0.0f, 0.0f, 0.5f, 0.0f, 0.0f, -0.5f};  //left-bottom, right-bottom
	
	/**
	 * Same plane as VERTEX_BILLBOARD_A but y runs from -0.5 to 0.5, so the given point is the
	 * quad's middle.
	 */
	public final static float[] VERTEX_BILLBOARD_B = {
		0, 0.5f, .5f, 0.0f, 0.5f, -0.5f, // left-top, right-top,
		0.0f, -0.5f, 0.5f, 0.0f, -0.5f, -0.5f
	};  //left-bottom, right-bottom
	
	public final static float[] VERTEX_FLAT = {
		0.5f, 0.0f, 0.5f, -0.5f, 0.0f, 0.5f,  // left-top, right-top,
		0.5f, 0.0f, -0.5f, -0.5f, 0.0f, -0.5f};  //left-bottom, right-bottom
	
	public final static float[] VERTEX_UPRIGHT = {
		0.5f, 0.5f, 0.0f, 0.5f, -0.5f, 0.0f,  // left-top, right-top,
		-0.5f, 0.5f, 0.0f, -0.5f, -0.5f, 0.0f};  //left-bottom, right-bottom
	
	/**
	 * Triangles (0,2,1) and (1,2,3) share the diagonal between right-top and left-bottom.
	 */
	public final static short[] INDEX = { 0, 2, 1, 1, 2, 3 };
	
	/**
	 * For sub-class use
	 */
	protected ModelBillboard() {
		
	}
	
	/**
	 * Billboard fixed direction.
	 */
	public ModelBillboard(Texture texture, float x, float y, float z, float scale, Holder<Float> alpha) {
		super();
		
		this.alpha = alpha;
		// The beta holder comes from the renderer's camera instead of from the caller.
		this.iconBeta = OpenglRenderer.getInstance().getCamera().getBetaHolder();
		
		Matrix.setIdentityM(matrixModel, 0);
		
		centerBuffer = OpenglUtil.getFloatBuffer(new float[]{x, y, z,   x, y, z,  x, y, z,  x, y, z});
		
		float[] vertices = new float[12];
		
		// Set own vertex fixed direction
		getPosition(vertices, 0, x, y, z, 0, 0, 0, scale, scale, VERTEX_BILLBOARD_B);
		
		setBuffersTextureId(texture, vertices,
			TEXCOORD,  INDEX, alpha);
	}
	
	public ModelBillboard(Texture texture, Holder<Float> iconBeta, float x, float y, float z, float ox, float oy, float oz, float billboardScale, float offsetScale, Holder<Float> alpha) {
		super();
		
		this.alpha = alpha;
		this.iconBeta = iconBeta;
		
		Matrix.setIdentityM(matrixModel, 0);
		
		// Height is applied only through the matrix: the vertices below are built with y = 0, and
		// combine relies on the same split.
		Matrix.translateM(matrixModel, 0, 0, y, 0);
		
		centerBuffer = OpenglUtil.getFloatBuffer(new float[]{x, 12.5f, z,   x, 12.5f, z,  x, 12.5f, z,  x, 12.5f, z});
		
		float[] vertices = new float[12];
		// Set own vertex direction
		getPosition(vertices, 0, x, 0, z, ox, oy, oz, billboardScale, offsetScale, VERTEX_BILLBOARD_A);
		
		setBuffersTextureId(texture, vertices,
				TEXCOORD,  INDEX, alpha);
	}
	
	/**
	 * Used for billboard object combination.
	 */
	public ModelBillboard(Texture texture, float[] vertices, float[] centerArr, float[] texcoord, short[] indices, Holder<Float> alpha, Holder<Float> iconBeta) {
		
		super();
		
		this.alpha = alpha;
		this.iconBeta = iconBeta;
		
		Matrix.setIdentityM(matrixModel, 0);
		
		// center position
		centerBuffer = OpenglUtil.getFloatBuffer(centerArr);
		
		setBuffersTextureId(texture, vertices,
				texcoord,  indices, alpha);
	}
	
	/**
	 * Billboard fixed direction with centered point.
	 */
	public ModelBillboard(String fileName, float x, float y, float z, float billboardScale, Holder<Float> alpha) {
		// Passes a null beta holder with zero offset and one scale for both factors, so setPasses
		// makes no setBillboardBeta call.
		this(OpenglUtil.getTextureSetResourceName().load(fileName), null, x, y, z, 0, 0, 0, billboardScale, billboardScale, alpha);
	}
	
	/**
	 * Billboard fixed direction.
	 */
	public ModelBillboard(String fileName, Holder<Float> iconBeta, float x, float y, float z, float ox, float oy, float oz, float billboardScale, float offsetScale, Holder<Float> alpha) {
		this(new Texture(OpenglUtil.getTextureByResourceId(OpenglUtil.getResourceId(fileName))), iconBeta, x, y, z, ox, oy, oz, billboardScale, offsetScale, alpha);
	}
	
	/**
	 * Get position.
	 */
	public static void getPosition(float[] output, int outputIndex, float x, float y, float z, float ox, float oy, float oz, float bilboardScale, float offsetScale, float[] VERTEX_BILLBOARD) {
		// Writes four corners of 12 floats from outputIndex as offset times offsetScale, plus base
		// point, plus corner times bilboardScale, so output needs room for outputIndex + 12.
		for (int i = 0; i != 12; i+=3) {
			float x1 = VERTEX_BILLBOARD[i+0];
			float y1 = VERTEX_BILLBOARD[i+1];
			float z1 = VERTEX_BILLBOARD[i+2];
			
			output[outputIndex + i+0] = ox * offsetScale + x + x1 * bilboardScale;
			output[outputIndex + i+1] = oy * offsetScale + y + y1 * bilboardScale;
			output[outputIndex + i+2] = oz * offsetScale + z + z1 * bilboardScale;
		}
	}
	
	@Override
	public void setPasses() {
		
		MeshBillboard meshDraw = new MeshBillboard(alpha, matrixModel, verticesBuffer, centerBuffer, texcoordBuffer, texture, pickColor, indexBuffer, indexCount, 4);
		
		// Only a non-null holder is forwarded.
		if (iconBeta != null) { meshDraw.setBillboardBeta(iconBeta); }
		
		setPass(Pass.DRAW, PipelineSet.PIPELINE_BILLBOARD, meshDraw);
		
		// The pick pass exists only with a pick color, and takes opaqueAlpha where the draw mesh takes
		// alpha.
		if (pickColor != null) {
			MeshBillboard meshPick = new MeshBillboard(opaqueAlpha, matrixModel, verticesBuffer, centerBuffer, texcoordBuffer, texture, pickColor, indexBuffer, indexCount, 4);
			
			if (iconBeta != null) { meshPick.setBillboardBeta(iconBeta); }
			
			setPass(Pass.PICK, PipelineSet.PIPELINE_BILLBOARD_PICK, meshPick);
		}
	}
	
	/**
	 * Combine all billboard icons. Should be same image resource.
	 * @param icons
	 * @return combined object.
	 */
	public static ModelBillboard combine(List<ArrayBillboard> icons) {
		
		// Three icons give 36 vertex floats, 36 center floats, 24 texcoords and 18 indices.
		ModelBillboard r = null;
		
		if (icons == null || icons.isEmpty()) return null;
		
		r = new ModelBillboard();
		
		int numVertices = icons.size() * 3 * 4;
		float[] vertices = new float[numVertices];
		float[] centerArr = new float[numVertices];
		
		float[] texcoords = new float[icons.size() * 8];
		
		short[] indices = new short[icons.size() * 6];
		
		int v = 0;
		int c = 0;
		int t = 0;
		int i = 0;
		short j = 0;
		
		// The first item alone supplies the texture, beta holder, alpha and height for the merged
		// mesh and for every per-item pass.
		ArrayBillboard pilot = icons.get(0);
		
		Texture texture = pilot.mTexture;
		Holder<Float> iconBeta = pilot.mIconBeta;
		
		Holder<Float> alpha = pilot.mAlpha;
		
		Matrix.setIdentityM(r.matrixModel, 0);
		Matrix.translateM(r.matrixModel, 0, 0, pilot.mY, 0);
		
		for (ArrayBillboard item : icons) {
			
			getPosition(vertices, v, item.mX, 0, item.mZ, item.mOx, item.mOy, item.mOz,
					item.mBillboardScale, item.mOffsetScale, VERTEX_BILLBOARD_A);
			v += VERTEX_BILLBOARD_A.length;
			
			// Center position
			centerArr[c+0] = item.mX;centerArr[c+1] = 12.5f;centerArr[c+2] = item.mZ;
			centerArr[c+3] = item.mX;centerArr[c+4] = 12.5f;centerArr[c+5] = item.mZ;
			centerArr[c+6] = item.mX;centerArr[c+7] = 12.5f;centerArr[c+8] = item.mZ;
			centerArr[c+9] = item.mX;centerArr[c+10] = 12.5f;centerArr[c+11] = item.mZ;
			
			c += 12;
			
			texcoords[t+0] = TEXCOORD[0];texcoords[t+1] = TEXCOORD[1];
			texcoords[t+2] = TEXCOORD[2];texcoords[t+3] = TEXCOORD[3];
			texcoords[t+4] = TEXCOORD[4];texcoords[t+5] = TEXCOORD[5];
			texcoords[t+6] = TEXCOORD[6];texcoords[t+7] = TEXCOORD[7];
			
			t += 8;
			
			// j advances by four per quad, so the third quad gets indices 8,10,9,9,10,11.
			indices[i+0] = (short)(INDEX[0] + j); indices[i+1] = (short)(INDEX[1] + j); indices[i+2] = (short)(INDEX[2] + j); indices[i+3] = (short)(INDEX[3] + j); indices[i+4] = (short)(INDEX[4] + j); indices[i+5] = (short)(INDEX[5] + j);
			i += 6;
			j += 4;
		}
		
		// center position
		r.centerBuffer = OpenglUtil.getFloatBuffer(centerArr);
		
		r.setBuffersTextureId(texture, vertices,
				texcoords,  indices, alpha);
		
		// Only a DRAW pass is built here; no pick pass is made for the merged object.
		MeshBillboard meshDraw = new MeshBillboard(alpha, r.matrixModel, r.verticesBuffer, r.centerBuffer, r.texcoordBuffer, texture, r.pickColor, r.indexBuffer, r.indexCount, 4);
		
		if (iconBeta != null) { meshDraw.setBillboardBeta(iconBeta); }
		
		r.setPass(Pass.DRAW, PipelineSet.PIPELINE_BILLBOARD,
				meshDraw);
		
		// Cut combined object into peaces and make pass share the ranges of buffer.
		ShortBuffer indexBuffer = OpenglUtil.getShortBuffer(INDEX);
		
		int iconsSize = icons.size();
		
		for (i = 0; i < iconsSize; i++) {
			ArrayBillboard model = icons.get(i);
			
			model.texture = model.mTexture;
			model.alpha = model.mAlpha;
			model.iconBeta = model.mIconBeta;
			
			// The matrix array is shared, so changes to the merged model's matrix move every item
			// too.
			model.matrixModel = r.matrixModel;
			
			// Each model own different a peace of vertices
			model.verticesBuffer = r.verticesBuffer.duplicate();
			model.centerBuffer = r.centerBuffer.duplicate();
			
			model.texcoordBuffer = r.texcoordBuffer.duplicate();
			
			((Buffer) model.verticesBuffer).position(12 * i);
			((Buffer) model.centerBuffer).position(12 * i);
			
			((Buffer) model.texcoordBuffer).position(8 * i);
			
			model.indexBuffer = indexBuffer;
			
			model.indexCount = 6;
			
			MeshBillboard meshDrawSingle = new MeshBillboard(alpha, model.matrixModel, model.verticesBuffer, model.centerBuffer, model.texcoordBuffer, texture, r.pickColor, model.indexBuffer, model.indexCount, 4);
			
			if (iconBeta != null) { meshDrawSingle.setBillboardBeta(iconBeta); }
			
			// Each item can be drawn alone with six indices, or all at once through the returned
			// object.
			model.setPass(Pass.DRAW, PipelineSet.PIPELINE_BILLBOARD, meshDrawSingle);
		}
		
		return r;
	}
}
