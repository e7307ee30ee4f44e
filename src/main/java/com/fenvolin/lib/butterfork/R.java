package com.fenvolin.lib.butterfork;

public final class R {

    private R() {}

    public static final class string {
        public static final int app_name = 805896306;

        private string() {}
    }
}
