/*
 * Wraps a QuiltViewBaseGridV in a FrameLayout and feeds it views supplied by the caller, through
 * an inner BaseAdapter over mPatches. addPatchView and clear change the list and notify the
 * adapter, so the grid asks for views again. getView hands back the stored patch itself, after
 * giving it the layout params that the grid computes for that position and a uniform padding. The
 * order in which patches are added is their position in the grid.
 */
package com.renronor.android.view.quiltflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.renronor.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Quilt of patch views (attributes isVertical and childPadding) laid out by a QuiltViewBaseGridV,
 * which gives each patch its size by position. The patches keep their own click listeners.
 */
public class QuiltView extends FrameLayout
{
	/**
	 * List index is the grid position, which the grid also uses to choose each patch's size.
	 */
	private final List<View> mPatches = new ArrayList<View>();
	private final QuiltViewBaseGridV mGrid;
	private final int mChildPadding;

	private final BaseAdapter mAdapter = new BaseAdapter()
	{
		@Override
		public int getCount()
		{
			return mPatches.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mPatches.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Ids are plain positions. Patches are only appended or all cleared, so an existing
			// patch keeps its id.
			return position;
		}

		/** Each patch is its own view, so the grid must not hand it to another position. */
		@Override
		public int getItemViewType(int position)
		{
			return AdapterView.ITEM_VIEW_TYPE_IGNORE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View patch = mPatches.get(position);
			// Layout params are set on every call because a patch's size depends on its position,
			// which the grid decides.
			patch.setLayoutParams(mGrid.getChildLayoutParams(position));
			// The padding sits inside each patch on all four sides, so the content of each patch
			// is inset by childPadding.
			patch.setPadding(mChildPadding, mChildPadding, mChildPadding, mChildPadding);
			return patch;
		}
	};

	public QuiltView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QuiltView);
		// Vertical is the default when the attribute is absent.
		boolean isVertical = a.getBoolean(R.styleable.QuiltView_isVertical, true);
		mChildPadding = a.getDimensionPixelSize(R.styleable.QuiltView_childPadding, 0);
		a.recycle();

		mGrid = new QuiltViewBaseGridV(context, isVertical);
		mGrid.setAdapter(mAdapter);
		// The grid is the only child and does all of the layout.
		addView(mGrid);
	}

	public void clear()
	{
		mPatches.clear();
		// Notifies the adapter so the grid drops the old patches.
		mAdapter.notifyDataSetChanged();
	}

	public void addPatchView(View patch)
	{
		mPatches.add(patch);
		mAdapter.notifyDataSetChanged();
	}
}
