/*
 * Callbacks a filter tab raises on selection and on a tap while already selected.
 */
package com.renronor.android.view.button;

public interface FilterTabButtonListener {
    public void onSelected();

    public void onClickSelected();
}
