/*
 * Keeps two texture caches, one keyed by drawable name and one by resource id, both filled through
 * getTextureByResourceId. Also copies Java arrays into native-order direct buffers for GL. The
 * renderer instance must exist, because drawables are read through its context, and the GL calls
 * need the GL context current.
 */
package com.renronor.m3d.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.renronor.m3d.android.OpenglRenderer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Textures from the app's drawables, and direct buffers for GL. Texture uploads run on the GL
 * thread.
 */
public class OpenglUtil {
	/**
	 * Textures by drawable name.
	 */
	private static final TextureSet<String> textureSetResourceName = new TextureSet<String>(new Texture.Loader<String>() {
		@Override
		public Texture load(String name) {
			// Resolves the name to a resource id first, so a name with no drawable reaches
			// decoding as id 0.
			return new Texture(getTextureByResourceId(getResourceId(name)));
		}
	});

	/**
	 * Textures by drawable resource id.
	 */
	private static final TextureSet<Integer> textureSetSerialNumber = new TextureSet<Integer>(new Texture.Loader<Integer>() {
		@Override
		public Texture load(Integer resourceId) {
			return new Texture(getTextureByResourceId(resourceId));
		}
	});

	public static TextureSet<String> getTextureSetResourceName() {
		return textureSetResourceName;
	}

	public static TextureSet<Integer> getTextureSetSerialNumber() {
		return textureSetSerialNumber;
	}

	public static void clearAllTextures() {
		textureSetResourceName.clear();
		textureSetSerialNumber.clear();
	}

	/**
	 * Uploads every loaded texture again, keeping the Texture objects models hold.
	 */
	public static void reloadAllTextures() {
		textureSetResourceName.reload();
		textureSetSerialNumber.reload();
	}

	/**
	 * The id of the drawable with this name, 0 if there is none.
	 */
	public static int getResourceId(String name) {
		Context context = OpenglRenderer.getInstance().getContext();
		// getIdentifier looks among this app package's drawable resources only.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * Uploads the drawable as a new texture and returns its name. A drawable that decodes to no
	 * bitmap gives 0, which is never a texture name, so meshes with it are not drawn.
	 */
	public static int getTextureByResourceId(int resourceId) {
		Bitmap bitmap = BitmapFactory.decodeResource(OpenglRenderer.getInstance().getContext().getResources(), resourceId);
		if (bitmap == null) {
			return 0;
		}
		// Generating and then binding makes the new name current, so the parameter and upload
		// calls that follow apply to it. It is still bound after return.
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		// No mipmaps are generated, so a linear filter is required; a mipmap min filter would
		// leave the texture incomplete in GLES 2.0.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// Clamping stops edge texels from blending with the opposite edge. In GLES 2.0 it is also
		// required for sizes that are not powers of two.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		// The pixels now live in GL, so the bitmap's memory is freed at once instead of waiting
		// for the collector.
		bitmap.recycle();
		return textures[0];
	}

	public static FloatBuffer getFloatBuffer(float[] data) {
		// 4 bytes per float: 9 floats allocate 36 bytes. Native byte order is what GL expects from
		// direct buffers.
		FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(data);
		((Buffer) buffer).position(0);
		return buffer;
	}

	public static ShortBuffer getShortBuffer(short[] data) {
		// 2 bytes per short, so 6 indices take 12 bytes.
		ShortBuffer buffer = ByteBuffer.allocateDirect(data.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		buffer.put(data);
		((Buffer) buffer).position(0);
		return buffer;
	}
}
