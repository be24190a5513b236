/*
 * Thin Gallery subclass: both constructors and the LayoutParams type only pass through to Gallery,
 * which does the scrolling and centring.
 */
package com.renronor.android.view.coverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Horizontal cover flow of the items of a FancyCoverFlowAdapter, centred one selected.
 */
public class FancyCoverFlow extends Gallery
{
	public FancyCoverFlow(Context context)
	{
		super(context);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** Size of an item in the cover flow. */
	public static class LayoutParams extends Gallery.LayoutParams
	{
		public LayoutParams(int width, int height)
		{
			super(width, height);
		}
	}
}
