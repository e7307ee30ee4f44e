package com.fenvolin.weishop.base.util;

/**
 * The modules that statistics events are recorded under; the module's name is the tag of its events.
 */
public enum LogModule {
    /**
     * The name is the log tag, so renaming a constant moves its events.
     */
    LIBRARY_BASE
}
