/*
 * Sends a caught exception to Bugly under a fixed scene tag, ignoring any error raised while
 * reporting.
 */
package com.fenvolin.weishop.configcenter;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

class ExceptionReporter {
    static void report(Context context, Throwable throwable){
        try {
            CrashReport.setUserSceneTag(context, 89729);
            CrashReport.postCatchedException(throwable);
        } catch (Throwable e){
            //ignore
        }
    }
}
