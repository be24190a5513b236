/*
 * A two-column grid whose children are sized as multiples of one base cell, half the view width.
 * The width is first estimated from the display metrics, then replaced by the real size once
 * layout reports it. Child layout params come from the width and height ratios that
 * QuiltViewPatch.init gives for a position.
 */
package com.renronor.android.view.quiltflow;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.renronor.android.R;

/**
 * Grid view that sizes its children as quilt patches.
 *
 */
public class QuiltViewBaseGridV extends GridView
{
	private static final int sNumOfColumns = 2;

	private int view_width;
	private int view_height;

	/**
	 * Returns QuiltViewBaseGridV Instance.
	 * 
	 * @param context
	 * @param isVertical
	 */
	public QuiltViewBaseGridV( Context context, boolean isVertical )
	{
		super(context);
		view_width = -1;
		view_height = -1;

		// Estimates the size from the display before any layout, since onSizeChanged has not yet
		// run; the height also removes the title and bottom bar heights and a further fixed 130
		// pixels.
		if ( view_width == -1 && getResources() != null )
		{
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			int screenWidth = displayMetrics.widthPixels;
			int screenHeight = displayMetrics.heightPixels - getResources().getDimensionPixelSize(R.dimen.title_height)
					- getResources().getDimensionPixelSize(R.dimen.bottom_bar_height) - 130;
			this.view_width = screenWidth - this.getPaddingLeft() - this.getPaddingRight();
			this.view_height = screenHeight - this.getPaddingTop() - this.getPaddingBottom();
		}
		// Must follow the estimate, because setColumnWidth reads getBaseWidth, which reads
		// view_width.
		setupLayoutParams();

	}

	public void setupLayoutParams()
	{
		setNumColumns( sNumOfColumns );

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT );

		setLayoutParams( params );
		setColumnWidth( getBaseWidth() );
		// Columns stay exactly getBaseWidth() wide, so patch sizes line up.
		setStretchMode( NO_STRETCH );
	}

	/**
	 * Returns LayoutParams for the child view at specified position.
	 * 
	 * @param pos
	 * @return AbsListView.LayoutParams
	 */
	public AbsListView.LayoutParams getChildLayoutParams( int pos )
	{

		// A negative position keeps a 0 by 0 size.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams( 0, 0 );
		if ( pos >= 0 )
		{
			QuiltViewPatch patch = QuiltViewPatch.init( pos, sNumOfColumns );
			// With view_width 1080, the base is 540, so a width ratio of 2 gives 1080.
			param.width = getBaseWidth() * patch.getWidthRatio();
			// Height is also scaled by the base width, so one ratio unit is a square cell.
			param.height = getBaseWidth() * patch.getHeightRatio();
		}
		return param;
	}

	public ViewGroup.LayoutParams getChildLayoutParams()
	{
		// Uses the current child count as the position, so this sizes the next child to be added.
		QuiltViewPatch patch = QuiltViewPatch.init( getChildCount(), sNumOfColumns );
		return new AbsListView.LayoutParams( getBaseWidth() * patch.getWidthRatio(), getBaseWidth() * patch.getHeightRatio() );
	}

	public int getBaseWidth()
	{
		// Integer division: a width of 1081 gives 540.
		return view_width / sNumOfColumns;
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		if ( getLayoutParams() != null && getLayoutParams().height == FrameLayout.LayoutParams.WRAP_CONTENT )
		{
			// An AT_MOST spec this large lets the grid measure all rows when wrapping its content;
			// the shift keeps the value within MeasureSpec's size bits.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec( Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST );
		}

		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
	}

	@Override
	protected void onSizeChanged( int xNew, int yNew, int xOld, int yOld )
	{
		super.onSizeChanged( xNew, yNew, xOld, yOld );
		view_width = xNew;
		view_height = yNew;
	}

}
