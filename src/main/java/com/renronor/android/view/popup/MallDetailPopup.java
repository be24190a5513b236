/*
 * Bottom sheet for one mall on the outdoor map: displayModel fills the name, wires the detail,
 * enter and mark buttons, then shows the sheet from the bottom. The enter button is greyed or
 * enabled through setModelDataStatus, which BottomPopup runs on the UI thread after
 * toggleDataReadiness. mCurrMallId ties those updates to the mall currently shown. The detail and
 * enter buttons hand the mall to the ObsvrManager singleton before opening their activity.
 */
package com.renronor.android.view.popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renronor.android.R;
import com.renronor.android.activity.IndoorActivity;
import com.renronor.android.activity.OutdoorMallDetailActivity;
import com.renronor.android.view.button.FunctionButton;
import com.renronor.android.view.list.StarsView;
import com.renronor.model.Mall;
import com.renronor.util.android.LogHelper;
import com.renronor.util.android.ObsvrManager;

/**
 * 户外地图商圈浮层   
 *
 */
public abstract class MallDetailPopup extends BottomPopup<Mall>
{
	/** 进行室内外切换的功能按钮 */
	private FunctionButton mBtnEnter = null;
	
	/** 前往商圈详细信息界面的功能按钮 */
	private FunctionButton mBtnDetail = null;
	
	/** 收藏商圈操作按钮 */
	private FunctionButton mBtnMark = null;
	
	/**
	 * Application context, used only to resolve color resources.
	 */
	private Context mContext = null;
	
	/** 显示的商圈ID */
	private int mCurrMallId = 0;
	
	// **************************************************** public methods
	
	public MallDetailPopup(Activity activity) {
		super(activity, R.id.outdoor_popup, R.layout.popup_mall_detail);
				
		mContext = activity.getApplicationContext();
		
		mBtnEnter = (FunctionButton)getContentView().findViewById(R.id.btn_button_mall_enter);
		mBtnDetail = (FunctionButton)getContentView().findViewById(R.id.btn_button_mall_detail);
		mBtnMark = (FunctionButton)getContentView().findViewById(R.id.btn_button_mall_mark);
		StarsView mallRatingView = (StarsView)getContentView().findViewById(R.id.popup_mall_detail_stars);
		
		// The stars only display the rating here; touching them must not change it.
		if(mallRatingView != null ) {
			mallRatingView.setTouchEnable(false);
		}
	}

	// **************************************************** override methods
	
	/**
	 * 响应数据请求的更新, 并更新可点击状态: 只接受与显示商圈 ID 一致的结果.
	 */
	@Override
	public void setModelDataStatus(boolean bReady, Integer mallId) {
		
		// Readiness results can arrive for a mall that is no longer shown; with mall 7 displayed,
		// a late result for mall 3 is ignored.
		if(mBtnEnter != null && mCurrMallId == mallId) {
			
			LogHelper.d("", String.format("MallDetailPopup - enable: %b, mallId: %d", bReady, mallId));
			
			mBtnEnter.setImage(bReady ? R.drawable.button_mall_enter : R.drawable.button_mall_enter_wait);
			mBtnEnter.setText(bReady ? R.string.outdoor_mall_popup_enter : R.string.outdoor_mall_popup_loading);
			
			int iTextColorId = bReady ? R.color.orange_light : R.color.gray;			
			
			if(mContext != null) {
				mBtnEnter.setTextColor(mContext.getResources().getColor(iTextColorId));
			}		

			// Disabled while loading so enter cannot open the indoor view before its data is
			// ready.
			mBtnEnter.setEnabled(bReady);
		}
	}
	
	@Override
	public void displayModel(final Mall mall)
	{
		TextView mallName = (TextView)getContentView().findViewById(R.id.popup_mall_title);
		
		if(mall == null || mBtnEnter == null || mBtnDetail == null) {
			return ;
		}

		// Recorded before the buttons are wired so later readiness updates can be matched to this
		// mall; the listeners are replaced on every call, so each captures the latest mall.
		mCurrMallId = mall.getId();
		
		mallName.setText(mall.getNm());
			
		/*
		 *  添加响应事件
		 */
		mBtnDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ObsvrManager.getInstance().setCurrentMall(mall);
				startActivity(OutdoorMallDetailActivity.class);
			}
		});
		
		mBtnEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The indoor position is set to null so none from earlier stays in the shared
				// state when the indoor activity starts.
				ObsvrManager.getInstance().setCurrentMall(mall);
				ObsvrManager.getInstance().setIndoorPosition(null);
				
				startActivity(IndoorActivity.class);
			}
		});
		
		mBtnMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMark(mall);
			}
		});
		
		/*
		 * 显示
		 */
		showFromBottom();
	}
	
	/**
	 * 收藏商圈响应事件.
	 * 
	 * <p>请不要在此函数中进行界面更改操作, 尽量复用UI逻辑, 与此函数同级别的
	 * 方法还有 {@linkplain #setModelDataStatus(boolean, Integer) setModelDataStatus},
	 * {@linkplain #displayModel(Mall) displayModel}</p>
	 * 
	 * @param mall 待收藏的商圈数据
	 */
	public abstract void onMark(Mall mall);
	
}
