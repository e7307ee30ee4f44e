package com.fenvolin.lib.design.widget.appbar;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the design library's TopbarCorrectLayout (outside code, not in the repository): the container of a
 * view set in the middle of a Topbar; a child added without a gravity of its own is centred.
 */
public class TopbarCorrectLayout extends FrameLayout {
    public TopbarCorrectLayout(Context context) {
        super(context);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        LayoutParams params = (LayoutParams) super.generateLayoutParams(lp);
        if (params.gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
            params.gravity = Gravity.CENTER;
        }
        return params;
    }
}
