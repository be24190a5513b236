/*
 * Lists the malls of the current city, filters them by keyword and by mall type, and sorts them by
 * distance in a direction the subclass picks. A subclass calls the extended onCreate with its
 * layout, hint, microphone icon and order. That method loads malls from ObsvrManager's current
 * city, groups them by type and precomputes distances, then builds a paged grid of type tiles
 * above the list and wires up the keyword box. The keyword watcher, the type tiles and search all
 * clear, refill, sort and redisplay the one shared list mResults. A scroll listener slides the tab
 * bar up and down with the list, tracked by a four-state machine, while subclasses build each row
 * and handle taps on it.
 */
package com.renronor.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renronor.android.R;
import com.renronor.android.view.adapter.GridViewAdapter;
import com.renronor.android.view.adapter.ViewPagerAdapter;
import com.renronor.android.view.image.CircularImage;
import com.renronor.model.City;
import com.renronor.model.Mall;
import com.renronor.model.type.MallType;
import com.renronor.util.android.AUtil;
import com.renronor.util.android.LogHelper;
import com.renronor.util.android.ObsvrManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 包含搜索功能的Activity父类
 * 
 * */
public abstract class AbstractMallSearchActivity extends Activity {

	/**
	 * Malls of the current city; null means there is no current city or it has no malls, and
	 * onCreate then closes the screen.
	 */
	private HashMap<Integer, Mall> malls;
	/**
	 * Adapter over mResults; every change to mResults is followed by notifyDataSetChanged so the
	 * list redraws.
	 */
	private BaseAdapter mAdapter;

	private EditText mKeyword;

	/**
	 * Rows currently shown. The adapter and getView both read this same instance, so it is only
	 * cleared and refilled in place, never reassigned after initMallData.
	 */
	private List<Mall> mResults;
	/**
	 * Distance of each mall from the current position, computed once in initMallData so sorting
	 * never recomputes it.
	 */
	private HashMap<Mall, Float> mDistanceHashMap;

	/**
	 * Tiles per pager page; with the 4-column grid used in setViewPagerData, a full page is two
	 * rows of four.
	 */
	private static final int ICON_NUMBER_PER_GRID = 8;

	/**
	 * Bar that is shifted up out of sight as the list scrolls up and brought back as it scrolls
	 * down.
	 */
	private LinearLayout mQuickReturnView;
	/**
	 * Screen position of the first visible list child at the previous scroll callback; only the y
	 * value at index 1 is compared.
	 */
	private int[] mLastLocation = new int[2];
	private int mLastVisiblePosition = 0;
	private LinearLayout mSearchTabViewPagerLinearLayout;

	/**
	 * Malls grouped by type; its size is the number of type tiles and decides which pager layout
	 * initViewPager uses.
	 */
	private HashMap<MallType, List<Mall>> mMallTypeListHashMap;
	/**
	 * One tile per type, ordered by descending mall count; setViewPagerData cuts it into pages of
	 * eight.
	 */
	private List<View> mMallTypeViewList;
	/**
	 * Type whose tile is selected; null means no type filter is active.
	 */
	private MallType mCurrentMallType;
	/**
	 * Current upward shift of the bar in pixels, kept between 0 (fully shown) and the bar's height
	 * (hidden).
	 */
	private int mTranslateDistance;
	private ListView mListView;
	/**
	 * SHOW means a shift of 0 and HIDDEN means a shift of the full height; UP and DOWN mean the
	 * bar is partly shifted and last moved in that direction.
	 */
	private enum TRANSLATE_STATE {
		UP, DOWN, HIDDEN, SHOW
	}

	private TRANSLATE_STATE mTranslateState;
	
	/**
	 * Distance order: BIG_SMALL puts the farthest mall first, SMALL_BIG the nearest.
	 */
	public enum Order{
		BIG_SMALL, SMALL_BIG;
	}

	/**
	 * Subclasses call this from their own onCreate. Mall data is built before any view, because
	 * initViewPager reads the type map and tile list and the adapter wraps mResults.
	 */
	public void onCreate(Bundle savedInstanceState, int layoutResId,
			int inputHintResId, Drawable microphoneDrawable, Order order) {
		// V super.onCreate must call first V
		super.onCreate(savedInstanceState);
		setContentView(layoutResId);

		// With no current city, malls stays null and the next check closes the screen.
		City currentCity = ObsvrManager.getInstance().getCurrentCity();
		if(null != currentCity){
			malls = currentCity
				.getMalls();
		}

		if (malls == null) {
			finish();
			// Returning here stops the view setup below from running on a finishing screen with no
			// data.
			return;
		}
		
		initMallData();

		View backView = findViewById(R.id.back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbstractMallSearchActivity.this.finish();
			}
		});

		mKeyword = (EditText) findViewById(R.id.title_center_edit);
		// Only a left drawable is set, and setCompoundDrawables does not size it, so the caller
		// must pass a drawable whose bounds are already set.
		mKeyword.setCompoundDrawables(microphoneDrawable, null, null, null);
		// A resource id of 0 or less keeps the hint from the layout.
		if (inputHintResId > 0) {
			mKeyword.setHint(inputHintResId);

		}
		// Every edit reruns search, which rebuilds and re-sorts mResults.
		mKeyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				AbstractMallSearchActivity.this.search();
			}
		});

		View searchView = findViewById(R.id.title_microphone);
		searchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

		// simple_list_item_1 is never inflated because getView is overridden. Rows come from the
		// subclass, and the click listener is set on each bind so a tap passes the mall bound to
		// that position to selected.
		mAdapter = new ArrayAdapter<Mall>(this,
				android.R.layout.simple_list_item_1, mResults) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final Mall mall = mResults.get(position);

				View view = getViewByMall(mall, convertView);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						AbstractMallSearchActivity.this.selected(mall);
					}
				});
				return view;

			}
		};
		
		mQuickReturnView = (LinearLayout) findViewById(R.id.search_tab);
		mSearchTabViewPagerLinearLayout = (LinearLayout) findViewById(R.id.search_tab_view_pager);
		// The bar starts fully shown with no shift.
		mTranslateState = TRANSLATE_STATE.SHOW;
		mTranslateDistance = 0;
		mListView = (ListView) findViewById(R.id.activity_outdoor_listview_result); 
        // initViewPager adds a list header, so it runs before setAdapter; older platform versions
        // require headers to be added first.
        initViewPager(mListView);
		mListView.setAdapter(mAdapter);
		
		//设置empty view并设置为可获得焦点
		ViewStub emptyView = (ViewStub) findViewById(R.id.empty);
		// The stub is shown in place of the list whenever the adapter has no rows.
		mListView.setEmptyView(emptyView);
		mListView.setFocusable(true);
		mListView.setFocusableInTouchMode(true);
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//当停止滑动并且处于最顶部位置时处理顶部
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0) {
					doHiddenHeader();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// If the list has no child, location stays (0,0).
				int location[] = new int[2]; //获取第一个View实际的位置
				View firstVisibleView = view.getChildAt(0);
				
				if(firstVisibleView != null) {
					firstVisibleView.getLocationOnScreen(location);
				}
				
				// Vertical movement of the first visible child since the previous callback.
				int distance = Math.abs(mLastLocation[1] - location[1]);

				// When the first visible position changes, the previous first child has scrolled
				// off. The scroll amount is estimated as the new first child's height minus the
				// measured shift, for example a height of 120 and a shift of 30 give 90 px.
				if(mLastVisiblePosition < firstVisibleItem) {//上滑
					//处理显示碎布
					doListViewUp(firstVisibleView.getHeight() - distance);
					
				} else if(mLastVisiblePosition > firstVisibleItem) {//下滑
					doListViewDown(firstVisibleView.getHeight() - distance);
					
				} else {//同一个view 看y轴的坐标是否发生变化
			
					// The same first item moved up on screen, so the content scrolled up by
					// exactly the measured distance.
					if(mLastLocation[1] > location[1]) {//判断view的坐标
						doListViewUp(distance);
						
					} else if(mLastLocation[1] < location[1]){
						doListViewDown(distance);
					} 
				}
				
				// Saved for the comparison in the next callback.
				mLastLocation = location;
				mLastVisiblePosition = firstVisibleItem;
			}
		});
		
		mListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves touch handling and scrolling to the list itself.
				return false;
			}
		}); 
		
		// Selects the comparator that sortResultByDistance uses from here on.
		this.setOrder(order);
	}
	
	/**
	 * Resets all collections and clears the type filter, then records each mall's distance and
	 * groups malls by type. It fills mResults with all malls sorted by distance and creates one
	 * tile per type, ordered from most malls to fewest.
	 */
	private void initMallData() {
		mDistanceHashMap = new HashMap<Mall, Float>();
		mMallTypeListHashMap = new HashMap<MallType, List<Mall>>();
		mMallTypeViewList = new ArrayList<View>();
		mResults = new ArrayList<Mall>();
		mCurrentMallType = null;
				
		// 将商场按类型分开
		for (Mall mall : malls.values()) {
			
			// 计算每个商场与现在位置的距离,在按距离排序时直接取
			mDistanceHashMap.put(mall, AUtil.calculateDistance(mall));
			
			// Malls whose type values map to the same MallType share one list.
			MallType mallType = MallType.get(mall.getType());
			
			// 按类别分组
			if (mMallTypeListHashMap.containsKey(mallType)) {
				mMallTypeListHashMap.get(mallType).add(mall);
			} else {
				List<Mall> mallsList = new ArrayList<Mall>();
				mallsList.add(mall);
				mMallTypeListHashMap.put(mallType, mallsList);
			}
			
		}
		
		// The list starts with every mall, unfiltered.
		mResults.addAll(malls.values());
		sortResultByDistance();
		
		// 按商场类型的数目排序
		List<Pair<MallType, Integer>> mallTypePairList = new ArrayList<>();
		for (Map.Entry<MallType, List<Mall>> entry : mMallTypeListHashMap
				.entrySet()) {

			mallTypePairList.add(new Pair<MallType, Integer>(entry.getKey(),
					entry.getValue().size()));

		}

		// Sorts by descending count, so counts 5, 2, 9 become 9, 5, 2. Collections.sort is stable,
		// so equal counts keep the map's iteration order.
		Collections.sort(mallTypePairList,
				new Comparator<Pair<MallType, Integer>>() {
					@Override
					public int compare(Pair<MallType, Integer> lhs,
							Pair<MallType, Integer> rhs) {
						return Integer.compare(rhs.second, lhs.second);
					}
				});

		// 生成MallType的View
		int mallTypePairListSize = mallTypePairList.size();
		// Tile order follows the sorted count order.
		for (int i = 0; i < mallTypePairListSize; i++) {
			mMallTypeViewList.add(getMallTypeView(mallTypePairList.get(i).first));
		}
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager(ListView listView) {
		// Up to 4 types fit one row and get the shorter pager, the shorter list header and no page
		// dots. 5 to 8 types fill one full page with no dots. More than 8 need several pages, so
		// the dots are shown; for example, 12 types use the last branch with 2 pages.
		int mallTypeNumber = mMallTypeListHashMap.size();
		LinearLayout searchTabViewPager;

		LinearLayout bottomPointLinearLayout;
		View listHeaderView;
		if (mallTypeNumber <= ICON_NUMBER_PER_GRID / 2) {
			searchTabViewPager = (LinearLayout) getLayoutInflater().inflate(
					R.layout.activity_indoor_search_view_pager_half, null);
			bottomPointLinearLayout = (LinearLayout) searchTabViewPager
					.findViewById(R.id.bottom_point);
			
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.search_tab_view_pager_item));
            mSearchTabViewPagerLinearLayout.setLayoutParams(layoutParams);
            bottomPointLinearLayout.setVisibility(View.GONE);
            listHeaderView = getLayoutInflater().inflate(R.layout.activity_outdoor_search_header,null);
            
		} else if (mallTypeNumber <= ICON_NUMBER_PER_GRID) {
			searchTabViewPager = (LinearLayout) getLayoutInflater().inflate(
					R.layout.activity_indoor_search_view_pager, null);
			
			bottomPointLinearLayout = (LinearLayout) searchTabViewPager
					.findViewById(R.id.bottom_point);
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					getResources()
							.getDimensionPixelSize(R.dimen.search_tab_view_pager_height));
			mSearchTabViewPagerLinearLayout.setLayoutParams(layoutParams);
			listHeaderView = getLayoutInflater().inflate(R.layout.activity_outdoor_search_heigh_header,null);
			bottomPointLinearLayout.setVisibility(View.GONE);
			
		} else {
			searchTabViewPager = (LinearLayout) getLayoutInflater().inflate(
					R.layout.activity_indoor_search_view_pager, null);
			
			bottomPointLinearLayout = (LinearLayout) searchTabViewPager
					.findViewById(R.id.bottom_point);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					getResources()
							.getDimensionPixelSize(R.dimen.search_tab_view_pager_height));
			mSearchTabViewPagerLinearLayout.setLayoutParams(layoutParams);
			
			listHeaderView = getLayoutInflater().inflate(R.layout.activity_outdoor_search_heigh_header,null);
			bottomPointLinearLayout.setVisibility(View.VISIBLE);
			
		}
		
		// The header is added here, before onCreate calls setAdapter.
		listView.addHeaderView(listHeaderView);
		
		ViewPager searchTabViewPagerViewPager = (ViewPager) searchTabViewPager
				.findViewById(R.id.view_pager);
		searchTabViewPagerViewPager.setBackgroundColor(getResources().getColor(
				R.color.white));
		// The empty listener makes the container clickable, so taps on it are consumed and do not
		// reach views beneath.
		searchTabViewPager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
		// 为searchTabViewPagerViewPager填入数据

		setViewPagerData(searchTabViewPagerViewPager, bottomPointLinearLayout);
        
		// Clearing first makes the container hold only this pager.
		mSearchTabViewPagerLinearLayout.removeAllViews();
		mSearchTabViewPagerLinearLayout.addView(searchTabViewPager);
	}

	/**
	 * The page count is the type count divided by 8, rounded up, so 10 types give 2 pages with 8
	 * and 2 tiles. Each page is a 4-column GridView over tiles taken in order from
	 * mMallTypeViewList, and each tile view lands on exactly one page.
	 */
	private void setViewPagerData(ViewPager searchTabViewPagerViewPager,
			final LinearLayout bottomPointLinearLayout) {
		ArrayList<View> indoorSearchTabViewPagerGridList = new ArrayList<View>();
		int mallTypeNumber = mMallTypeListHashMap.size();
		GridViewAdapter mallTypeGridViewAdapter;
		GridView mallTypeGridView;
		int pageNumber = (int) Math.ceil(mallTypeNumber
				/ (float) ICON_NUMBER_PER_GRID);

		// 这里设置底部的指示点

		initViewPagerBottomPoints(bottomPointLinearLayout, pageNumber);

		for (int pageIndex = 0; pageIndex < pageNumber; ++pageIndex) {
			List<View> viewArrayList = new ArrayList<View>();

			for (int i = 0; i < ICON_NUMBER_PER_GRID; ++i) {
				int tileIndex = pageIndex * ICON_NUMBER_PER_GRID + i;

				// The last page may be partial, so the loop stops at the final tile.
				if (tileIndex >= mallTypeNumber) {
					break;
				}
				// 把按分类得到的view填入列表
				View viewPagerItem = mMallTypeViewList.get(tileIndex);
				viewArrayList.add(viewPagerItem);
			}
			mallTypeGridViewAdapter = new GridViewAdapter(viewArrayList);
			mallTypeGridView = new GridView(this);
			mallTypeGridView.setAdapter(mallTypeGridViewAdapter);
			mallTypeGridView.setNumColumns(4);
			mallTypeGridView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			indoorSearchTabViewPagerGridList.add(mallTypeGridView);

		}

		ViewPagerAdapter searchTabViewPagerAdapter = new ViewPagerAdapter(
				indoorSearchTabViewPagerGridList);

		searchTabViewPagerViewPager.setAdapter(searchTabViewPagerAdapter);
		// On a page change the dot with the same index is selected and the others cleared. Indexes
		// match because initViewPagerBottomPoints adds one dot per page in order.
		searchTabViewPagerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onPageSelected(int i) {
				for (int index = 0; index < bottomPointLinearLayout
						.getChildCount(); ++index) {
					View point = bottomPointLinearLayout
							.getChildAt(index);
					if (null != point) {
						if (index == i) {
							point.setSelected(true);
						} else {
							point.setSelected(false);
						}
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});

	}
	
	/**
	 * 生成位置ViewPager的masllType类型的View
	 * 
	 * @param mallType
	 * @return 生成的View
	 */
	@SuppressLint("InflateParams")
	private LinearLayout getMallTypeView(final MallType mallType) {
		// The tile's name and icon are found by a resource name made of the R.string.mall_type
		// text followed by the lower-case type name, looked up as both a string and a drawable.
		// Tapping the tile toggles the type filter.
		LinearLayout viewPagerItem = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.item_sear_tab_view_pager, null);

		final TextView textView = (TextView) viewPagerItem
				.findViewById(R.id.type_name);
		final CircularImage iconView = (CircularImage) viewPagerItem
				.findViewById(R.id.type_pic);
		String typeResName = getString(R.string.mall_type)
				+ mallType.getName().toLowerCase();
		// getIdentifier returns 0 when no resource has that name, so the raw type name is used
		// instead.
		int typeNameResId = getResources().getIdentifier(typeResName,
				"string", getPackageName());
		// 没有对应的字符串资源时使用类型名
		String typeName = typeNameResId != 0 ? getString(typeNameResId) : null;
		if (typeName == null) {
			typeName = mallType.getName();
		}
		textView.setText(typeName);

		int typeResId = getResources().getIdentifier(typeResName,
				"drawable", getPackageName());
		// A missing drawable falls back to the default icon.
		if (typeResId == 0) {
			typeResId = R.drawable.ids_default_icon;
		}
		iconView.setImageResource(typeResId);

		viewPagerItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// setText fires the text watcher, so search runs and fills mResults with all
				// malls; the code below then clears and rebuilds it.
				mKeyword.setText("");
				//没有选中之前，清除选中的标志,并清空家的内容
				for (View mallTypeView : mMallTypeViewList) {
					View circularImage = mallTypeView.findViewById(R.id.type_pic);
					circularImage.setSelected(false);
					
					TextView textView = (TextView) mallTypeView
							.findViewById(R.id.type_name);
					textView.setTextColor(getResources().getColor(R.color.black));
				}

				mResults.clear();
				// 选中新的
			
				if (mCurrentMallType != mallType) {
					
					iconView.setSelected(true);
					textView.setTextColor(getResources().getColor(
							R.color.orange_light));
					
					mCurrentMallType = mallType;
					mResults.addAll(mMallTypeListHashMap.get(mallType));
					
				} else {
					mCurrentMallType = null;
					mResults.addAll(malls.values());

				}

				sortResultByDistance();
				mAdapter.notifyDataSetChanged();
			}
		});

		return viewPagerItem;
	}

	/**
	 * 初始化ViewPager的BottomPoint
	 * 
	 * @param bottomPointLinearLayout
	 *            需要填的BottomPoint布局
	 * @param pageNumber
	 *            页数
	 */
	private void initViewPagerBottomPoints(
			LinearLayout bottomPointLinearLayout, int pageNumber) {
		// The dots are rebuilt each time; the first is selected because the pager opens on page 0.
		bottomPointLinearLayout.removeAllViews();
		for (int i = 0; i < pageNumber; ++i) {
			ImageView bottomPointImageView = new ImageView(this);
			bottomPointImageView
					.setImageResource(R.drawable.view_pager_bottom_point);
			// Padding is in raw pixels, not density-scaled.
			bottomPointImageView.setPadding(10, 10, 10, 10);
			if (i == 0) {
				bottomPointImageView.setSelected(true);
			} else {
				bottomPointImageView.setSelected(false);
			}

			bottomPointLinearLayout.addView(bottomPointImageView);
		}
	}
	
	/**
	 * 处理ListView向上滚动的显示碎布
	 * @param distance
	 */
	private void doListViewUp(int distance) {
		// Adds the upward scroll to the shift and caps it at the bar height; for example, height
		// 100 with a shift of 70 plus 40 is capped to 100 and becomes HIDDEN. Once HIDDEN, further
		// upward scrolling is ignored. The bar moves by a negative translation so it slides
		// upward.
		switch(mTranslateState) {
		case SHOW:
		case UP:
		case DOWN:
			mTranslateDistance += distance;
			if (mTranslateDistance < mQuickReturnView.getHeight()) {
				mTranslateState = TRANSLATE_STATE.UP;
			} else {
				mTranslateDistance = mQuickReturnView.getHeight();
				mTranslateState = TRANSLATE_STATE.HIDDEN;
			}
			
			LogHelper.v("mTranslateDistance", -mTranslateDistance + " distance " + distance);
			mQuickReturnView.setTranslationY(-mTranslateDistance);
			
			break;
		case HIDDEN:
			break;
		}
	}
	
	/**
	 * 处理ListView向下滚动显示碎布
	 * @param distance
	 */
	private void doListViewDown(int distance) {
		// Subtracts the downward scroll from the shift and floors it at 0; for example, a shift of
		// 30 minus 50 becomes 0 and the state SHOW. Once SHOW, further downward scrolling is
		// ignored.
		switch(mTranslateState) {
		// HIDDEN and UP fall through to the shared DOWN handling.
		case HIDDEN:
			
		case UP:
			
		case DOWN:
			mTranslateDistance -= distance;
			
			if (mTranslateDistance > 0) {
				mTranslateState = TRANSLATE_STATE.DOWN;
			} else {
				mTranslateDistance = 0;
				mTranslateState = TRANSLATE_STATE.SHOW;
			}
			
			LogHelper.d("mTranslateDistance", -mTranslateDistance + " distance " + distance);
			mQuickReturnView.setTranslationY(-mTranslateDistance);
			
			break;
		case SHOW:
			break;
		}	
	}
	
	/**
	 * 处理ListView的顶部碎布
	 */
	private void doHiddenHeader() {
	
	}

	/**
	 * An empty keyword shows every mall regardless of the selected type; otherwise searchKeyword
	 * filters. Either way the result is sorted, redrawn and scrolled back to the first position.
	 */
	public void search() {
		Editable input = mKeyword.getText();

		if (input == null || input.toString().equals("")) {
			mResults.clear();
			mResults.addAll(malls.values());
		} else {
			searchKeyword(input.toString());
		}

		sortResultByDistance();
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(0);
	}

	/**
	 * 根据搜索关键字搜索
	 * 
	 * @param word
	 */
	private void searchKeyword(String word) {
		mResults.clear();
		
		//若没有选中按类别筛选,则搜索所有商场
	
		if (mCurrentMallType == null) {
			mResults.addAll(malls.values());
		} else {//否则 在改分类里搜索
			mResults.addAll(mMallTypeListHashMap.get(mCurrentMallType));
		}

		// Removing through the iterator avoids a ConcurrentModificationException while filtering
		// in place.
		Iterator<Mall> mallsIterator = mResults.iterator();

		while (mallsIterator.hasNext()) {
			Mall mall = mallsIterator.next();
			if (!(mall.getNm().contains(word) ||

			mall.getAbbr().contains(word.toUpperCase()))) {
				mallsIterator.remove();
			}

		}
	}
	
	/**
	 * 按距离进行排序
	 */
	private void sortResultByDistance() {
		Collections.sort(mResults, new Comparator<Mall>() {

			@Override
			public int compare(Mall lhs, Mall rhs) {
				return comparator.compare(new Pair<Mall, Float>(lhs, mDistanceHashMap.get(lhs)), new Pair<Mall, Float>(rhs, mDistanceHashMap.get(rhs)));
			}
		});
	}
	
	private Comparator<Pair<Mall, Float>> mSmallBigComparator = new Comparator<Pair<Mall, Float>>() {

		@Override
		public int compare(Pair<Mall, Float> lhs, Pair<Mall, Float> rhs) {
			return Float.compare(lhs.second, rhs.second);
		}
		
	};
	
	private Comparator<Pair<Mall, Float>> mBigSmallComparator = new Comparator<Pair<Mall, Float>>() {

		@Override
		public int compare(Pair<Mall, Float> lhs, Pair<Mall, Float> rhs) {
			return Float.compare(rhs.second, lhs.second);
		}
		
	};
	
	/**
	 * Nearest first until setOrder changes it.
	 */
	private Comparator<Pair<Mall, Float>> comparator =  mSmallBigComparator; 
	
	
	/**
	 * Only swaps the comparator; the current list is not re-sorted until the next sort.
	 */
	public void setOrder(Order order) {
	
		switch(order) {
		case BIG_SMALL:
			comparator = mBigSmallComparator;
			break;
		case SMALL_BIG:
			comparator = mSmallBigComparator;
			break;
		}
	}

	/**
	 * Returns RESULT_CANCELED with an empty Intent. onBackPressed routes here, while the back view
	 * in onCreate only calls finish.
	 */
	protected void cancel() {

		Intent result = new Intent();
		setResult(RESULT_CANCELED, result);
		this.finish();
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	/**
	 * 当点击列表中的某一项时执行的方法
	 * @param mall
	 */
	public abstract void selected(Mall mall);
	
	/**
	 * 返回列表中每一项的view
	 * @param mall
	 * @return
	 */
	public abstract View getViewByMall(Mall mall, View view);

}
