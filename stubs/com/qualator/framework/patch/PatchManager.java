package com.qualator.framework.patch;

import android.os.Bundle;

/** Stand-in for the plug-in framework's PatchManager (the host, outside code): the server's patch info. */
public class PatchManager {
    /** A patch on the server: the md5 of its file and the extras that its download delegate reads. */
    public static class PatchServerInfo {
        public String md5;
        public Bundle extras;
    }
}
