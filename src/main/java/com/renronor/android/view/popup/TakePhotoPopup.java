/*
 * Bottom photo-choice sheet with take-photo, pick-photo and cancel buttons; cancel closes it,
 * while the other two share the caller's listener, which has to tell them apart by the clicked
 * view.
 */
package com.renronor.android.view.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.renronor.android.R;

/**
 * 我的照片弹出窗体  
 *
 */
public class TakePhotoPopup extends PopupWindow {
	 private Button btn_take_photo, btn_pick_photo, btn_cancel;
	 public TakePhotoPopup(Activity context, View.OnClickListener itemsOnClick) {
         // Inflated with the activity itself, full width and as tall as its content.
         super(View.inflate(context, R.layout.take_photo_popup, null), 
        		 ViewGroup.LayoutParams.MATCH_PARENT,
         		 ViewGroup.LayoutParams.WRAP_CONTENT);
         btn_take_photo = (Button) getContentView().findViewById(R.id.btn_take_photo);
         btn_pick_photo = (Button) getContentView().findViewById(R.id.btn_pick_photo);
         btn_cancel = (Button) getContentView().findViewById(R.id.btn_cancel);
         //取消按钮
         btn_cancel.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 //销毁弹出框
                 dismiss();
             }
         });
         //设置按钮监听
         btn_pick_photo.setOnClickListener(itemsOnClick);
         // The sheet is made focusable after this, so it takes key events such as back.
         btn_take_photo.setOnClickListener(itemsOnClick);
         //设置可获取焦点
         this.setFocusable(true);
         //设置弹出动画
         this.setAnimationStyle(R.style.AnimBottom);
         //设置弹出窗体的背景
         ColorDrawable dw = new ColorDrawable(Color.parseColor("#B0000000"));
         // The backdrop is black with alpha B0 (176 of 255), so the content behind shows through
         // dimmed.
         this.setBackgroundDrawable(dw);
     }
}
