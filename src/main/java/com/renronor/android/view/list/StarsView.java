/*
 * Builds five equally sized ImageViews in a row once, in the constructor, and keeps the score in
 * mScore. set() repaints the stars so the first score of them show star_on and the rest show star.
 * Each star's click sets the score to its position plus one.
 */
package com.renronor.android.view.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renronor.android.R;

/**
 * A score of 0 to 5 shown as five stars (attributes size and margin). Tapping star i sets the
 * score to i + 1 until setTouchEnable(false).
 */
public class StarsView extends LinearLayout implements View.OnClickListener
{
	private static final int STAR_COUNT = 5;

	/** 0 when no star is on. */
	private int mScore = 0;

	public StarsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);

		// When the size attribute is absent the star_size_normal dimension is used, and the margin
		// defaults to 0.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StarsView);
		int size = a.getDimensionPixelSize(R.styleable.StarsView_size,
				getResources().getDimensionPixelSize(R.dimen.star_size_normal));
		int margin = a.getDimensionPixelSize(R.styleable.StarsView_margin, 0);
		// The TypedArray must be recycled once all the values are read.
		a.recycle();

		for (int i = 0; i < STAR_COUNT; i++)
		{
			ImageView star = new ImageView(context);
			LayoutParams params = new LayoutParams(size, size);
			// The margin goes before every star except the first, so it only separates stars.
			if (i > 0) params.leftMargin = margin;
			star.setOnClickListener(this);
			addView(star, params);
		}
		set(0);
	}

	/**
	 * The score is stored as given, without clamping. set(3) turns on stars 0 to 2; any value of 5
	 * or more turns on all five, and 0 or less turns on none.
	 */
	public void set(int score)
	{
		mScore = score;
		for (int i = 0; i < STAR_COUNT; i++)
		{
			((ImageView) getChildAt(i)).setImageResource(i < score ? R.drawable.star_on : R.drawable.star);
		}
	}

	public int get()
	{
		return mScore;
	}

	/** A display-only view leaves its taps to its parent (a list row, a popup). */
	public void setTouchEnable(boolean enable)
	{
		for (int i = 0; i < STAR_COUNT; i++)
		{
			getChildAt(i).setClickable(enable);
		}
	}

	/**
	 * Stars are children 0 to 4 in the order they were added, so tapping the third star (index 2)
	 * sets the score to 3.
	 */
	@Override
	public void onClick(View star)
	{
		set(indexOfChild(star) + 1);
	}
}
