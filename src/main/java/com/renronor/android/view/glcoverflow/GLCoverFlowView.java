/*
 * The float mOffset is the single flow state: touch events on the main thread change it through
 * moveTo, which also reports the centre and asks for a frame. The GL thread reads it in
 * onDrawFrame. The renderer draws the same textured square at the centre and up to four pictures
 * each side, placed and turned by their distance from mOffset. Textures are loaded once in
 * onSurfaceCreated, one per picture kind, and pictures reuse them in turn.
 */
package com.renronor.android.view.glcoverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Cover flow of picCount pictures (the mall placeholders mall_pic_temp0..5 in turn), drawn with
 * OpenGL ES 1 on a translucent surface over the views behind it. A horizontal drag moves the
 * flow, a release snaps it to the nearest picture. picUpdatedDelegator(index) is called on the
 * main thread whenever another picture comes to the centre, and for picture 0 when the view is
 * attached.
 */
public abstract class GLCoverFlowView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	/**
	 * Number of mall_pic_temp drawables loaded as textures; picture i uses texture i modulo this.
	 */
	private static final int PIC_KINDS = 6;
	/**
	 * Every picture is drawn into a 256 by 256 bitmap; a power-of-two side suits OpenGL ES 1
	 * textures.
	 */
	private static final int TEXTURE_SIZE = 256;
	/** Pictures drawn on each side of the centre. */
	private static final int SIDE_PICS = 4;

	/**
	 * Number of positions in the flow; offsets are clamped to 0 to mPicCount - 1.
	 */
	private final int mPicCount;
	/** Flow position in pictures: i centres picture i. Read by the GL thread. */
	private volatile float mOffset = 0;
	/** The centre last reported, -1 before the first report. */
	private int mReportedCentre = -1;
	/**
	 * X of the last touch event, so each move adds only the distance since the one before.
	 */
	private float mLastX;
	/**
	 * Texture names made on the GL thread in onSurfaceCreated, at least one.
	 */
	private int[] mTextures;

	/**
	 * A 2 by 2 square centred at the origin, corners ordered for a triangle strip.
	 */
	private final FloatBuffer mVertices = floatBuffer(new float[] { -1, -1, 0, 1, -1, 0, -1, 1, 0, 1, 1, 0 });
	/**
	 * The v coordinates are flipped because bitmap rows run top-down.
	 */
	private final FloatBuffer mTexCoords = floatBuffer(new float[] { 0, 1, 1, 1, 0, 0, 1, 0 });

	public GLCoverFlowView(Context context, int picCount)
	{
		super(context);
		mPicCount = picCount;
		// 8 bits for each RGBA channel plus a 16-bit depth buffer; alpha is needed for the
		// translucent surface.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		// The surface sits above the window, so only the transparent clear lets the views behind
		// show through.
		setZOrderOnTop(true);
		// setRenderer must come before setRenderMode, which needs the render thread it starts.
		setRenderer(this);
		// Frames are drawn only on requestRender, so nothing is drawn while the flow is still.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	/** A new picture is in the centre. */
	public abstract void picUpdatedDelegator(int picCurrIndex);

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// mReportedCentre is -1 here, so this always reports picture 0 the first time.
		reportCentre();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				// Dragging a third of the width moves the flow by one picture.
				moveTo(mOffset + (mLastX - event.getX()) * 3 / getWidth());
				mLastX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing snaps to the nearest whole picture: 2.4 becomes 2, 2.5 becomes 3.
				moveTo(Math.round(mOffset));
				break;
		}
		// Every event is consumed, so moves reach this view after the down.
		return true;
	}

	private void moveTo(float offset)
	{
		// With 5 pictures, 4.6 becomes 4 and -0.3 becomes 0; with no pictures the result is 0.
		mOffset = Math.max(0, Math.min(offset, mPicCount - 1));
		reportCentre();
		requestRender();
	}

	private void reportCentre()
	{
		// Math.round takes halves up, so the centre changes once the offset passes x.5.
		int centre = Math.round(mOffset);
		if (centre != mReportedCentre)
		{
			mReportedCentre = centre;
			// Called only when the rounded centre changes, so a drag within one picture reports
			// nothing.
			picUpdatedDelegator(centre);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// A clear colour with alpha 0 leaves the surface transparent where no picture is drawn.
		GLES10.glClearColor(0, 0, 0, 0);
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
		// Between 1 and 6 textures: 3 pictures get 3, 10 pictures still get 6.
		mTextures = new int[Math.max(1, Math.min(mPicCount, PIC_KINDS))];
		GLES10.glGenTextures(mTextures.length, mTextures, 0);
		for (int i = 0; i < mTextures.length; i++)
		{
			// Drawn into a bitmap of fixed size, so any kind of drawable does.
			Drawable picture = getResources().getDrawable(getResources().getIdentifier("mall_pic_temp" + i, "drawable",
					getContext().getPackageName()));
			Bitmap bitmap = Bitmap.createBitmap(TEXTURE_SIZE, TEXTURE_SIZE, Bitmap.Config.ARGB_8888);
			picture.setBounds(0, 0, TEXTURE_SIZE, TEXTURE_SIZE);
			picture.draw(new Canvas(bitmap));
			GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, mTextures[i]);
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
			GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);
			// The texture holds its own copy once uploaded, so the bitmap can be freed at once.
			bitmap.recycle();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		GLES10.glViewport(0, 0, width, height);
		GLES10.glMatrixMode(GLES10.GL_PROJECTION);
		GLES10.glLoadIdentity();
		float ratio = (float) width / height;
		// The width to height ratio keeps squares square; pictures lie between the near plane 2
		// and the far plane 20.
		GLES10.glFrustumf(-ratio, ratio, -1, 1, 2, 20);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);
		GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
		GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, mVertices);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, mTexCoords);

		// mOffset is read once, so a touch update in mid-frame cannot mix two positions.
		float offset = mOffset;
		int centre = Math.round(offset);
		// The farthest first, so the nearer pictures cover them.
		for (int d = SIDE_PICS; d >= 0; d--)
		{
			// At offset 2.3 the centre is 2: pictures 6 and -2, then 5 and -1, down to 2, with
			// out-of-range ones skipped.
			drawPicture(centre - d, offset);
			if (d > 0) drawPicture(centre + d, offset);
		}
	}

	/** The centred picture faces the viewer; the others stand back, turned towards the centre. */
	private void drawPicture(int index, float offset)
	{
		// Neighbours beyond either end of the flow are not drawn.
		if (index < 0 || index >= mPicCount) return;
		float x = index - offset;
		// side is the distance from the centre clamped to -1..1: it sets the turn and depth, and
		// the rest only spaces pictures apart.
		float side = Math.max(-1, Math.min(1, x));
		GLES10.glLoadIdentity();
		// For x = 0.7: at 0.84 across and 4.7 deep; for x = 2.7: side 1, so at 1.2 + 1.7 * 0.6 =
		// 2.22 across and 5 deep.
		GLES10.glTranslatef(side * 1.2f + (x - side) * 0.6f, 0, -4 - Math.abs(side));
		// Turned up to 60 degrees, towards the centre on both sides: -42 degrees for x = 0.7.
		GLES10.glRotatef(-side * 60, 0, 1, 0);
		// Pictures beyond the texture count reuse them: with 6 textures, picture 7 shows texture
		// 1.
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, mTextures[index % mTextures.length]);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
	}

	private static FloatBuffer floatBuffer(float[] values)
	{
		// Direct buffer in native byte order, as GL reads client arrays; 4 bytes per float.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Rewinds to 0 after the put so GL reads from the first value.
		buffer.put(values).position(0);
		return buffer;
	}
}
