/*
 * Bottom sheet for a recorded location fix: displayModel stores the Track, lets the subclass set
 * up the source and destination buttons, writes a description with the fix time, and shows the
 * sheet. The four action buttons are wired once in the constructor, and each forwards mTrack to
 * its abstract handler. dismiss clears mTrack, so a click that arrives after closing does nothing.
 */
package com.renronor.android.view.popup;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.renronor.android.R;
import com.renronor.android.view.button.FunctionButton;
import com.renronor.model.Track;

import java.text.SimpleDateFormat;

/**
 * 定位点浮窗  
 *
 */
public abstract class MyLocationPopup extends BottomPopup<Track>
{
	/** 当前显示的定位点记录 */
	protected Track mTrack;
	
	/** 设为出发点操作按钮 */
	private final FunctionButton mSrcButton;
	
	/** 设为目的地操作按钮 */
	private final FunctionButton mDstButton;
	
	/** 显示详情按钮 */
	private final FunctionButton mDetailButton;
	
	/** 收藏操作按钮 */
	private final FunctionButton mMarkButton;
	
	
	// ********************************************* public methods

	public MyLocationPopup(Activity activity)
	{
		super(activity, R.id.indoor_popup, R.layout.popup_my_location);
		
		// The buttons are final and wired once; later displayModel calls only replace mTrack,
		// which every listener reads at click time.
		mSrcButton = (FunctionButton)getContentView().findViewById(R.id.popup_shop_button_source);
		mDstButton = (FunctionButton)getContentView().findViewById(R.id.popup_shop_button_destination);
		mDetailButton = (FunctionButton)getContentView().findViewById(R.id.popup_shop_button_show_detail);
		mMarkButton = (FunctionButton)getContentView().findViewById(R.id.popup_shop_button_mark);
		
		/*
		 * 安装按键回调
		 */
		mSrcButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Null before anything is displayed and after dismiss, so the callback is never
				// handed a null track.
				if(mTrack == null)
				{
					return ;
				}
				
				onSetAsSource(mTrack);
			}
		});
		
		mDstButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(mTrack == null)
				{
					return ;
				}
				
				onSetAsDestination(mTrack);
			}
		});
		
		mDetailButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(mTrack == null)
				{
					return ;
				}
				
				onShowDetail(mTrack);
			}
		});
		
		mMarkButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(mTrack == null)
				{
					return ;
				}
				
				onMark(mTrack);
			}
		});
	}
	
	// ********************************************* override methods

	@Override
	public void displayModel(final Track item)
	{
		// record
		mTrack = item;

		// 初始化按钮状态
		setup(mSrcButton, mDstButton);
		
		// 显示定位点信息
		TextView myLocDesc = (TextView)getContentView().findViewById(R.id.popup_my_location_description);
		// By this point mTrack is set and setup has already run, so subclasses can read the new
		// track when preparing the buttons.
		Resources resources = getContentView().getResources();
		
		// Produces "<description>-<time>", with the time as year/month/day hour:minute:second in
		// the default locale; without resources only "-<time>" remains.
		myLocDesc.setText(String.format("%s-%s", 
				resources == null? "" : resources.getString(R.string.indoor_location_popup_desc), 
				new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(mTrack.getTrackTime())));
		
		// display
		showFromBottom();
	}
	
	@Override
	public void dismiss()
	{
		// Cleared even when the sheet is not showing, since BottomPopup.dismiss closes only a
		// showing window.
		mTrack = null;
		
		super.dismiss();
	}
	
	// ************************************** abstract methods
	
	/**
	 * 初始化设为起点按钮和设为终点按钮的点击状态
	 * 
	 * @param srcButton 设为起点按钮
	 * @param dstButton 设为终点按钮
	 */
	public abstract void setup(FunctionButton srcButton, FunctionButton dstButton);

	/**
	 * 显示定位点详情回调
	 * 
	 * @param track 定位点数据
	 */
	public abstract void onShowDetail(Track track);
	
	/**
	 * 将当前显示的定位点作为起点响应事件
	 * 
	 * @param track 定位点数据
	 */
	public abstract void onSetAsSource(Track track);
	
	/**
	 * 将当前显示的定位点作为终点响应事件
	 * 
	 * @param track 定位点数据
	 */
	public abstract void onSetAsDestination(Track track);
	
	/**
	 * 收藏定位点响应事件.
	 */
	public abstract void onMark(Track track);

}
