package com.qualator.lib.imagehunter.impl;

import android.graphics.Bitmap;

/**
 * Stand-in for ImageHunter's bitmap target (outside code, not in the repository): told the bitmap once it has
 * loaded.
 */
public abstract class BitmapTarget {
    public abstract void onLoadCompleted(Object model, Bitmap bitmap);
}
