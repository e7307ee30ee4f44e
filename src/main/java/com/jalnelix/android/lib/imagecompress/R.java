package com.jalnelix.android.lib.imagecompress;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int end = 805699602;
        public static final int none = 805699649;
        public static final int start = 805699678;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 805896306;

        private string() {
        }
    }
}
