/*
 * Flattens recent and all cities into two parallel lists: a row list mixing title strings and
 * cities, and the section title of each row. The inner adapter serves those rows. The scroll
 * listener shows the section of the first visible row in the floating title. setList rebuilds both
 * lists, then sets the click listener, which turns a row position back into a City id.
 */
package com.renronor.android.view.list;

import android.content.Context;
import android.util.AttributeSet;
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
import com.renronor.model.City;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * City list in sections: the recent cities first, then all cities under the first letter of
 * their abbreviation. The title of the section at the top stays floating over the list.
 */
public class CityIndexListView extends FrameLayout
{
	public interface OnCitySelectedListener
	{
		void onCitySelected(int cityId);
	}

	/** Each row is a City, or the String title of the section below it. */
	private final List<Object> mRows = new ArrayList<Object>();
	/** The section title of each row. */
	private final List<String> mSections = new ArrayList<String>();

	private final ListView mListView;
	private final TextView mFloatingTitle;

	private final BaseAdapter mAdapter = new BaseAdapter()
	{
		@Override
		public int getCount()
		{
			return mRows.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mRows.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public boolean areAllItemsEnabled()
		{
			// Title rows are disabled, so only city rows can be clicked and the cast in
			// onItemClick holds.
			return false;
		}

		@Override
		public boolean isEnabled(int position)
		{
			return mRows.get(position) instanceof City;
		}

		@Override
		public int getViewTypeCount()
		{
			return 2;
		}

		@Override
		public int getItemViewType(int position)
		{
			// Separate view types keep a title row's recycled view, with its colours, from being
			// handed to a city row.
			return isEnabled(position) ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// Inflated without attaching; the ListView adds the row itself.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.index_list_view_city_item, parent, false);
			}
			TextView text = (TextView) convertView.findViewById(R.id.index_list_view_item_text);
			Object row = mRows.get(position);
			if (row instanceof City)
			{
				text.setText(((City) row).getName());
				convertView.setBackgroundResource(R.drawable.list_city_item);
			}
			else
			{
				text.setText((String) row);
				text.setTextColor(getResources().getColor(R.color.sticky_item_text));
				convertView.setBackgroundColor(getResources().getColor(R.color.sticky_item));
			}
			return convertView;
		}
	};

	public CityIndexListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Attached to this frame, so the ids below are found among its children.
		LayoutInflater.from(context).inflate(R.layout.index_list_view_city, this, true);
		mListView = (ListView) findViewById(R.id.index_list_view_list);
		mFloatingTitle = (TextView) findViewById(R.id.index_list_view_index_floating);
		// Looks as the section title rows do.
		mFloatingTitle.setTextColor(getResources().getColor(R.color.sticky_item_text));
		mFloatingTitle.setBackgroundColor(getResources().getColor(R.color.sticky_item));
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// The bound guards against positions beyond the rows, which keeps the previous
				// title.
				if (firstVisibleItem < mSections.size()) mFloatingTitle.setText(mSections.get(firstVisibleItem));
			}
		});
	}

	public void setList(List<City> topCities, List<City> allCities, final OnCitySelectedListener listener)
	{
		mRows.clear();
		mSections.clear();
		// The recent section appears only when there is at least one recent city.
		if (topCities != null && !topCities.isEmpty())
		{
			String title = getContext().getString(R.string.top_city);
			addRow(title, title);
			for (City city : topCities) addRow(city, title);
		}
		if (allCities != null)
		{
			// Sorted as a copy, so the caller's list keeps its order.
			List<City> sorted = new ArrayList<City>(allCities);
			Collections.sort(sorted, new Comparator<City>()
			{
				@Override
				public int compare(City c1, City c2)
				{
					// Abbreviations compare upper-cased, and a missing one counts as "": "bj",
					// "SH" and null sort as null, "BJ", "SH".
					return abbr(c1).compareTo(abbr(c2));
				}
			});
			String letter = null;
			for (City city : sorted)
			{
				// A city with no abbreviation goes under "#", which comes first because "" sorts
				// before any letter.
				String cityLetter = abbr(city).isEmpty() ? "#" : abbr(city).substring(0, 1);
				// The list is sorted, so a new letter means a new section: the order above gives
				// titles #, B and S.
				if (!cityLetter.equals(letter))
				{
					letter = cityLetter;
					addRow(letter, letter);
				}
				addRow(city, letter);
			}
		}
		mFloatingTitle.setVisibility(mRows.isEmpty() ? View.GONE : View.VISIBLE);
		if (!mSections.isEmpty()) mFloatingTitle.setText(mSections.get(0));
		// Notified only after both lists are complete.
		mAdapter.notifyDataSetChanged();

		// Replaced on each call; the list has no header rows, so position indexes mRows directly.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				listener.onCitySelected(((City) mRows.get(position)).getId());
			}
		});
	}

	private void addRow(Object row, String section)
	{
		mRows.add(row);
		mSections.add(section);
	}

	private static String abbr(City city)
	{
		// toUpperCase uses the default locale.
		return city.getAbbr() == null ? "" : city.getAbbr().toUpperCase();
	}
}
