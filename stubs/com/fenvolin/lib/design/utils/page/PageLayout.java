package com.fenvolin.lib.design.utils.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Stand-in for the design library's PageLayout (outside code, not in the repository): the page's root, a
 * CoordinatorLayout that holds the app bar, the content view below it and the overlay over the content.
 */
public class PageLayout extends CoordinatorLayout {
    private View mContentView;
    private PageOverlayLayout mPageOverlayLayout;

    public PageLayout(Context context) {
        super(context);
    }

    public PageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Full-size layout params that keep the view below the app bar, taking over its size. */
    public static CoordinatorLayout.LayoutParams generateLayoutParams(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        CoordinatorLayout.LayoutParams params = lp == null
                ? new CoordinatorLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                : new CoordinatorLayout.LayoutParams(lp);
        params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        return params;
    }

    public View getContentView() {
        return mContentView;
    }

    /** Puts the content view in place of the one before, under the overlay. */
    public void setContentView(View contentView) {
        if (mContentView != null) {
            removeView(mContentView);
        }
        mContentView = contentView;
        if (contentView != null) {
            addView(contentView, 0, generateLayoutParams(contentView));
        }
    }

    /** Puts the overlay over the content view, in place of the one before. */
    public void setPageOverlayLayout(PageOverlayLayout overlay) {
        if (mPageOverlayLayout != null) {
            removeView(mPageOverlayLayout);
        }
        mPageOverlayLayout = overlay;
        if (overlay != null) {
            addView(overlay, generateLayoutParams(overlay));
        }
    }
}
