/*
 * Shows menu-item text at a minimum width equal to the theme's action bar size, falling back to 48
 * dp, with state saving turned off.
 */
package com.fenvolin.weishop.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvolin.lib.design.utils.DensityUtils;

@Deprecated
public class ActionMenuItemTextView extends AppCompatTextView {
    private static final String TAG = "ActionMenuItemImageView";

    public ActionMenuItemTextView(Context context) {
        this(context, null);
    }

    public ActionMenuItemTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionMenuItemTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(new int[] {android.R.attr.actionBarSize});
        int actionBarSize = array.getDimensionPixelSize(0, DensityUtils.dip2px(context, 48));
        // The minimum width is only a floor during measurement; longer text can still make the
        // view wider.
        this.setMinimumWidth(actionBarSize);

        setSaveEnabled(false);
    }
}
