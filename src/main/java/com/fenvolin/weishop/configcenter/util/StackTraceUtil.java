/*
 * Turns a throwable into a printable stack-trace string for log messages, and holds the
 * ConfigCenter logger that the config storage code also writes to.
 */
package com.fenvolin.weishop.configcenter.util;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceUtil {

    public static Logger logger = LoggerFactory.getLogger("ConfigCenter");
    public static String getStackString(final Throwable error) {
        String stackInfo = "unknown";
        try {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            // The error is printed first; the loop below then walks getCause and prints each cause
            // into the same writer.
            error.printStackTrace(printWriter);
            Throwable cause = error.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            String result = stringWriter.toString();
            stackInfo = result;

            byte[] stackbyte = stringWriter.toString().getBytes();
            // Caps the result: when the default-charset byte length exceeds 950 * 1024 = 972,800,
            // the first 972,799 characters are kept.
            if (stackbyte.length > 950 * 1024) {
                stackInfo = result.substring(0, 950 * 1024 - 1);
            }
        } catch (Throwable t) {
            logger.eu("getAllStackInformation", "class CrashLog.java - method getAllStackInformation(Throwable) catch error ", new Object[]{t.getMessage()});
            stackInfo = "unknown: get stack information error";
        }
        return stackInfo;
    }
}
