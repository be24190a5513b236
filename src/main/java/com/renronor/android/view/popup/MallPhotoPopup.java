/*
 * Full-screen photo card for one mall, shown centred over a parent view. display looks up the
 * card's views, fills the name and a picture chosen from the mall id, and wires the close, detail
 * and enter buttons. setBackground then puts a bitmap behind the card and makes a tap on it close
 * the card. toggleDataReadiness greys or enables the enter button for the mall recorded in
 * mCurrMallId, and detail and enter store the mall in the ObsvrManager singleton before starting
 * their activity.
 */
package com.renronor.android.view.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renronor.android.R;
import com.renronor.android.activity.IndoorActivity;
import com.renronor.android.activity.OutdoorMallDetailActivity;
import com.renronor.android.util.ImageUtil;
import com.renronor.android.view.list.StarsView;
import com.renronor.model.Mall;
import com.renronor.util.android.ObsvrManager;

/**
 * <p>商圈详情中的商场照片展示浮层.</p>
 */
public class MallPhotoPopup extends PopupWindow implements PopupDataHandler<Integer> {

	/** 界面中的室内外切换按钮 */
	private TextView mBtnEnter = null;

	/** 商场照片背景 */
	private Bitmap mBgBitmap = null;

	/** 窗口隶属的Context */
	private Context mContext = null;

	/** 显示的商圈ID */
	private int mCurrMallId = 0;

	// ************************************************* public methods

	public MallPhotoPopup(Context context) {
		// Inflated with the given context and sized to fill the screen in both directions, unlike
		// the wrap-height bottom sheets.
		super(
				LayoutInflater.from(context).inflate(R.layout.popup_mall_photo, null), 
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		setAnimationStyle(R.style.popup_mall_photo);

		mContext = context;
	}

	/**
	 * 根据参数显示窗口
	 * 
	 * @param parent 锚定视图
	 * @param mall 当前显示的商场
	 */
	public void display(View parent, final Mall mall) {
		
		TextView mallName = (TextView)getContentView().findViewById(R.id.unit_name);
		ImageView mallPic = (ImageView)getContentView().findViewById(R.id.mall_image);
		ImageView closeButton = (ImageView)getContentView().findViewById(R.id.close_button);
		// Looked up again on each display call and kept in a field because toggleDataReadiness
		// needs it later.
		mBtnEnter = (TextView)getContentView().findViewById(R.id.popup_mall_button_enter);
		TextView btnDetail = (TextView)getContentView().findViewById(R.id.popup_mall_button_detail);
		StarsView mallRating = (StarsView)getContentView().findViewById(R.id.popup_mall_detail_stars);

		if(mallRating != null) {
			mallRating.setTouchEnable(false);
		}

		// Returning here leaves the card unshown, and mCurrMallId still holds the previous mall.
		if(mall == null || mBtnEnter == null || btnDetail == null) {
			return ;
		}
		
		mCurrMallId = mall.getId();
		
		if(mallName != null) {
			mallName.setText(mall.getNm());
		}

		/* 设置商场照片 */
		if(mContext != null && mallPic != null) {

			// The picture is one of six drawables picked by id modulo 6: mall id 14 gives 14 % 6 =
			// 2 and the name mall_pic_temp2.
			ImageUtil.GetInstance().displayImageFile(
					mContext,
					mContext.getResources().getIdentifier( 
							"mall_pic_temp" + mall.getId() % 6, 
							"drawable", 
							mContext.getPackageName()),
							mallPic);

			// FIT_XY stretches the picture to fill the view, ignoring its aspect ratio.
			mallPic.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		
		// The close button and, after setBackground, a tap on the backdrop both go through
		// onQuitListener.
		closeButton.setOnClickListener(onQuitListener);
		
		btnDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ObsvrManager.getInstance().setCurrentMall(mall);
				mContext.startActivity(new Intent(mContext, OutdoorMallDetailActivity.class));
			}
		});
		
		mBtnEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ObsvrManager.getInstance().setCurrentMall(mall);
				ObsvrManager.getInstance().setIndoorPosition(null);

				mContext.startActivity(new Intent(mContext, IndoorActivity.class));
			}
		});

		/*
		 * 居中显示
		 */
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * 设置蒙板背景.
	 * 
	 * <p>请在调用 {@linkplain #display(View, Mall) display(View, Mall)}
	 * 成功后调用.</p>
	 * 
	 * @param bitmap 蒙板背景
	 */
	@SuppressWarnings("deprecation")
	public void setBackground(Bitmap bitmap) {
		
		BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
		
		View view = getContentView();
		
		if(view == null || bitmap == null) {
			return ;
		}
		
		// ImageUtil keeps this blur for the next popup (loadBlurBitmap), so closing only lets go of
		// it and does not recycle it.
		mBgBitmap = bitmap;
		
		// setBackground(Drawable) exists only from API 16 (Jelly Bean); older devices use the
		// deprecated setBackgroundDrawable, hence the suppressed warning.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			view.setBackgroundDrawable(bitmapDrawable); 
		else
			view.setBackground(bitmapDrawable);
		
		view.setOnClickListener(onQuitListener);
	}
	
	// ************************************************* override methods
	
	/**
	 * 更新数据请求状态
	 * 只接受与当前显示商圈 ID 一致的数据响应
	 */
	@Override
	public void toggleDataReadiness(boolean bReady, Integer mallId) {
		
		// Runs on the caller's thread without posting to a handler as BottomPopup does, so callers
		// must invoke it on the UI thread; results for another mall id are ignored.
		if(mBtnEnter != null && mCurrMallId == mallId) {
			
			mBtnEnter.setBackgroundResource(bReady ? R.drawable.popup_button_best_background : R.drawable.popup_button_best_down_background);
			mBtnEnter.setText(bReady ? R.string.outdoor_mall_popup_enter : R.string.outdoor_mall_popup_loading);
			mBtnEnter.setEnabled(bReady);
		}
	}
	
	// ************************************************* private methods
	
	/** 关闭浮层并释放背景图片 */
	private View.OnClickListener onQuitListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Dismisses only while showing; the bitmap reference is dropped in either case.
			if(isShowing()) {
				dismiss();
			}
			
			mBgBitmap = null;
		}
	};
}
