package com.fenvolin.lib.log;

import android.util.Log;

/**
 * Stand-in for the log library's Logger (outside code, not in the repository), over android.util.Log with
 * the logger's name as the tag. The du/wu/eu forms are the events that the library uploads: a module, an
 * event and key/value pairs; here they are written to the log under the module's tag.
 */
public class Logger {
    private final String mTag;

    public Logger(String tag) {
        mTag = tag == null ? "Logger" : tag;
    }

    public static Logger getLogger(String tag) {
        return LoggerFactory.getLogger(tag);
    }

    public static Logger getLogger(Class<?> clazz) {
        return LoggerFactory.getLogger(clazz.getSimpleName());
    }

    public void v(Object msg) {
        Log.v(mTag, String.valueOf(msg));
    }

    public void v(Object msg, Throwable t) {
        Log.v(mTag, String.valueOf(msg), t);
    }

    public void d(Object msg) {
        Log.d(mTag, String.valueOf(msg));
    }

    public void d(Object msg, Throwable t) {
        Log.d(mTag, String.valueOf(msg), t);
    }

    public void i(Object msg) {
        Log.i(mTag, String.valueOf(msg));
    }

    public void i(Object msg, Throwable t) {
        Log.i(mTag, String.valueOf(msg), t);
    }

    public void w(Object msg) {
        Log.w(mTag, String.valueOf(msg));
    }

    public void w(Object msg, Throwable t) {
        Log.w(mTag, String.valueOf(msg), t);
    }

    public void e(Object msg) {
        Log.e(mTag, String.valueOf(msg));
    }

    public void e(Object msg, Throwable t) {
        Log.e(mTag, String.valueOf(msg), t);
    }

    public void du(String module, String event, Object... pairs) {
        Log.d(module, event(event, pairs));
    }

    public void wu(String module, String event, Object... pairs) {
        Log.w(module, event(event, pairs));
    }

    public void eu(String module, String event, Object... pairs) {
        Log.e(module, event(event, pairs));
    }

    private static String event(String event, Object... pairs) {
        StringBuilder sb = new StringBuilder(String.valueOf(event));
        if (pairs != null) {
            for (int i = 0; i < pairs.length; i += 2) {
                sb.append(i == 0 ? " " : ", ").append(pairs[i]);
                if (i + 1 < pairs.length) {
                    sb.append('=').append(pairs[i + 1]);
                }
            }
        }
        return sb.toString();
    }
}
