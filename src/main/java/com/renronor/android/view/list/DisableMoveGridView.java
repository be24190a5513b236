/*
 * GridView that drops every move event before any handling, so it can neither scroll nor treat a
 * gesture as a drag.
 */
package com.renronor.android.view.list;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * Grid that does not scroll: moves are swallowed, so only taps reach the items, and a pager
 * around it still gets the swipes.
 */
public class DisableMoveGridView extends GridView
{
	public DisableMoveGridView(Context context)
	{
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Returning true reports the move as handled without passing it to the grid or its items.
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) return true;
		return super.dispatchTouchEvent(ev);
	}
}
