package com.jalnelix.android.lib.imagecompress.base;

public final class R {
    private R() {
        // Hidden constructor for compatible
    }

    public static final class string {
        public static final int app_name = 0x30090072;

        private string() {
            // Hidden constructor for compatible
        }
    }

    public static final class id {
        public static final int end = 0x30060012;
        public static final int none = 0x30060041;
        public static final int start = 0x3006005E;

        private id() {
            // Hidden constructor for compatible
        }
    }
}
