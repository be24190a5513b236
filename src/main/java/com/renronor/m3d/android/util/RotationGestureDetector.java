/*
 * Tracks two touch pointers and reports how far the line through them has turned. Pressing the
 * second finger stores both positions as a reference line. Each later move compares the current
 * line with that reference and passes the total angle and the change since the last report to the
 * listener. Any pointer going up clears the second pointer, so rotation stays paused until a new
 * second finger lands.
 */
package com.renronor.m3d.android.util;

import android.view.MotionEvent;

public class RotationGestureDetector {

    private static final int INVALID_POINTER_ID = -1;
    /**
     * The f fields hold the second pointer and the s fields the first, as they were when the
     * second pointer went down.
     */
    private float fX, fY, sX, sY;
    private int ptrID1, ptrID2;
    private float mAngle;
    private float mLastAngle;
    private boolean mLastValid = false;

    private OnRotationGestureListener mListener;

    public interface OnRotationGestureListener {
    	public void OnRotation(float fAngle, float fDeltaAngle);
    }

    public RotationGestureDetector(OnRotationGestureListener listener) {
        mListener = listener;
        ptrID1 = INVALID_POINTER_ID;
        ptrID2 = INVALID_POINTER_ID;
     }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ptrID1 = event.getPointerId(event.getActionIndex());
                mLastValid = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                ptrID2 = event.getPointerId(event.getActionIndex());
                // If the first pointer cannot be found, sX and sY keep whatever values they last
                // held.
                if(event.findPointerIndex(ptrID1) != -1){
                	sX = event.getX(event.findPointerIndex(ptrID1));
                    sY = event.getY(event.findPointerIndex(ptrID1));  
                    
                }
                fX = event.getX(event.findPointerIndex(ptrID2));
                fY = event.getY(event.findPointerIndex(ptrID2)); 
                mLastValid = false;               
                break;
            case MotionEvent.ACTION_MOVE:
                if (ptrID1 != INVALID_POINTER_ID && ptrID2 != INVALID_POINTER_ID) {
                	float nsX = 0, nsY = 0;
                	// A missing first pointer is treated as being at 0, 0 for this move.
                	if(event.findPointerIndex(ptrID1) !=  -1){
                		nsX = event.getX(event.findPointerIndex(ptrID1));
                        nsY = event.getY(event.findPointerIndex(ptrID1));
                	}
                	float nfX = event.getX(event.findPointerIndex(ptrID2));
                    float nfY = event.getY(event.findPointerIndex(ptrID2));                 
                    
                    // The angle is measured from the reference line, so it is the total rotation
                    // since the second finger went down, not the change in this event.
                    mAngle = angleBetweenLines(fX, fY, sX, sY, nfX, nfY, nsX, nsY);

                    if(mListener != null){
	                    // The first move after a reset reports a delta of 0, so a stale last angle
	                    // never causes a jump.
	                    if(mLastValid){
	                    	mListener.OnRotation(mAngle, mAngle - mLastAngle);
	                    }else{
	                    	mListener.OnRotation(mAngle, 0);
	                    }
                    }
                    mLastValid = true;
                    mLastAngle = mAngle;
                }
                break;            
            case MotionEvent.ACTION_POINTER_UP:
                // Any non-final pointer lifting stops rotation until another pointer goes down. If
                // the first pointer lifts, a finger still down becomes the first pointer.
                if (event.getPointerId(event.getActionIndex()) == ptrID1) {
                    ptrID1 = event.getPointerId(event.getActionIndex() == 0 ? 1 : 0);
                }
                ptrID2 = INVALID_POINTER_ID;
                mLastValid = false;
                break;
            case MotionEvent.ACTION_UP:
                ptrID1 = INVALID_POINTER_ID;
                mLastValid = false;
                break;
        }
        // Every event is reported as handled, whatever its action.
        return true;
    }

    private float angleBetweenLines(float fX, float fY, float sX, float sY, float nfX, float nfY, float nsX, float nsY) {
        float angle1 = (float) Math.atan2( (fY - sY), (fX - sX) );
        float angle2 = (float) Math.atan2( (nfY - nsY), (nfX - nsX) );

        // The atan2 difference lies between -360 and 360 degrees, and these checks fold it into
        // -180..180. For example, 170 - (-170) = 340 becomes -20.
        float angle = ((float)Math.toDegrees(angle1 - angle2)) % 360;
        if (angle < -180.f){
        	angle += 360.0f;
        }
        if (angle > 180.f){
         angle -= 360.0f;
        }
        return angle;        
    }
}
