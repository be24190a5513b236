/*
 * Keeps the floors, the current floor index and a listener, and lets its adapter draw the rows in
 * reverse order through toFloorIndex. A tap and a report from the 3D view both end in
 * setFloorIndex. The index is stored at once, but list changes and redraws are posted to the main
 * thread. As a result the Runnables queued by setFloorList and setFloorIndex run in order.
 */
package com.renronor.android.view.list;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renronor.android.R;
import com.renronor.m3d.android.interfaces.FloorSelectorM3D;
import com.renronor.model.Floor;
import com.renronor.util.android.ObsvrManager;

import java.util.ArrayList;
import java.util.List;

/**
 * List of a mall's floors, the top floor first; the current one is marked. Floor indices are
 * positions in the list given to setFloorList (lowest level first). Picking a floor makes it
 * ObsvrManager's current floor index, which the 3D view follows; the 3D view reports the floor
 * it shows through setFloorIndex, which marks it and tells the FloorChangeListener.
 */
public class FloorSelector extends FrameLayout implements FloorSelectorM3D
{
	public interface FloorChangeListener
	{
		void update(int floorIndex);
	}

	/**
	 * Replaced only inside a posted Runnable, so the adapter reads it on the main thread.
	 */
	private List<Floor> mFloors = new ArrayList<Floor>();
	private FloorChangeListener mListener;
	/** Set from the GL thread as well as the main thread. */
	private volatile int mCurrentIndex = 0;

	private final BaseAdapter mAdapter = new BaseAdapter()
	{
		@Override
		public int getCount()
		{
			return mFloors.size();
		}

		@Override
		public Object getItem(int position)
		{
			// position counts from the top; getItem returns the floor at the matching index.
			return mFloors.get(toFloorIndex(position));
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Only TextViews are created below, so a recycled row is always one.
			TextView text = (TextView) convertView;
			if (text == null)
			{
				text = new TextView(getContext());
				text.setGravity(Gravity.CENTER);
				// getDimension already gives pixels, hence the PX unit.
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.floor_picker_textsize));
				text.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						getResources().getDimensionPixelSize(R.dimen.floor_selector_item_h)));
			}
			// With 4 floors and current index 0, only position 3, the bottom row, is marked.
			boolean current = toFloorIndex(position) == mCurrentIndex;
			text.setText(((Floor) getItem(position)).getNm());
			text.setTextColor(getResources().getColor(current ? R.color.orange_light : R.color.floor_selector_default));
			text.setBackgroundResource(current ? R.drawable.floor_selector_pointer : 0);
			return text;
		}
	};

	public FloorSelector(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.floor_selector, this, true);
		ListView list = (ListView) findViewById(R.id.floor_selector_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				int floorIndex = toFloorIndex(position);
				// The observer manager is told first, then the list is marked and the listener is
				// told.
				ObsvrManager.getInstance().setCurrentFloorIndex(floorIndex);
				setFloorIndex(floorIndex);
			}
		});
	}

	/** floors: lowest level first. Shows the first floor as current. */
	public void setFloorList(final List<Floor> floors, FloorChangeListener listener)
	{
		// Stored at once, so the setFloorIndex call below already reaches the new listener.
		mListener = listener;
		// The list changes on the main thread, together with its notification.
		post(new Runnable()
		{
			@Override
			public void run()
			{
				// Swapped on the main thread right before the notification, so no layout sees the
				// new list unannounced.
				mFloors = floors;
				mAdapter.notifyDataSetChanged();
			}
		});
		// Its redraw is queued after the list swap above, so index 0 is marked against the new
		// list.
		setFloorIndex(0);
	}

	@Override
	public void setFloorIndex(int floorIndex)
	{
		mCurrentIndex = floorIndex;
		// The listener runs on the caller's thread, which is the GL thread when the 3D view
		// reports.
		if (mListener != null) mListener.update(floorIndex);
		// The redraw is posted because this may be called from the GL thread, and views change
		// only on the main thread.
		post(new Runnable()
		{
			@Override
			public void run()
			{
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getCurrentFloorIndex()
	{
		return mCurrentIndex;
	}

	/** Rows run from the top floor down. */
	private int toFloorIndex(int position)
	{
		// With 5 floors, position 0 is index 4 and position 4 is index 0; the same mapping works
		// both ways.
		return mFloors.size() - 1 - position;
	}
}
