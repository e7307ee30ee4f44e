/*
 * A single static method records a step, opening the file in append mode on every call, so the
 * file grows with each step and nothing here trims it.
 */
package com.fenvolin.android.lib.bifrost_extension.trace;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 指令处理过程的记录：每步一行（时间、内容），追加到应用 files 目录下的 bifrost_trace.txt，同时写 logcat。
 * context 为空时只写 logcat。
 */
public final class BifrostTrace {
    public static final String FILE_NAME = "bifrost_trace.txt";
    private static final String TAG = "BifrostTrace";

    private BifrostTrace() {
    }

    /**
     * Synchronized on the class, so concurrent calls within one process append whole lines one
     * after another.
     */
    public static synchronized void record(Context context, String step) {
        Log.d(TAG, String.valueOf(step));
        if (context == null) {
            return;
        }
        File file = new File(context.getFilesDir(), FILE_NAME);
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write((System.currentTimeMillis() + " " + step + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A failed write only logs a warning, and the caller carries on.
            Log.w(TAG, "trace not written: " + e);
        }
    }
}
