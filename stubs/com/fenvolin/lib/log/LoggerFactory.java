package com.fenvolin.lib.log;

/**
 * Stand-in for the log library's LoggerFactory (outside code, not in the repository): hands out a
 * {@link Logger} per tag, over android.util.Log.
 */
public final class LoggerFactory {
    private static final Logger DEFAULT = new Logger("default");

    private LoggerFactory() {
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    public static Logger getDefaultLogger() {
        return DEFAULT;
    }
}
