/*
 * Builds a vertical layout holding an ImageView above a TextView and fills both from XML
 * attributes. Sizes come from three protected getters that the constructor calls, so subclasses
 * change them by overriding. The XML image, text and colour are kept in final fields so resetView
 * can restore them after the setters change what is shown.
 */
package com.renronor.android.view.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renronor.android.R;

/**
 * Function button: an image over a label, first taken from the FunctionButton attributes (image,
 * text, textColor). Image size, gap and text size come from getBtnSize, getPaddingSize and
 * getTextSize, in pixels; subclasses override them. Image and label follow the button's pressed
 * and enabled states, so selector drawables and colours work.
 */
public class FunctionButton extends LinearLayout
{
	private final ImageView mImageView;
	private final TextView mTextView;

	/** The values given in XML, put back by resetView. */
	private final int mXmlImage;
	private final CharSequence mXmlText;
	private final ColorStateList mXmlTextColor;

	public FunctionButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);

		// The attributes are read before the children exist; the values are only applied by
		// resetView at the end.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FunctionButton);
		// 0 when no image is given; resetView then calls setImageResource(0), which leaves the
		// image empty.
		mXmlImage = a.getResourceId(R.styleable.FunctionButton_image, 0);
		mXmlText = a.getText(R.styleable.FunctionButton_text);
		// Null when no colour is given, and the TextView keeps its own default.
		mXmlTextColor = a.getColorStateList(R.styleable.FunctionButton_textColor);
		// The TypedArray must be recycled after use; the values are already copied into the
		// fields.
		a.recycle();

		// These getters run from the super constructor, so an override must not use fields of its
		// own subclass, which are not set yet.
		int size = getBtnSize(context);
		mImageView = new ImageView(context);
		// The children copy the button's pressed and enabled states instead of having their own.
		mImageView.setDuplicateParentStateEnabled(true);
		addView(mImageView, new LayoutParams(size, size));

		mTextView = new TextView(context);
		mTextView.setDuplicateParentStateEnabled(true);
		mTextView.setGravity(Gravity.CENTER);
		// getTextSize already returns pixels, so the unit is PX to avoid scaling twice.
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(context));
		// The top padding of the label is the gap under the image.
		mTextView.setPadding(0, getPaddingSize(context), 0, 0);
		addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		resetView();
	}

	/** Puts back the image, text and text colour given in XML. */
	public void resetView()
	{
		mImageView.setImageResource(mXmlImage);
		mTextView.setText(mXmlText);
		// Without an XML colour, a colour set by setTextColor stays after a reset.
		if (mXmlTextColor != null) mTextView.setTextColor(mXmlTextColor);
	}

	public void setImage(int drawableId)
	{
		mImageView.setImageResource(drawableId);
	}

	public void setText(int stringId)
	{
		mTextView.setText(stringId);
	}

	public void setTextColor(int color)
	{
		mTextView.setTextColor(color);
	}

	protected int getBtnSize(Context context)
	{
		// getDimension converts to pixels for this screen; the int cast drops the fraction.
		return (int) context.getResources().getDimension(R.dimen.function_button_size);
	}

	protected int getPaddingSize(Context context)
	{
		return (int) context.getResources().getDimension(R.dimen.function_button_padding);
	}

	protected int getTextSize(Context context)
	{
		return (int) context.getResources().getDimension(R.dimen.function_button_text_size);
	}
}
