/*
 * A GLSurfaceView that owns the renderer, draws only when asked, and forwards every touch to the
 * renderer. start() runs on the GL thread, and only after that do pause and resume reach the
 * surface.
 */
package com.renronor.m3d.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renronor.m3d.android.interfaces.FloorSelectorM3D;
import com.renronor.m3d.android.interfaces.IndoorActivityM3D;
import com.renronor.util.android.ObsvrManagerM3D;

import java.util.Observable;
import java.util.Observer;

public class OpenglView extends GLSurfaceView {
    private OpenglRenderer renderer;
    private volatile boolean started = false;

    public OpenglView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Requests a GLES 2.0 context and keeps it across pauses where the device allows.
        setEGLContextClientVersion(2);
        setPreserveEGLContextOnPause(true);
        renderer = new OpenglRenderer(this, context, (IndoorActivityM3D) getContext());
        setRenderer(renderer);
        // Frames are drawn only on requestRender, which the state manager's render observer
        // triggers.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void start(final FloorSelectorM3D selector, final ProgressDialog dialog, final ObsvrManagerM3D obsvrManagerM3D) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.start(selector, dialog, obsvrManagerM3D.getCurrentMall(), obsvrManagerM3D);
                started = true;
                // currentMall在start方法进行加载,需要执行完前面的方法后才添加绘制事件
                OpenglRenderer.getParameter().clearRequestRenderObserver();
                // Replacing the observer, not adding to it, leaves exactly one forwarding observer
                // after repeated starts.
                OpenglRenderer.getParameter().addRequestRenderObserver(new Observer() {
                    @Override
                    public void update(Observable o, Object arg) {
                        requestRender();
                    }
                });
            }
        });
    }
    public boolean onTouchEvent(final MotionEvent event) {
        renderer.onTouchEvent(event);
        return true;
    }

    @Override
    public void onPause() {
        // Before start has finished on the GL thread, pause and resume are ignored.
        if (started) {
            super.onPause();
        }
    }

    @Override
    public void onResume() {
        if (started) {
            super.onResume();
        }
    }


}
