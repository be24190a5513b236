/*
 * Holds the inputs for one billboard: texture, position, offset, two scales, and holders for the
 * icon angle and alpha, which are kept by reference so later changes to their values show through.
 */
package com.renronor.m3d.android.model;

import com.renronor.m3d.android.util.OpenglUtil;
import com.renronor.m3d.android.util.Texture;
import com.renronor.util.Holder;

public class ArrayBillboard extends ModelBillboard {
	final Texture mTexture;
	final Holder<Float> mIconBeta;
	final float mX;
	final float mY;
	final float mZ;
	final float mOx;
	final float mOy;
	final float mOz;
	final float mBillboardScale;
	final float mOffsetScale;
	final Holder<Float> mAlpha;

	
	public ArrayBillboard(Texture texture,
			Holder<Float> iconBeta, float x, float y,
			float z, float ox, float oy, float oz,
			float billboardScale,float offsetScale,
			Holder<Float> alpha) {
		this.mTexture = texture;
		this.mIconBeta = iconBeta;
		this.mX = x;
		this.mY = y;
		this.mZ = z;
		this.mOx = ox;
		this.mOy = oy;
		this.mOz = oz;
		this.mBillboardScale = billboardScale;
		this.mOffsetScale = offsetScale;
		this.mAlpha = alpha;
	}
	/**
	 * Resolves assetName to a resource id, turns that into a texture handle, wraps it in a
	 * Texture, and delegates to the main constructor.
	 */
	public ArrayBillboard(String assetName,
			Holder<Float> iconBeta, float x, float y,
			float z, float ox, float oy, float oz,
			float billboardScale,float offsetScale,
			Holder<Float> alpha)
	{
		this(new Texture(OpenglUtil.getTextureByResourceId(OpenglUtil.getResourceId(assetName))),iconBeta,x,y,z,ox,oy,oz,billboardScale,offsetScale,alpha);
	}
	

}
