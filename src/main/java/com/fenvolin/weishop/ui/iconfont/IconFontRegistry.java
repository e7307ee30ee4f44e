/*
 * Lazily created process-wide registry that maps an icon font name to its asset path and hands out
 * the matching Typeface. Construction registers the single default font. Each entry reads its font
 * file from assets on the first request and then keeps returning the cached Typeface.
 */
package com.fenvolin.weishop.ui.iconfont;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public final class IconFontRegistry {

    private static IconFontRegistry instance;

    /**
     * Written only during construction, through registerDefaultFonts.
     */
    private HashMap<String, FontEntry> fonts = new HashMap<String, FontEntry>();

    public static synchronized IconFontRegistry getInstance() {
        if (instance == null)
            instance = new IconFontRegistry();
        return instance;
    }

    private static class FontEntry {
        private Typeface typeface;
        private String name;
        private String path;

        public FontEntry(String name, String path) {
            this.name = name;
            this.path = path;
        }

        public String getName() {
            return this.name;
        }

        /**
         * Synchronized per entry, so two threads asking at the same time create one Typeface. The
         * context is used only on that first load.
         */
        public synchronized Typeface loadTypeface(Context context) {
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), path);
            }
            return typeface;
        }
    }

    private IconFontRegistry() {
        registerDefaultFonts();
    }

    private void registerDefaultFonts() {
        // 注册默认的图标字体
        registerFont(new FontEntry("qualator_iconfont", "fonts/qualator_iconfont.ttf"));
    }

    private void registerFont(FontEntry fontEntry) {
        this.fonts.put(fontEntry.getName(), fontEntry);
    }

    /**
     * Returns null for a name that was never registered.
     */
    public Typeface getTypeface(Context context, String name) {
        FontEntry fontEntry = fonts.get(name);
        if (fontEntry == null)
            return null;
        return fontEntry.loadTypeface(context);
    }
}
