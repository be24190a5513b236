/*
 * Static helpers that build and immediately show the shared yes/no alert and a cancellable
 * progress dialog, returning the dialog so the caller can dismiss it later.
 */
package com.renronor.android.view.popup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.renronor.android.R;

public class CommonInfoDialog {
	
		/**
		 * <p>显示一个有两个选项(是, 否)提示框, 并设置操作响应.</p>
		 * 
		 * @param context 显示此提示框的Context
		 * @param strInfo 显示的提示信息
		 * @param onClickListener 提示框选项点击的响应事件
		 * @param onCancelListener 提示框取消时的响应事件
		 */
		public static AlertDialog showChoiceInfo(Context context, String strInfo, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener)
		{
			// With a null context nothing is built and null is returned, so callers must check the
			// result.
			AlertDialog alertDialog = null;
			
			if(context != null) {
				// Both buttons share one listener, which tells yes from no by its which argument
				// (BUTTON_POSITIVE or BUTTON_NEGATIVE); cancelling by back or outside touch goes
				// to the cancel listener instead.
				alertDialog = new AlertDialog.Builder(context)
						.setTitle(R.string.outdoor_alert_title)
						.setMessage(strInfo)
						.setCancelable(true)
						.setPositiveButton(R.string.outdoor_alert_yes, onClickListener)
						.setNegativeButton(R.string.outdoor_alert_no, onClickListener)
						.setOnCancelListener(onCancelListener)
						.create();
				
				if(alertDialog != null) {
					alertDialog.show();
				}
			}

			return alertDialog;
		}

		/**
		 * 显示一个带取消按钮的进度对话框
		 * 
		 * @param strInfo 进度指示字符串
		 * @param onCancelListener 提示框取消时的响应事件
		 */
		public static ProgressDialog showProgressInfo(Context context, String strInfo, DialogInterface.OnCancelListener onCancelListener) {
			// Arguments are indeterminate false and cancelable true, so back cancels the dialog
			// and fires onCancelListener.
			return ProgressDialog.show(
					context,
					context.getString(R.string.indoor_dialog_loading),
					strInfo,
					false,
					true,
					onCancelListener);
		}
}
