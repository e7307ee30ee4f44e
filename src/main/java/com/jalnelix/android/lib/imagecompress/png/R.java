package com.jalnelix.android.lib.imagecompress.png;

public final class R {
    private R() {
    }

    public static final class string {

        private string() {
        }

        public static final int app_name = 0x30090072;
    }

    public static final class id{

        private id() {
        }

        public static final int none = 0x30060041;
        public static final int start = 0x3006005e;
        public static final int end = 0x30060012;
    }
}
