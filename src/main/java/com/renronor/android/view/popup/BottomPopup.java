package com.renronor.android.view.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renronor.android.R;
import com.renronor.util.android.LogHelper;

/**
 * 从屏幕底部弹出的 PopupWindow 基类  
 *
 * @param <ModelType> 显示的模型数据类型
 */
public abstract class BottomPopup<ModelType> extends PopupWindow implements PopupDataHandler<Integer> {
	
	/** 显示浮层的父级全屏视图 */
	private View parent;
	
	/** 父级活动 */
	private Activity activity;
	
	/** 用于在主线程中执行UI更新的Handler */
	private Handler handler;
	
	// *************************************** public methods
	
	/**
	 * 组件构造函数
	 *  
	 * @param activity 隶属的父级活动
	 * @param parentViewId 用于显示浮层的父级容器 ID
	 * @param contentViewId 浮窗的内容视图ID
	 */
	public BottomPopup(Activity activity, int parentViewId, int contentViewId) {
		// Full screen width, height sized to the content layout.
		super(View.inflate(activity.getApplicationContext(), contentViewId, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		setAnimationStyle(R.style.AnimBottom);

		this.parent = activity.findViewById(parentViewId);
		this.activity = activity;
		// Bound to the Looper of the constructing thread, so every posted Runnable runs there;
		// construct on the main thread.
		this.handler = new Handler();
	}

	/**
	 * 向 PopupWindow 提交弹出请求
	 * 
	 * @param model PopupWindow 显示的数据
	 */
	public void show(final ModelType model) {
		// Always posted, even from the main thread, so displayModel runs on a later pass of the
		// message queue.
		handler.post(new Runnable() {
			@Override
			public void run() {
				displayModel(model);
			}
		});		
	}
	
	/**
	 * <p>从父级活动中启动指定子活动.</p>
	 * 
	 * <p>如需自定义跳转方式请覆写本函数.</p>
	 *  
	 * @param subActivity 需要调起的子活动类型
	 */
	protected void startActivity(Class<?> subActivity) {
		activity.startActivity(new Intent(activity, subActivity));
	}
	
	/**
	 * <p>在父级视图底部显示 PopupWindow.</p>
	 * 
	 * <p>如需自定义显示方式请覆写本函数.</p>
	 */
	protected void showFromBottom() {
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	// *************************************** override methods
	
	@Override
	public void toggleDataReadiness(final boolean bDataReady, final Integer mallId) {
		
		/*
		 * 更新数据请求状态, 将UI操作扔到主线程执行
		 */
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Shares one queue with show(), so a readiness update posted after show() runs
				// after displayModel.
				setModelDataStatus(bDataReady, mallId);
			}
		});	
	}
	
	/**
	 * Default only logs a warning; subclasses that track readiness override it.
	 */
	public void setModelDataStatus(boolean bReady, Integer id) {
		LogHelper.w(LogHelper._FUNC_(), "未实现!");
	}
	
	@Override
	public void dismiss() {
		
		/*
		 * 仅在显示时关闭
		 */
		if(isShowing()) {
			super.dismiss();
		}
	}

	// *************************************** public abstract methods
	
	/**
	 * 在UI视图中显示指定的数据模型
	 * 
	 * @param model 数据模型
	 */
	protected abstract void displayModel(ModelType model);

}
