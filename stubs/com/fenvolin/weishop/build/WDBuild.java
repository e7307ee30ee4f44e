package com.fenvolin.weishop.build;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Stand-in for the app's WDBuild (outside code, not in the repository): the build's environment and debug
 * port, read from the system properties {@code wd.env} and {@code wd.debugPort} (empty by default: each
 * module then stays in its default environment), and the crash report's user data.
 */
public final class WDBuild {
    public static final String WD_ONLINE_ENV = "online";
    public static final String WD_SANDBOX_ENV = "sandbox";
    public static final String WD_TEST_ENV = "test";

    private WDBuild() {
    }

    public static String getEnv() {
        return System.getProperty("wd.env", "");
    }

    public static String getDebugPort() {
        return System.getProperty("wd.debugPort", "");
    }

    /** Hands the pair to Bugly's user data where Bugly is set up, else drops it. */
    public static void putCrashUserData(String key, String value) {
        if (key != null && value != null && CrashReport.getContext() != null) {
            CrashReport.putUserData(CrashReport.getContext(), key, value);
        }
    }
}
