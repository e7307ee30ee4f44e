package com.fenvolin.weishop.network.api;

import android.content.Context;

import java.io.File;
import java.util.Map;

/**
 * Stand-in for the network bundle's file upload service interface (outside code, not in the repository). The
 * host's implementation is {@code com.fenvolin.weishop.network.FileUploadService}, registered as
 * "fileUpload_service".
 */
public interface IFileUploadService {

    /** The image's kind: its content type, and GIF goes to the GIF upload address. */
    enum UploadImageType {
        JPG("image/jpeg"), WEBP("image/webp"), GIF("image/gif");

        public final String contentType;

        UploadImageType(String contentType) {
            this.contentType = contentType;
        }
    }

    /** The whole file in one request, or in blocks. */
    enum UploadType {
        WHOLE, BLOCK
    }

    void uploadFile(Context context, String filePath, UploadImageType imageType, Map<String, String> params,
                    UploadType uploadType, IUploadListener listener);

    void uploadImagePrivately(Context context, File file, IUploadListener listener);
}
