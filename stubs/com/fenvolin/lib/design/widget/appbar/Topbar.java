package com.fenvolin.lib.design.widget.appbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.R;
import androidx.appcompat.widget.Toolbar;

/**
 * Stand-in for the design library's Topbar (outside code, not in the repository): the page's title bar, an
 * AndroidX Toolbar that a page sets as its support action bar.
 */
public class Topbar extends Toolbar {
    public Topbar(Context context) {
        this(context, null);
    }

    public Topbar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public Topbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
