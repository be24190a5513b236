/*
 * Builds the shared screen for a unit's detail page: a banner pager with dot indicators, a tabbed
 * horizontal scroll of pages, and a bottom mark bar, leaving the detail, comment, logo, name and
 * mark behaviour to subclasses. A subclass calls initViewPager, initPageScroll and initBottomBar
 * after its layout is set. initPageScroll wires tab buttons to ScrollLayout screens and ends by
 * calling the three init*Info hooks. The group-buy list is filled lazily: switching to screen 0
 * with an empty adapter collects matching shops from the current mall's floors into mGroupOnList
 * and refreshes the adapter.
 */
package com.renronor.android.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renronor.action.android.DownloadBitmapAction;
import com.renronor.android.R;
import com.renronor.android.service.DeferredRunner;
import com.renronor.android.view.adapter.GroupOnListAdapter;
import com.renronor.android.view.adapter.ViewPagerAdapter;
import com.renronor.android.view.image.CircularImage;
import com.renronor.android.view.list.ScrollLayout;
import com.renronor.model.Floor;
import com.renronor.model.Mall;
import com.renronor.model.MallDetail;
import com.renronor.model.Shop;
import com.renronor.model.type.ShapeType;
import com.renronor.util.Holder;
import com.renronor.util.android.ObsvrManager;
import com.renronor.util.android.Storage;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonDetailActivity extends Activity {

	/**
	 * Extra banner image resources; it is empty, so the banner holds only the inflated header
	 * view.
	 */
	protected static final int[] mPics = {};

	private RelativeLayout[] mUnitButtons;
	private ImageView[] mBottomPoints;
	private ScrollLayout mUnitScrollLayout;
	private BaseAdapter mGroupOnListAdapter;
	private int mViewCount;
	private int mCurSel;
	private int mBannerCnt;
	private int mCurrSelectPoint;
	protected Mall mMall;
	protected MallDetail mMallDetail;
	private List<Shop> mGroupOnList = new ArrayList<Shop>();


	/**
	 * Screen indices inside the ScrollLayout; they must match the child order of main_scrolllayout
	 * and of the buttons in tab_group.
	 */
	private static final int sIdxGroupOn = 0;
	private static final int sIdxUnitDetail = 1;
	private static final int sIdxUnitComment = 2;


	protected ArrayList<View> getBannerViews() {
		ArrayList<View> bannerViews = new ArrayList<View>();
		// The first banner page shows the unit's name and icon; the default icon is set at once
		// and replaced later if a logo download succeeds.
		View v = getLayoutInflater().inflate(R.layout.adapter_unit_detail_view_pager, null);
		if (v != null) {
			TextView mallName = (TextView) v.findViewById(R.id.unit_name);
			mallName.setText(getUnitName());

			final CircularImage iconView= (CircularImage) v.findViewById(R.id.unit_icon);
			if(iconView != null)
			{
				iconView.setImageResource(R.drawable.ids_default_icon);
				if(getUnitLogo()!=null)
				{
					DownloadBitmapAction.download(iconView.getResources(), getUnitLogo(), new Holder<Bitmap>(){

						@Override
						public void set(final Bitmap bitmap) {
							// The download callback may arrive off the UI thread, so the image is
							// applied through runInMainT; a null bitmap means the download failed
							// and the shop placeholder is used instead.
							DeferredRunner.runInMainT(new Runnable(){
								@Override
								public void run() {
									if (bitmap == null) {
										iconView.setImageResource(R.drawable.default_shop_icon);
									} else {
										iconView.setImageBitmap(bitmap);
									}
								}
							});
						}

					},0);	
				}
			}
		}
		bannerViews.add(v);

		for (int i : mPics) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(i);
			bannerViews.add(imageView);
		}
		return bannerViews;
	}

	protected void initViewPager() {
		ViewPager bannerViewPager = (ViewPager) findViewById(R.id.top_view_pager);

		ViewPagerAdapter bannerViewPagerAdapter = new ViewPagerAdapter(getBannerViews());
		// One dot is created per banner page, so mBottomPoints and the pager always have the same
		// length; with the current header-only banner that is one dot.
		mBannerCnt = bannerViewPagerAdapter.getCount();

		LinearLayout layout = (LinearLayout) findViewById(R.id.points);
		mBottomPoints = new ImageView[mBannerCnt];
		for (int i = 0; i < mBannerCnt; i++) {
			ImageView view = new ImageView(this);
			view.setImageResource(R.drawable.view_pager_bottom_point);
			view.setPadding(10, 10, 10, 10);
			view.setSelected(false);
			mBottomPoints[i] = view;
			layout.addView(view);
		}

		mCurrSelectPoint = 0;
		mBottomPoints[mCurrSelectPoint].setSelected(true);

		bannerViewPager.setAdapter(bannerViewPagerAdapter);

		bannerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// Ignores out-of-range positions and reselecting the current page, so exactly one
				// dot stays selected.
				if(position < 0 || position > mBannerCnt - 1 || position == mCurrSelectPoint) {
					return;
				} else {
					mBottomPoints[mCurrSelectPoint].setSelected(false);
					mBottomPoints[position].setSelected(true);
	
					mCurrSelectPoint = position;
				}
			}
		});
	}
	
	protected void initPageScroll() {
		mUnitScrollLayout = (ScrollLayout) findViewById(R.id.main_scrolllayout);

		// Each ScrollLayout child has a matching tab button at the same index in tab_group; the
		// tab row must have at least as many children as there are screens.
		mViewCount = mUnitScrollLayout.getChildCount();

		mUnitButtons = new RelativeLayout[mViewCount];

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tab_group);
		for (int i = 0; i < mViewCount; i++) {
			mUnitButtons[i] = (RelativeLayout) linearLayout.getChildAt(i);
			// The index is stored as the tag so one listener shape can tell which screen to snap
			// to.
			mUnitButtons[i].setTag(i);
			mUnitButtons[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mUnitScrollLayout.snapToScreen((Integer) v.getTag());
				}
			});
		}

		// The detail screen is shown first, which needs at least two screens and two tab buttons.
		mCurSel = sIdxUnitDetail;
		mUnitButtons[mCurSel].setSelected(true);
		mUnitScrollLayout.setToScreen(mCurSel);
		mUnitScrollLayout.SetOnViewChangeListener(new ScrollLayout.OnViewChangeListener() {
			public void OnViewChange(int viewIndex) {				
				switch(viewIndex) {
					case sIdxGroupOn:
						// mGroupOnListAdapter is assigned by initGroupOnInfo at the end of this
						// method, so this lazy load relies on the listener firing only after that
						// call.
						if(mGroupOnListAdapter.isEmpty()) {
							getGroupPurchaseData();
						}
						break;
					case sIdxUnitDetail:
						break;
					case sIdxUnitComment:
						break;
					default:
						break;
				}
				// Tab highlighting is updated only for a real change of screen, keeping one
				// selected button.
				if(viewIndex < 0 || viewIndex > mViewCount - 1 || mCurSel == viewIndex) {
					return;
				} else {
					mUnitButtons[mCurSel].setSelected(false);
					mUnitButtons[viewIndex].setSelected(true);					
					mCurSel = viewIndex;
				}
				
			}
		});

		initDetailInfo();
		initCommentInfo();
		initGroupOnInfo();
	}
	
	public void initBottomBar() {
		LinearLayout markBar = (LinearLayout) findViewById(R.id.mark);
		if (markBar != null) {
			markBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onMark();
				}
			});
		}
	}

	/**
	 * Collects every shop whose type equals ShapeType.STR from all floors of the mall held by
	 * ObsvrManager, not from mMall; when that mall has no floor map, the list and adapter are left
	 * untouched.
	 */
	private void getGroupPurchaseData() {
		List<Shop> groupOnList = new ArrayList<Shop>();
		if(ObsvrManager.getInstance().getCurrentMall().getL() != null) {
			for(Floor floor : ObsvrManager.getInstance().getCurrentMall().getL().values()) {
				for(Shop shop : floor.getG().values()) {
					if(shop.getT() == ShapeType.STR.getValue()) {
						groupOnList.add(shop);
					}
				}
			}
			// The contents are replaced in place so the list object handed to GroupOnListAdapter
			// stays the same one that is then notified.
			mGroupOnList.clear();
			mGroupOnList.addAll(groupOnList);
			mGroupOnListAdapter.notifyDataSetChanged();
		}
	}

	protected void initGroupOnInfo() {
		fetchFloorData();
		ListView groupPurchaseListView = (ListView)findViewById(R.id.group_purchase_list_view);
		groupPurchaseListView.setEmptyView(findViewById(R.id.empty));
		mGroupOnListAdapter  = new GroupOnListAdapter(this, mGroupOnList);
		groupPurchaseListView.setAdapter(mGroupOnListAdapter);
	}

	private void fetchFloorData() {
		// Copies floor and Ps data from the stored copy onto mMall only when the stored mall has
		// at least one floor and is a different object, so an empty store never wipes existing
		// data.
		Mall mallInStore = Storage.GetInstance().getFloorOfMallList(this, mMall.getCityId(), mMall.getId());
		if (mallInStore != null && mallInStore.getL() != null && mallInStore.getL().size() > 0 && mallInStore != mMall) {
			mMall.setL(mallInStore.getL());
			mMall.setPs(mallInStore.getPs());
		}
	}

	/**
	 * Normalises punctuation spacing so each comma and period is followed by exactly one space:
	 * "a,b. c" becomes "a, b. c", and a final "end." becomes "end. " with a trailing space.
	 */
	protected String reOrgPauses(String content) {
		content = content.replace(", ", ",");
		content = content.replace(",", ", ");
		content = content.replace(". ", ".");
		content = content.replace(".", ". ");
		return content;
	}
	
	protected abstract void initCommentInfo();
	protected abstract void initDetailInfo();
	public abstract void onMark();
	protected abstract String getUnitLogo();
	protected abstract String getUnitName();
}
