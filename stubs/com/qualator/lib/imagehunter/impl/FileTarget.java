package com.qualator.lib.imagehunter.impl;

import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * Stand-in for ImageHunter's file target (outside code, not in the repository): told the downloaded file of an
 * image, or that its load failed or was cancelled.
 */
public abstract class FileTarget {
    public abstract void onLoadCompleted(Object model, File file);

    public abstract void onLoadFailed(Object model, Drawable errorDrawable);

    public abstract void onLoadCanceled(Object model, Drawable placeholder);
}
