package com.renronor.stub.shadow;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.opengl.GLSurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the device's GL surface: a Robolectric shadow of android.opengl.GLSurfaceView.
 * Under Robolectric the view's GL thread runs queued events but never gets a surface, so its
 * renderer is never called. This shadow queues, on that GL thread, what a device's surface
 * brings: onSurfaceCreated once, onSurfaceChanged when the view's size changed, then
 * onDrawFrame, once the view is attached and laid out, and on each requestRender. GL calls do
 * nothing under Robolectric, so a run shows the engine's state, not pixels. Register it with
 * {@code @Config(shadows = ShadowGLSurfaceView.class)}.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends org.robolectric.shadows.ShadowGLSurfaceView {
	@RealObject
	private GLSurfaceView view;
	private GLSurfaceView.Renderer renderer;
	// Read and written on the GL thread only.
	private boolean created = false;
	private int width = -1;
	private int height = -1;

	@Implementation
	public void setRenderer(GLSurfaceView.Renderer renderer) {
		reflector(GLSurfaceViewReflector.class, view).setRenderer(renderer);
		this.renderer = renderer;
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				// Posted, so it runs after the layout that gives the view its size.
				view.post(() -> frame());
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
			}
		});
	}

	/**
	 * Frames come only from here and on attach; a real GLSurfaceView in its default continuous
	 * mode redraws unasked.
	 */
	@Implementation
	public void requestRender() {
		frame();
	}

	private void frame() {
		final int w = view.getWidth();
		final int h = view.getHeight();
		view.queueEvent(() -> {
			if (!created) {
				created = true;
				// A device passes a GL10 and EGLConfig; this stub passes null, as to
				// onSurfaceChanged and onDrawFrame.
				renderer.onSurfaceCreated(null, null);
			}
			if (w != width || h != height) {
				width = w;
				height = h;
				renderer.onSurfaceChanged(null, w, h);
			}
			renderer.onDrawFrame(null);
		});
	}

	@ForType(GLSurfaceView.class)
	interface GLSurfaceViewReflector {
		@Direct
		void setRenderer(GLSurfaceView.Renderer renderer);
	}
}
