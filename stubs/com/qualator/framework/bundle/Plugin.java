package com.qualator.framework.bundle;

import android.app.Application;

/**
 * Stand-in for the plug-in framework's Plugin (the host, outside code): what the host runs code of, the host
 * itself ({@link Host}) or a bundle ({@link Bundle}), with its application.
 */
public abstract class Plugin {
    /** The plug-in's application, or null when it has none running. */
    public abstract Application getApplication();
}
