/*
 * Holds child pages in a horizontal row and moves between them by scrolling its own content rather
 * than moving the children. onLayout places page i at x = i × width, so showing page i means
 * scrollX = i × width. onInterceptTouchEvent takes a gesture from a child once the finger has
 * moved mostly sideways past the touch slop, and onTouchEvent then follows the finger with
 * scrollBy. On release, snapToScreen starts a Scroller animation that computeScroll plays one
 * frame at a time. The last motion coordinates and mDragging are shared by both touch methods, and
 * mCurScreen by the layout and snap methods.
 */
package com.renronor.android.view.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, each as wide as this view. A horizontal drag moves them and snaps to the
 * nearest page when released; vertical drags stay with the page's content.
 */
public class ScrollLayout extends ViewGroup
{
	public interface OnViewChangeListener
	{
		void OnViewChange(int viewIndex);
	}

	/**
	 * Runs the snap animation; computeScroll reads its position while it runs, and the touch
	 * methods check isFinished to tell whether a snap is still in flight.
	 */
	private final Scroller mScroller;
	/**
	 * Distance in pixels, scaled for the screen density, that a finger must move before a sideways
	 * drag is taken from a child.
	 */
	private final int mTouchSlop;
	/**
	 * Page last scrolled to or targeted. onLayout uses it to restore the scroll position when the
	 * width changes.
	 */
	private int mCurScreen = 0;
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * Set by onInterceptTouchEvent once the gesture belongs to this view, and reset on release.
	 */
	private boolean mDragging;
	private OnViewChangeListener mOnViewChangeListener;

	public ScrollLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener)
	{
		mOnViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Every page gets exactly this width, whatever mode the spec carries, so pages line up
		// with multiples of the view width.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			// The view is as tall as its tallest page, then resolved against the parent's height
			// spec.
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++)
		{
			// Page i spans [i × width, (i + 1) × width); with a width of 1000 px, page 2 sits at
			// 2000 to 3000.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// A page set before the first layout (width 0) is shown once the width is known.
		if (changed && mScroller.isFinished()) scrollTo(mCurScreen * width, 0);
	}

	/** Scrolls to the page and tells the listener, unless the page is already in place. */
	public void snapToScreen(int whichScreen)
	{
		// Clamps to a valid page. With no children, min gives -1 and max lifts it back to 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0)
		{
			// The duration in milliseconds equals the distance in pixels, so a 1000 px snap takes
			// 1000 ms. The listener below fires as the animation starts, not when it ends.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
			mCurScreen = whichScreen;
			invalidate();
			if (mOnViewChangeListener != null) mOnViewChangeListener.OnViewChange(whichScreen);
		}
	}

	/** Shows the page at once, without telling the listener. */
	public void setToScreen(int whichScreen)
	{
		// Same clamp as snapToScreen. Before the first layout getWidth() is 0, so this scrolls to
		// 0 and relies on onLayout to correct it.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurScreen = whichScreen;
		scrollTo(whichScreen * getWidth(), 0);
	}

	@Override
	public void computeScroll()
	{
		// computeScrollOffset advances the animation and returns false once it has finished.
		// postInvalidate asks for another frame, which calls this again, so the loop runs until
		// the Scroller stops.
		if (mScroller.computeScrollOffset())
		{
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = ev.getX();
				mLastMotionY = ev.getY();
				// A finger landing while a snap is still animating is taken at once, so the user
				// can catch a moving page.
				mDragging = !mScroller.isFinished();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(ev.getX() - mLastMotionX);
				// Only a drag that is both past the slop and more horizontal than vertical is
				// taken. A vertical scroll inside a page stays with the page.
				if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mLastMotionY))
				{
					mDragging = true;
					// Resets the reference x so the first move in onTouchEvent scrolls from here
					// and the page does not jump by the slop distance.
					mLastMotionX = ev.getX();
				}
				break;
			default:
				// Up, cancel and any other action end interception for this gesture.
				mDragging = false;
				break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				// Stops a running snap so the finger grabs the page where it currently is.
				if (!mScroller.isFinished()) mScroller.abortAnimation();
				mLastMotionX = ev.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				// A finger moving left (x decreasing) gives a positive delta and scrolls towards
				// the next page.
				scrollBy((int) (mLastMotionX - ev.getX()), 0);
				mLastMotionX = ev.getX();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				// Rounds to the nearest page by adding half a width. With a width of 1000, scrollX
				// 1400 gives 1900 / 1000 = 1, and 1600 gives 2. The width check avoids dividing by
				// zero before layout.
				if (getWidth() > 0) snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
				break;
		}
		// Always consumes the event so the rest of the gesture keeps coming here, even when no
		// child took the down event.
		return true;
	}
}
