/*
 * Bottom sheet for one shop inside the current mall: displayModel stores the shop, lets the
 * subclass set up the source and destination buttons, writes the shop name and a position text,
 * and shows the sheet. The position comes from Storage, keyed by city id, mall id and shop id. The
 * mall is taken from the ObsvrManager singleton, which the mall popups fill before starting their
 * activities. The four action buttons are wired once and forward mShop, and dismiss clears it so
 * late clicks do nothing.
 */
package com.renronor.android.view.popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renronor.android.R;
import com.renronor.android.view.button.FunctionButton;
import com.renronor.model.Mall;
import com.renronor.model.Shop;
import com.renronor.model.ShopDetail;
import com.renronor.util.android.ObsvrManager;
import com.renronor.util.android.Storage;

/**
 * <p>店铺浮窗. 显示并管理店铺详细信息.</p>
 * 
 * <p>继承此类者需覆写下面这些方法：
 * <ul>
 * <li> {@linkplain #setup(FunctionButton, FunctionButton) setup}: 初始化浮窗
 * <li> {@linkplain #onSetAsSource(Shop) onSetAsSource}：设为出发点操作
 * <li> {@linkplain #onSetAsDestination(Shop) onSetAsDestination}：设为目的地操作
 * <li> {@linkplain #onShowDetail(Shop) onShowDetail(Shop)}: 显示详情
 * <li> {@linkplain #onMark(Shop)}: 收藏操作
 * </ul>
 * </p>
 * 
 *
 */
public abstract class ShopDetailPopup extends BottomPopup<Shop>
{
	/** 当前显示的店铺 */
	protected Shop mShop;

	/** 设为出发点按钮 */
	private final FunctionButton mSrcButton;
	
	/** 设为目的地按钮 */
	private final FunctionButton mDstButton;
	
	/** 显示详情按钮 */
	private final FunctionButton mDetailButton;

	/** 收藏按钮 */
	private final FunctionButton mMarkButton;
	
	/** 窗口的持有Context */
	private final Context mContext;
	
	// ****************************** public methods

	public ShopDetailPopup(Activity activity)
	{
		super(activity, R.id.indoor_popup, R.layout.popup_shop_detail);
		mSrcButton = (FunctionButton)getContentView().findViewById(R.id.popup_shop_button_source);
		mDstButton = (FunctionButton)getContentView().findViewById(R.id.popup_shop_button_destination);
		mDetailButton = (FunctionButton)getContentView().findViewById(R.id.popup_shop_button_show_detail);
		mMarkButton = (FunctionButton)getContentView().findViewById(R.id.popup_shop_button_mark);
		// Application context, needed by the Storage lookup.
		mContext = activity.getApplicationContext();
		
		/*
		 * 设置功能按钮事件的响应函数
		 */
		mSrcButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Null before the first display and after dismiss; the callback is skipped rather
				// than handed a null shop.
				if(mShop == null)
				{
					return ;
				}
				
				onSetAsSource(mShop);
			}
		});
		
		mDstButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(mShop == null)
				{
					return ;
				}
				
				onSetAsDestination(mShop);
			}
		});
		
		mDetailButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(mShop == null)
				{
					return ;
				}
				
				onShowDetail(mShop);
			}
		});
		
		mMarkButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(mShop == null)
				{
					return ;
				}
				
				onMark(mShop);
			}
		});
	}
	
	// ****************************** public methods

	/**
	 * 显示店铺信息弹窗
	 * 
	 * @param shop 当前显示的商店
	 */
	@Override
	public void displayModel(final Shop shop)
	{
		// Set before setup so the subclass sees the new shop while preparing the buttons.
		mShop = shop;
		
		// 初始化浮窗
		setup(mSrcButton, mDstButton);

		// 设置商铺名称信息
		TextView shopNm = (TextView)getContentView().findViewById(R.id.popup_shop_name);
		shopNm.setText(shop.getNm());
		
		// 显示商铺详细信息
		Mall mall = ObsvrManager.getInstance().getCurrentMall();
		
		// Without a current mall the description view keeps whatever text the previous shop left
		// in it.
		if(mall != null && shop != null && mContext != null) {
			
			ShopDetail shopDetail = Storage.GetInstance().getShopDetail(mContext, mall.getCityId(), mall.getId(), shop.getId());
			TextView shopDesc = (TextView)getContentView().findViewById(R.id.popup_shop_description);
			
			if(shopDesc != null) {
				// A missing detail record shows an empty description instead of stale text.
				shopDesc.setText(shopDetail == null ? "" : shopDetail.getPos());
			}
		}
		
		// display
		showFromBottom();
	}
	
	@Override
	public void dismiss()
	{
		// Cleared before the base dismiss, which closes only a showing window, so the reference is
		// dropped either way.
		mShop = null;
		
		super.dismiss();
	}
	
	// ************************************* abstract methods
	
	/**
	 * 初始化设为起点按钮和设为终点按钮的点击状态
	 * 
	 * @param srcButton 设为起点按钮
	 * @param dstButton 设为终点按钮
	 */
	public abstract void setup(FunctionButton srcButton, FunctionButton dstButton);

	/** 将当前显示的店铺作为起点响应事件 */
	public abstract void onSetAsSource(Shop shop);
	
	/** 将当前显示的店铺作为终点响应事件 */
	public abstract void onSetAsDestination(Shop shop);
	
	/** 显示店铺详情回调 */
	public abstract void onShowDetail(Shop shop);
	
	/** 收藏店铺响应事件 */
	public abstract void onMark(Shop shop);
}
