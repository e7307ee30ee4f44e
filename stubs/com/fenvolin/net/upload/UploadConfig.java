package com.fenvolin.net.upload;

/**
 * Stand-in for the upload library's settings (outside code, not in the repository): the upload addresses
 * that the config tasks set from the remote config; empty until they do.
 */
public final class UploadConfig {
    private UploadConfig() {
    }

    public static String IMG_UPLOAD_URL = "";
    public static String AUDIO_UPLOAD_URL = "";
    public static String IMG_GIF_UPLOAD_URL = "";
}
