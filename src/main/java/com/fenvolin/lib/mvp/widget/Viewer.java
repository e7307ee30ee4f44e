package com.fenvolin.lib.mvp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layout tag of a viewer: its "name" attribute ("Contract$Viewer") names the viewer that ViewerInflater
 * builds into it.
 */
public class Viewer extends FrameLayout {
    private final String mName;

    public Viewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read with a null namespace, so the layout writes it as a plain name attribute. With no
        // attrs, the name is null.
        mName = attrs == null ? null : attrs.getAttributeValue(null, "name");
    }

    public String getName() {
        return mName;
    }
}
