package com.fenvolin.weishop.image.api;

import android.content.Context;

import com.qualator.lib.imagehunter.glidehunter.GlideHunterFactory;

/**
 * Stand-in for the host's image service interface (outside code, not in the repository): the upload and
 * download settings that the config tasks apply from the remote config and the image utilities read, and
 * image loads. The host's implementation is {@code com.fenvolin.weishop.image.ImageService}, registered as
 * "image_service".
 */
public interface IImageService {
    void setUploadImageMaxWidth(int maxWidth);

    int getUploadImageMaxWidth();

    void setUploadImageQuality(int quality);

    int getUploadImageQuality();

    /** 1 uploads WebP; any other type does not. */
    void setImageUploadType(int type);

    boolean isWebpImageUploadType();

    void setImageDownloadType(int type);

    /** The hosts that serve WebP, as the config's JSON list text. */
    void setImageServerHosts(String hosts);

    /** An image load (ImageHunter's request). */
    GlideHunterFactory.Request with(Context context);
}
