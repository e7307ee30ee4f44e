package com.fenvolin.weishop.base.util;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.qualator.framework.Framework;

import java.util.Arrays;

/**
 * Records the user's statistics events. The event is an event id or the string resource that holds it;
 * the values that follow are the event's fields, in order. Each event is written through the log under
 * its module's tag, as "event [value, ...]". Without a module the event is recorded under LIBRARY_BASE.
 */
public final class SendStatisticsLog {

    private SendStatisticsLog() {
    }

    public static void sendUserLog(int eventRes, String value1, String value2, String value3) {
        // Without a module the event is recorded under LIBRARY_BASE.
        sendUserLog(LogModule.LIBRARY_BASE, eventRes, value1, value2, value3);
    }

    public static void sendUserLog(LogModule module, int eventRes, String value1, String value2) {
        // eventRes must name a string resource. An unknown id throws Resources.NotFoundException.
        record(module, Framework.appContext().getString(eventRes), value1, value2);
    }

    public static void sendUserLog(LogModule module, int eventRes, String value1, String value2, String value3) {
        record(module, Framework.appContext().getString(eventRes), value1, value2, value3);
    }

    public static void sendUserLog(LogModule module, String event, String value1, String value2) {
        record(module, event, value1, value2);
    }

    public static void sendUserLog(LogModule module, String event, String value1, String value2, String value3) {
        record(module, event, value1, value2, value3);
    }

    /**
     * For example, the event "pay" with the values "a", "b" and null is written as "pay [a, b,
     * null]". A null value is kept as "null".
     */
    private static void record(LogModule module, String event, String... values) {
        // A logger is fetched on each call under the module's name.
        Logger logger = LoggerFactory.getLogger(module.name());
        logger.i(event + " " + Arrays.toString(values));
    }
}
