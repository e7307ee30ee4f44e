package com.fenvolin.weishop.image;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvolin.weishop.image.api.IImageService;
import com.qualator.lib.imagehunter.glidehunter.GlideHunterFactory;

/**
 * Stand-in for the host's image service (outside code, not in the repository): keeps the upload and
 * download settings in its preference file, so they last across starts. The host registers it with the
 * framework as "image_service". Until the config sets them, the width is 2560 and the quality 90, as in
 * the built-in default config. Image loads hand on to ImageHunter's Glide back end.
 */
public class ImageService implements IImageService {
    public static final String NAME = "image_service";

    private final SharedPreferences prefs;

    public ImageService(Context context) {
        prefs = context.getSharedPreferences("image_service", Context.MODE_PRIVATE);
    }

    @Override
    public void setUploadImageMaxWidth(int maxWidth) {
        prefs.edit().putInt("upload_max_width", maxWidth).apply();
    }

    @Override
    public int getUploadImageMaxWidth() {
        return prefs.getInt("upload_max_width", 2560);
    }

    @Override
    public void setUploadImageQuality(int quality) {
        prefs.edit().putInt("upload_quality", quality).apply();
    }

    @Override
    public int getUploadImageQuality() {
        return prefs.getInt("upload_quality", 90);
    }

    @Override
    public void setImageUploadType(int type) {
        prefs.edit().putInt("upload_type", type).apply();
    }

    @Override
    public boolean isWebpImageUploadType() {
        return prefs.getInt("upload_type", 0) == 1;
    }

    @Override
    public void setImageDownloadType(int type) {
        prefs.edit().putInt("download_type", type).apply();
    }

    @Override
    public void setImageServerHosts(String hosts) {
        prefs.edit().putString("server_hosts", hosts).apply();
    }

    @Override
    public GlideHunterFactory.Request with(Context context) {
        return new GlideHunterFactory().with(context);
    }
}
