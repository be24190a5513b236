/*
 * A filter tab like FilterTabButtonDown but with a sideways arrow: the label takes all spare width
 * so the arrow sits at the far end, and the arrow points left while selected and right otherwise.
 * Selection changes only through setSelected, which swaps the arrow and notifies the
 * FilterTabButtonListener. A click forwards performClick to the arrow and the label, then runs the
 * caller's listener. It reports onClickSelected when the tab was selected before the click and
 * still is after it.
 */
package com.renronor.android.view.button;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renronor.android.R;

public class FilterTabButtonRight extends LinearLayout {
    private Drawable left;
    private Drawable right;
    /**
     * Initialised to the left arrow while the tab starts unselected, so the first updateImage call
     * finds a difference and sets the right arrow.
     */
    private Drawable currentDrawable;
    private ImageView arrow;
    private TextView filterText;

    private boolean selected = false;
    private OnClickListener onClickListener;
    /**
     * No-op default; setListener ignores null, so this field is never null.
     */
    FilterTabButtonListener mListener = new FilterTabButtonListener() {
        @Override
        public void onSelected() {
        }

        @Override
        public void onClickSelected() {
        }
    };

    public FilterTabButtonRight(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUi(context);
    }

    private void initUi(final Context context) {
        Resources res = context.getResources();

        String title = res.getString(R.string.indoor_nearby_all);

        int textSize = (int) res.getDimension(R.dimen.btn_select_city_font);
        int padding = (int) res.getDimension(R.dimen.nav_padding);
        // Width and height are read crosswise from arrow_height and arrow_width, giving the arrow
        // box the swapped shape of the one in FilterTabButtonDown.
        int h = (int) res.getDimension(R.dimen.arrow_width);
        int w = (int) res.getDimension(R.dimen.arrow_height);

        //init text view
        filterText = new TextView(context);
        // Zero width with weight 1 makes the label absorb the remaining width, pushing the arrow
        // to the end of the row.
        LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        filterText.setLayoutParams(lp);
        filterText.setTextColor(res.getColorStateList(R.color.nav_text_color));
        filterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        filterText.setText(title);
        filterText.setPadding(padding, padding, padding, padding);

        //init image view
        left = res.getDrawable(R.drawable.nav_arrow_left);
        right = res.getDrawable(R.drawable.nav_arrow_right);
        currentDrawable = left;

        arrow = new ImageView(context);
        lp = new LayoutParams(w, h);
        arrow.setLayoutParams(lp);
        arrow.setScaleType(ImageView.ScaleType.FIT_XY);
        updateImage();

        //add text view and image view
        addView(filterText);
        addView(arrow);
        this.setPadding(padding, padding, padding, padding);

        //register default listener
        onClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                arrow.performClick();
                filterText.performClick();
            }
        };
        // Registered on the parent class because this class's setOnClickListener wraps any
        // listener it is given in extra logic.
        super.setOnClickListener(onClickListener);
    }

    public FilterTabButtonRight setText(String text) {
        filterText.setText(text);
        return this;
    }

    public void updateImage() {
        Drawable n = selected ? left : right;

        if (n != currentDrawable) {
            arrow.setImageDrawable(n);
            currentDrawable = n;
        }
    }

    @Override
    public void setSelected(boolean b) {
        selected = b;
        // The parent call passes the selected state on to the child views as well.
        super.setSelected(b);
        updateImage();
        // Only becoming selected is reported.
        if (b) {
            mListener.onSelected();
        }
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the caller's listener deselects the tab, the before and after states differ
                // and onClickSelected is skipped.
                boolean lastState = selected;
                FilterTabButtonRight.this.onClickListener.onClick(view);
                l.onClick(view);

                if (lastState == selected && selected) {
                    //two click on selected state
                    mListener.onClickSelected();
                }
            }
        });
    }

    public FilterTabButtonRight setListener(FilterTabButtonListener ll) {
        if (ll != null) {
            mListener = ll;
        }
        return this;
    }
}
