/*
 * Feeds FunctionButton's size hooks from the function_button_d dimension resources, so this button
 * overrides only its button size, padding and text size, each cast from the resource's pixel value
 * to an int.
 */
package com.renronor.android.view.button;

import android.content.Context;
import android.util.AttributeSet;

import com.renronor.android.R;

public class DynamicFunctionButton extends FunctionButton {

    public DynamicFunctionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected int getBtnSize(Context context) {
        return (int) context.getResources().getDimension(R.dimen.function_button_d_size);
    }

    @Override
    protected int getPaddingSize(Context context) {
        return (int) context.getResources().getDimension(R.dimen.function_button_d_padding);
    }

    @Override
    protected int getTextSize(Context context) {
        return (int) context.getResources().getDimension(R.dimen.function_button_d_text_size);
    }
}
