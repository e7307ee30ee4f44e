/*
 * Shows a menu-item icon capped at 32 dp on each side. When one side is capped, the other is
 * scaled to keep the aspect ratio. The view never measures narrower than the theme's action bar
 * size. setImageDrawable applies the cap to the drawable's bounds, and onMeasure repeats the same
 * scaling to size its width exactly around the capped icon plus horizontal padding.
 */
package com.fenvolin.weishop.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenvolin.lib.design.utils.DensityUtils;

/**
 * 菜单图标控件：图标尺寸限制在 32dp 以内，并保持最小宽度
 */
@Deprecated
public class ActionMenuItemImageView extends AppCompatImageView{
    private static final String TAG = "ActionMenuItemImageView";

    private static final int MAX_ICON_SIZE = 32; // dp
    private int mMinWidth = 0;
    private int mMaxIconSize = 0;

    public ActionMenuItemImageView(Context context) {
        this(context, null);
    }

    public ActionMenuItemImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionMenuItemImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Converts 32 dp to pixels with rounding; at density 2.75 this gives 88.5, truncated to
        // 88.
        mMaxIconSize = (int) (MAX_ICON_SIZE * displayMetrics.density + 0.5f);

        TypedArray array = context.obtainStyledAttributes(new int[] {android.R.attr.actionBarSize});
        // Reads the theme's actionBarSize in pixels, falling back to 48 dp when the theme does not
        // define it.
        int actionBarSize = array.getDimensionPixelSize(0, DensityUtils.dip2px(context, 48));
        mMinWidth = actionBarSize;

        // Turns off saving and restoring of this view's instance state.
        setSaveEnabled(false);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            // Width is capped first, then the resulting height is checked, so both sides end
            // within the cap. With a cap of 88, a 176×264 drawable becomes 88×132 and then 58×88.
            if (w > this.mMaxIconSize) {
                float maxIconSize = this.mMaxIconSize;

                h = (int) ( h * (maxIconSize / w) );
                w = this.mMaxIconSize;

            }
            if (h > this.mMaxIconSize) {
                float maxIconSize = this.mMaxIconSize;

                w = (int) ( w * (maxIconSize / h) );
                h = this.mMaxIconSize;
            }
            // The bounds set the drawn size here; the drawable's intrinsic size stays unchanged.
            drawable.setBounds(0, 0, w, h);
        }
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int specMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        final int oldMeasuredWidth = getMeasuredWidth();
        Drawable drawable = getDrawable();
        // Without a drawable, the width from the incoming spec is used instead.
        if (drawable != null) {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            if (w > this.mMaxIconSize) {
                float maxIconSize = this.mMaxIconSize;

                h = (int) ( h * (maxIconSize / w) );
                w = this.mMaxIconSize;

            }
            if (h > this.mMaxIconSize) {
                float maxIconSize = this.mMaxIconSize;

                w = (int) ( w * (maxIconSize / h) );
                h = this.mMaxIconSize;
            }

            widthSize = w + getPaddingLeft() + getPaddingRight();
        }
        // Width is forced EXACTLY to the larger of icon-plus-padding and the minimum width,
        // whatever the parent's width mode; the height spec passes through unchanged. For example,
        // a 58 px icon with 16 px padding on each side gives 90, and an action bar size of 154
        // wins.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(Math.max(widthSize, mMinWidth), View.MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
