/*
 * Adapter that serves a fixed list of views the caller built; the list is held by reference, so
 * later changes to it show only after notifyDataSetChanged.
 */
package com.renronor.android.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Grid of views built beforehand: item i is views.get(i), as it is.
 */
public class GridViewAdapter extends BaseAdapter
{
	private List<View> mViews;

	public GridViewAdapter(List<View> views)
	{
		mViews = views;
	}

	@Override
	public int getCount()
	{
		return mViews.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mViews.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is ignored: each position always gets its own prebuilt view.
		return mViews.get(position);
	}
}
