package com.qualator.lib.imagehunter.impl;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Stand-in for ImageHunter's drawable target (outside code, not in the repository): the image view that a load
 * goes to, told when the drawable has loaded.
 */
public class DrawableTarget {
    private final ImageView view;

    public DrawableTarget(ImageView view) {
        this.view = view;
    }

    public ImageView getView() {
        return view;
    }

    public void onLoadCompleted(Object model, Drawable resource) {
        view.setImageDrawable(resource);
    }
}
