/*
 * A plain View whose whole content is its background drawable.
 */
package com.renronor.android.view.glcoverflow;

import android.content.Context;
import android.view.View;

import com.renronor.android.R;

/**
 * Backdrop behind the cover flow, which is drawn on a translucent surface.
 */
public class BackgroundView extends View
{
	public BackgroundView(Context context)
	{
		super(context);
		// The drawable is stretched over the view's full bounds.
		setBackgroundResource(R.drawable.background);
	}
}
