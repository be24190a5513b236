/*
 * Shows the detail page for the mall that ObsvrManager holds as current, using
 * CommonDetailActivity's shared layout. initData runs first so that mMall and mMallDetail are set
 * before the later init steps. The overrides for logo, name and detail text read those fields.
 * When nothing is stored, placeholder detail text stands in. onMark opens the mark editor for this
 * mall.
 */
package com.renronor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renronor.android.R;
import com.renronor.android.util.MarkHelper;
import com.renronor.model.City;
import com.renronor.model.MallDetail;
import com.renronor.util.Util;
import com.renronor.util.android.ObsvrManager;
import com.renronor.util.android.Storage;

public class OutdoorMallDetailActivity extends CommonDetailActivity
{
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_unit_detail);

		// If initData finishes because there is no current mall, the remaining init calls still
		// run, which is why the getters and initDetailInfo check mMall for null.
		initData();
		initTitle();
		initViewPager();
		initPageScroll();
		initBottomBar();
	}
	
	
	@Override
	protected String getUnitLogo()
	{
		return mMall == null ? null : mMall.getLogo();
	}

	@Override
	protected String getUnitName()
	{
		return mMall == null ? null : mMall.getNm();
	}
	
	private void initData()
	{
		mMall = ObsvrManager.getInstance().getCurrentMall();
		if (mMall == null)
		{
			finish();
			return;
		}
		
		mMallDetail = Storage.GetInstance().getMallDetail(this, mMall.getCityId(), mMall.getId());
		// With no stored detail, each field gets a placeholder marking it as awaiting download, so
		// the page never shows null text.
		if (mMallDetail == null)
		{
			mMallDetail = new MallDetail();
			mMallDetail.setBrief("商场简介...(待下载更新))");
			mMallDetail.setBus("公交路线...(待下载更新)");
			mMallDetail.setOpen("商场营业时间...(待下载更新)");
			mMallDetail.setPhone("商场联系电话...(待下载更新)");
			mMallDetail.setSinatopic("公交路线...(待下载更新)");
		}
	}
	
	private void initTitle()
	{
		// 设置标题栏左侧按钮
		LinearLayout leftLay = (LinearLayout) findViewById(R.id.title_left);
		View backView = getLayoutInflater().inflate(R.layout.title_button_back, null);
		if(backView != null)
		{
			leftLay.addView(backView);
			// The click listener sits on the whole left container, not only on the inflated back
			// view.
			leftLay.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					OutdoorMallDetailActivity.this.finish();
				}
			});
		}
		
		LinearLayout centerLay = (LinearLayout) findViewById(R.id.title_center);
		TextView centerText = (TextView)getLayoutInflater().inflate(R.layout.title_center_text, null);
		if (centerText != null)
		{
			centerText.setText(R.string.mall_detail);
			centerLay.addView(centerText);
		}
	}
	
	@Override
	protected void initDetailInfo()
	{
		if(mMallDetail != null)
		{
			((TextView) findViewById(R.id.open)).setText(mMallDetail.getOpen());
			((TextView) findViewById(R.id.phone)).setText(mMallDetail.getPhone());
			String strTransport = mMallDetail.getBus();
			String strSubway = "";
			String strBus = "";
			if(strTransport != null && strTransport.length() > 0)
			{
				// The transport text is split at the first occurrence of the bus marker: text
				// before it becomes subway info and the rest becomes bus info. For example,
				// "地铁1号线公交3路" splits into "地铁1号线" and "公交3路". A marker at index 0, or no marker,
				// puts everything under bus.
				int idxBusInfo = strTransport.indexOf("公交");
				if(idxBusInfo > 0)
				{
					strSubway = strTransport.substring(0, idxBusInfo);
					strBus = strTransport.substring(idxBusInfo);
				}
				else
				{
					strBus = strTransport;
				}
				// Both parts go through Util.ToDBC and then reOrgPauses before display.
				strSubway = Util.ToDBC(strSubway);
				strBus = Util.ToDBC(strBus);
				strSubway = reOrgPauses(strSubway);
				strBus = reOrgPauses(strBus);
			}
			((TextView) findViewById(R.id.subway)).setText(strSubway);
			((TextView) findViewById(R.id.bus)).setText(strBus);
			((TextView) findViewById(R.id.brief_content)).setText(mMallDetail.getBrief());
		}
		if(mMall != null)
		{
			((TextView) findViewById(R.id.brief_name)).setText(mMall.getNm());
			((TextView) findViewById(R.id.location)).setText(mMall.getAddr());
		}
	}
	
	@Override
	protected void initCommentInfo()
	{
	}
	
	@Override
	public void onMark()
	{
		// The mark uses city id 0 when no current city is set.
		if (mMall != null)
		{
			Intent intent = new Intent(this, MarkEditActivity.class);
			City city = ObsvrManager.getInstance().getCurrentCity();
			intent.putExtra("mark", new MarkHelper.Builder().setCityId(city == null ? 0 : city.getId()).setMallId(mMall.getId()).build());
			startActivity(intent);
		}
	}
}
