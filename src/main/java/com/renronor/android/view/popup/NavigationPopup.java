/*
 * Bottom sheet for choosing a route: two inputs show the start and end point names, each with a
 * ring image marking whether that end is set. Clicks on the inputs and on navigate, cancel and
 * swap are wired once in the constructor and only forwarded to abstract handlers. The subclass
 * therefore owns the route state and pushes it back through set, setSrc and setDst. The inherited
 * show(Pair) posts to the UI thread and reaches show(src, dst) through displayModel.
 */
package com.renronor.android.view.popup;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renronor.android.R;
import com.renronor.android.route.RoutePoint;
import com.renronor.android.view.button.FunctionButton;

/**
 * <p>导航设置浮窗.</p>
 * 
 *
 */
public abstract class NavigationPopup extends BottomPopup<Pair<RoutePoint, RoutePoint>>
{
	/** 表示有/无起点的圆环 */
	private final ImageView mNavCircleStart;
	
	/** 表示有/无终点的圆环 */
	private final ImageView mNavCircleEnd;
	
	/** 起点输入 */
	private final EditText mInputSource;
	
	/** 终点输入 */
	private final EditText mInputDestination;
	
	// ****************************** public methods
	
	public NavigationPopup(Activity activity)
	{
		super(activity, R.id.indoor_popup, R.layout.popup_navigation);
		
		mNavCircleStart = (ImageView)getContentView().findViewById(R.id.img_nav_start);
		mNavCircleEnd = (ImageView)getContentView().findViewById(R.id.img_nav_end);
		mInputSource = (EditText)getContentView().findViewById(R.id.popup_navigation_input_source);
		mInputDestination = (EditText)getContentView().findViewById(R.id.popup_navigation_input_destination);
		
		// 功能按钮
		FunctionButton buttonNavigate = (FunctionButton)getContentView().findViewById(R.id.popup_navigation_button_navigate);
		FunctionButton buttonCancel = (FunctionButton)getContentView().findViewById(R.id.popup_navigation_button_cancel);
		
		// 交换按钮
		ImageButton buttonSwap = (ImageButton)getContentView().findViewById(R.id.popup_navigation_button_swap);

		// 响应添加
		mInputSource.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onSourceClick();
			}
		});
		
		mInputDestination.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onDestinationClick();
			}
		});
		buttonNavigate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onNavigateClick();
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onCancelClick();
			}
		});
		buttonSwap.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onSwapClick();
			}
		});
	}

	// ****************************** override methods
	
	@Override
	protected void displayModel(Pair<RoutePoint, RoutePoint> model)
	{
		RoutePoint src, dst;
		
		// A null pair clears both ends, the same as passing two nulls.
		if(model != null)
		{
			src = model.first;
			dst = model.second;
		}
		else
		{
			src = null;
			dst = null;
		}
		
		show(src, dst);
	}
	
	// ****************************** public methods
	
	/**
	 * 显示导航设置浮窗
	 * 
	 * @param src 起点
	 * @param dst 终点
	 */
	public void show(RoutePoint src, RoutePoint dst)
	{
		set(src, dst);
		// This overload and set run directly on the caller's thread, unlike the inherited
		// show(Pair), which posts displayModel to the handler.
		showFromBottom();
	}
	
	/**
	 * display
	 */
	public void show()
	{
		// Shows the sheet with whatever the inputs already hold; nothing is reset.
		showFromBottom();
	}
	
	/**
	 * 设置输入框内容
	 * 
	 * @param src 起点
	 * @param dst 终点
	 */
	public void set(RoutePoint src, RoutePoint dst)
	{
		// Each end is set separately, so a null src clears only the start input and its ring.
		setSrc(src);
		setDst(dst);
	}
	
	/**
	 * 设置终点输入
	 * 
	 * @param dst 终点
	 */
	public void setDst(RoutePoint dst)
	{
		if(dst != null)
		{
			mInputDestination.setText(dst.getName());
			mNavCircleEnd.setImageResource(R.drawable.nav_circle_yes);
		}
		else
		{
			// Null empties the input, and the ring switches to the no-point image.
			mInputDestination.setText(null);
			mNavCircleEnd.setImageResource(R.drawable.nav_circle_no);
		}
	}
	
	/**
	 * 设置起点输入
	 * 
	 * @param src 起点
	 */
	public void setSrc(RoutePoint src)
	{
		if(src != null)
		{
			mInputSource.setText(src.getName());
			mNavCircleStart.setImageResource(R.drawable.nav_circle_yes);
		}
		else
		{
			mInputSource.setText(null);
			mNavCircleStart.setImageResource(R.drawable.nav_circle_no);
		}
	}
	
	// ******************************** abstract methods
	
	public abstract void onSourceClick();
	public abstract void onDestinationClick();
	/**
	 * Swapping only notifies; the subclass must call set with the ends exchanged for the view to
	 * change.
	 */
	public abstract void onSwapClick();
	public abstract void onNavigateClick();
	public abstract void onCancelClick();

}
