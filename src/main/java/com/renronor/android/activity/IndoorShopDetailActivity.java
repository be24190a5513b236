/*
 * Shows details of one shop in the current mall. onCreate takes the shop from the "shop" extra and
 * the mall from ObsvrManager. It loads stored shop and mall details, filling placeholder text
 * where nothing is stored, then builds the title bar and the inherited pager, scroll and bottom
 * bar. initDetailInfo fills the text views from these fields. onMark opens MarkEditActivity with a
 * mark built from the current city, mall and this shop.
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
import com.renronor.model.Mall;
import com.renronor.model.MallDetail;
import com.renronor.model.Shop;
import com.renronor.model.ShopDetail;
import com.renronor.util.Util;
import com.renronor.util.android.ObsvrManager;
import com.renronor.util.android.Storage;

/**
 * 店铺详情
 */
public class IndoorShopDetailActivity extends CommonDetailActivity {

	private Shop mShop;
	private ShopDetail mShopDetail;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base onCreate runs before the layout is set, and the init steps follow in a fixed
		// order, since initData must fill mShop and the details before the views use them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_unit_detail);
		
		initData();
		initTitle();
		initViewPager();
		initPageScroll();
		initBottomBar();
	}
	
	@Override
	protected String getUnitLogo() {
		// A null shop is possible because finish() in initData does not stop onCreate from running
		// the later init steps.
		return mShop == null ? null : mShop.getLogo();
	}
	
	
	@Override
	protected String getUnitName() {
		return mShop == null ? null : mShop.getNm();
	}

	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// mMall and mMallDetail are inherited fields that this class fills.
		mMall = ObsvrManager.getInstance().getCurrentMall();
		// Any value under "shop" that is not a Shop throws ClassCastException at this cast.
		mShop = (Shop)(bundle == null ? null : bundle.get("shop"));
		
		//商场或店铺为空时关闭页面
		if( mMall == null || mShop == null){
			finish();
		}
		else
		{
			// The stored detail is looked up by city id, mall id and shop id together.
			mShopDetail = Storage.GetInstance().getShopDetail(this, mMall.getCityId(), mMall.getId(), mShop.getId());
			if (mShopDetail == null) {
				//没有本地数据时先设置默认数据
				mShopDetail = new ShopDetail();
				mShopDetail.setPos("商户位置...(待下载更新)");
				mShopDetail.setTel("联系电话...(待下载更新)");
				mShopDetail.setBrief("商户描述...(待下载更新)");
			}
			
			mMallDetail = Storage.GetInstance().getMallDetail(this, mMall.getCityId(), mMall.getId());
			if (mMallDetail == null) {
				//没有本地数据时先设置默认数据
				mMallDetail = new MallDetail();
				mMallDetail.setBrief("商场简介...(待下载更新))");
				mMallDetail.setBus("商场地址...(待下载更新)");
				mMallDetail.setOpen("商场营业时间...(待下载更新)");
				mMallDetail.setPhone("商场联系电话...(待下载更新)");
				mMallDetail.setSinatopic("公交路线...(待下载更新)");
			}
		}
	}

	private void initTitle() {
		// 配置左侧的返回按钮
		LinearLayout  leftLay = (LinearLayout)findViewById(R.id.title_left);
		View backView = getLayoutInflater().inflate(R.layout.title_button_back, null);
		if (backView != null) {
			leftLay.addView(backView);
			leftLay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		// 设置中间的title
		LinearLayout centerLay = (LinearLayout)findViewById(R.id.title_center);
		TextView centerText = (TextView)getLayoutInflater().inflate(R.layout.title_center_text, null);
		if (centerText != null) {
			centerText.setText(R.string.shop_detail);
			centerLay.addView(centerText);
		}
	}
	
	@Override
	protected void initDetailInfo() {
		if( mMallDetail != null && mShopDetail != null){
			//设置商场的营业时间和联系电话
			TextView viewText = (TextView)findViewById(R.id.open);
			viewText.setText(mMallDetail.getOpen());
			viewText = (TextView)findViewById(R.id.phone);
			viewText.setText(mShopDetail.getTel());
			
			String strTransport = mMallDetail.getBus();
			
			String strSubway = "";
			String strBus = "";
			
			if( strTransport != null && strTransport.length() > 0){
				// The transport text is split at the first "公交". For "地铁2号线公交5路", the subway text
				// is "地铁2号线" and the bus text is "公交5路".
				int idxBusInfo = strTransport.indexOf("公交");
				if( idxBusInfo > 0 ){
					strSubway = strTransport.substring(0, idxBusInfo);
					strBus = strTransport.substring(idxBusInfo);
				}
				else{
					strBus = strTransport;
				}
				
				// Both parts go through Util.ToDBC and then reOrgPauses, even when one of them is
				// empty.
				strSubway = Util.ToDBC(strSubway);
				strBus = Util.ToDBC(strBus);
				strSubway = reOrgPauses(strSubway);
				strBus = reOrgPauses(strBus);
			}
			
			viewText = (TextView)findViewById(R.id.subway);
			viewText.setText(strSubway);
			viewText = (TextView)findViewById(R.id.bus);
			viewText.setText(strBus);
			viewText = (TextView)findViewById(R.id.brief_content);
			viewText.setText(mShopDetail.getBrief());
		}
		// mShopDetail is used without a null check because initData always sets it whenever mMall
		// and mShop are non-null.
		if( mMall != null && mShop != null){
			TextView viewText = (TextView)findViewById(R.id.brief_name);
			viewText.setText(mShop.getNm());

			viewText = (TextView)findViewById(R.id.location);
			viewText.setText(String.format("%s - %s", mShopDetail.getPos(), mMall.getAddr()));
		}
	}
	
	@Override
	protected void initCommentInfo() {
		
	}

	/**
	 * 商场商铺的标注
	 */
	@Override
	public void onMark() {
		if( mShop != null){
			// 0 stands in for the city or mall id when ObsvrManager has no current one.
			final int unknownId = 0;
			
			Intent intent = new Intent(IndoorShopDetailActivity.this, MarkEditActivity.class);
			
			City currCity = ObsvrManager.getInstance().getCurrentCity();
			Mall currMall = ObsvrManager.getInstance().getCurrentMall();
			intent.putExtra("mark", 
					new MarkHelper.Builder()
						.setCityId(currCity == null ? unknownId : currCity.getId())
						.setMallId(currMall == null ? unknownId : currMall.getId())
						.setFloorId(mShop.getFloorId())
						.setShopId(mShop.getId())
						.build() );
			startActivity(intent);
		}
	}
}
