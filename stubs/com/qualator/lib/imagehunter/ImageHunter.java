package com.qualator.lib.imagehunter;

import android.content.Context;

import com.qualator.lib.imagehunter.glidehunter.GlideHunterFactory;

/**
 * Stand-in for the image loader library ImageHunter (outside code, not in the repository): the entry point. It
 * hands each request to the factory that {@link #init} was given, which loads through Glide.
 */
public final class ImageHunter {
    private static GlideHunterFactory factory;

    private ImageHunter() {
    }

    public static boolean isInitialized() {
        return factory != null;
    }

    public static void init(GlideHunterFactory hunterFactory) {
        factory = hunterFactory;
    }

    public static GlideHunterFactory.Request with(Context context) {
        return factory.with(context);
    }
}
