/*
 * Turns raw touch events into camera moves and click flags for the renderer. One finger pans the
 * camera target, and a pinch zooms relative to the distance saved when it began. In landscape
 * view, dragging the pinch midpoint up or down moves the target between floors, and a rotation
 * gesture turns the camera. A primary-pointer release near its press point sets a single or double
 * click, and OpenglRenderer.onDrawFrame picks with it and clears it through resetClickState. Every
 * event resets the camera mode and clears the selection.
 */
package com.renronor.m3d.android;

import android.view.MotionEvent;

import com.renronor.m3d.android.appModel.ModelConstants;
import com.renronor.m3d.android.util.RotationGestureDetector;
import com.renronor.m3d.android.util.ThirdPersonCamera;

/**
 * 触屏检测器
 */
public class TouchDetector {
    public static final long DOUBLE_CLICK_INTERVAL = 300;
    public static final float X_TO_LEFT = +1.0f;
    public static final float Y_TO_Y = +2.0f;
    public static final float Y_TO_BACK = +1.0f;
    /**
     * Starts at -1, so the first tap is always single: its gap from -1 is far above 300 ms.
     */
    private long lastClickTime = -1;
    private float x, y, downX, downY;           //存放触屏事件信息
    /**
     * distance is the camera distance saved when the pinch began; d is the finger spacing at that
     * moment.
     */
    private float distance, cx, cy, d;          //放大缩小相关，cx cy表示屏幕坐标系下按下的点，d表示缩放间距
    private boolean bDoubleClick, bSingleClick; //是否双击、单击
    private boolean one = false, two = false;   //一根指或两根指接触标志

    /**
     * 获取x坐标
     */
    public float getX() {
        return x;
    }

    /**
     * 获取y坐标
     */
    public float getY() {
        return y;
    }

    /**
     * 设置x，y坐标
     *
     * @param x x坐标
     * @param y y坐标
     */
    public void setXY(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * 重置点击状态
     */
    public void resetClickState() {
        bSingleClick = false;
        bDoubleClick = false;
        // Zeroed coordinates are what OpenglRenderer treats as having no pick.
        x = y = 0;
    }

    /**
     * 是否单击
     */
    public boolean isSingleClicked() {
        return bSingleClick;
    }

    public boolean isDoubleClicked() {
        return bDoubleClick;
    }

    /**
     * 触屏事件处理
     *
     * @param event 触屏事件
     * @return 是否处理成功
     */
    public boolean onTouchEvent(MotionEvent event) { //处理触屏事件
        // Any touch leaves compass or follow camera mode.
        OpenglRenderer.getInstance().resetCameraMode();

        rotationGestureDetector.onTouchEvent(event); // 处理旋转事件

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        // A tap is a primary release within 10 px of the press on both axes. A release 200 ms
        // after the previous tap is a double click, 400 ms after is a single.
        if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(downX - event.getX()) < 10 && Math.abs(downY - event.getY()) < 10) {
            x = event.getX();
            y = event.getY();
            long clickTime = System.currentTimeMillis();
            bDoubleClick = clickTime - lastClickTime < DOUBLE_CLICK_INTERVAL;
            bSingleClick = !bDoubleClick;
            lastClickTime = clickTime;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // The pointer count comes from the event; on up events it still includes the
                // finger that is lifting.
                one = event.getPointerCount() == 1;
                two = event.getPointerCount() == 2;
                if (one) {
                    x = event.getX();
                    y = event.getY();
                }
                // Starting a pinch saves the midpoint, the finger spacing and the camera distance.
                if (two) {
                    cx = (event.getX(0) + event.getX(1)) / 2;
                    cy = (event.getY(0) + event.getY(1)) / 2;
                    float X = event.getX(0) - event.getX(1), Y = event.getY(0) - event.getY(1);
                    d = (float) Math.sqrt(X * X + Y * Y);
                    ThirdPersonCamera camera = OpenglRenderer.getInstance().getCamera();
                    distance = camera.getDistance();
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                ThirdPersonCamera camera = OpenglRenderer.getInstance().getCamera();
                // Flags from the previous event let a move tell whether the finger count changed.
                boolean oneBk = one, twoBk = two;
                one = event.getPointerCount() == 1;
                two = event.getPointerCount() == 2;
                if (one && oneBk) {
                    float x = event.getX() - this.x;
                    float y = event.getY() - this.y;
                    camera.addTarget(x, y);
                    this.x = event.getX();
                    this.y = event.getY();
                }
                // Going from two fingers to one resets the anchor, so the pan does not jump by the
                // gap to the remaining finger.
                if (one && twoBk) {
                    x = event.getX();
                    y = event.getY();
                }
                if (two && twoBk) {
                    float fx = (event.getX(0) + event.getX(1)) / 2;
                    float fy = (event.getY(0) + event.getY(1)) / 2;
                    float mx = fx - cx, my = fy - cy, X = event.getX(0) - event.getX(1), Y = event.getY(0) - event.getY(1), fd = (float) Math.sqrt(X * X + Y * Y);
                    // The scale is measured against the pinch start: spacing falling from 400 to
                    // 200 gives a scale of 2, doubling the distance. It applies only when both
                    // spacings exceed 100 px.
                    if (d > 100 && fd > 100) {
                        float scale = d / fd;
                        camera.setDistance(distance * scale);
                    }
                    if (OpenglRenderer.getInstance().getViewMode() == ModelSelector.ViewMode.ViewLandscape) {
                        // Moving the midpoint by half the screen size shifts the target by one
                        // FLOOR_GAP, since 2 × (size/2) / size = 1.
                        camera.addTarget(0, 2 * my / OpenglRenderer.getInstance().getCamera().getScreenSize() * ModelConstants.FLOOR_GAP, 0);
                    }
                    // The midpoint is updated on every move, so my is a step since the last event,
                    // while zoom stays relative to the start spacing d.
                    cx = fx;
                    cy = fy;
                }
                break;
            }
        }
        OpenglRenderer.getInstance().clearSelectedState();
        return true;
    }

    private RotationGestureDetector rotationGestureDetector =
            new RotationGestureDetector(new RotationGestureDetector.OnRotationGestureListener() {
                @Override
                public void OnRotation(float angle, float deltaAngle) {
                    // NaN deltas are dropped; the rest turn from degrees into radians before they
                    // reach the camera.
                    if (!Float.isNaN(deltaAngle)) {
                        // Camera加上旋转角度
                       OpenglRenderer.getInstance().getCamera().addAngle((float) Math.toRadians(deltaAngle), 0);
                    }
                }
            });
}
