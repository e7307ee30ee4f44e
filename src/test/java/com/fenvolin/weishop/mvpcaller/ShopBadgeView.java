package com.fenvolin.weishop.mvpcaller;

import android.widget.TextView;

import com.fenvolin.lib.mvp.itfc.IViewer;
import com.qualator.framework.Framework;

/** The caller's view viewer "Shop$Badge". ViewerInflater builds viewers without arguments, so it takes the app's context. */
public class ShopBadgeView extends TextView implements IViewer {
    public ShopBadgeView() {
        // The app's context, since no activity is passed in.
        super(Framework.appContext());
        setText("badge");
    }
}
