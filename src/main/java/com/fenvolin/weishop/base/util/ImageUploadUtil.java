/*
 * Uploads a local image through the framework's file upload service, usually after shrinking,
 * rotating and re-encoding it into a temporary file. Both public entry points check the path and
 * the image service, and can send a GIF unchanged. Otherwise they hand the work to a single
 * background thread, which chains decodeImage, the bitmap overload of uploadImage and then the
 * overload that calls the upload service. Results come back through an IUploadListener that posts
 * to the main thread. sMap links each temporary file to its source, so getSrcPath can report the
 * caller's original path.
 */
package com.fenvolin.weishop.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.weishop.image.api.IImageService;
import com.fenvolin.weishop.network.api.IFileUploadService;
import com.fenvolin.weishop.network.api.IUploadListener;
import com.qualator.framework.Framework;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片上传工具类
 *
 */
public class ImageUploadUtil {

    /**
     * Receives the outcome of one upload. localFilePath is the path the caller passed in, not the
     * temporary re-encoded copy, and url and url_ are passed through unchanged from the upload
     * listener.
     */
    public interface ImageUploadCallback {
        public void onSuccess(String localFilePath, String url, String url_);

        public void onFail(String localFilePath, Throwable t);
    }


    private static Logger logger = LoggerFactory.getLogger("ImageUploadUtil");

    /**
     * Bound to the main looper, so results from the upload listener reach the callback on the UI
     * thread.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * Has one worker thread, so queued images are decoded and compressed one at a time, in the
     * order they were submitted.
     */
    private static ExecutorService sExecutor = Executors.newFixedThreadPool(1);
    /**
     * Maps a temporary file's absolute path to the caller's source path; getSrcPath removes each
     * entry when its result is reported.
     */
    private static Map<String, String> sMap = new HashMap<>(15);

    private ImageUploadUtil() {
    }

    /**
     * 私有方式上传图片
     *
     * @param context
     * @param imagePath
     * @param params
     * @param callback
     */
    public static void uploadImagePrivately(final Context context, final String imagePath, final Map<String, String> params, final ImageUploadCallback callback) {
        // These checks run on the caller's thread and report failure at once through
        // callback.onFail, before any background work is queued.
        if (TextUtils.isEmpty(imagePath)) {
            logger.w("[ImageUpload] imagePath is empty");
            callback.onFail(imagePath, new Exception("imagePath is empty"));
            return;
        }

        final File image = new File(imagePath);
        if (!image.exists() || !image.isFile()) {
            logger.w("[ImageUpload] image not exists or not file");
            callback.onFail(imagePath, new Exception("image not exists or not file"));
            return;
        }

        final IImageService imageService = (IImageService) Framework.service("image_service");
        if (imageService == null) {
            logger.w("[ImageUpload] IImageService is null");
            callback.onFail(imagePath, new Exception("IImageService is null"));
            return;
        }

        //是否支持gif上传
        boolean supportGif = false;
        // The flag is removed from params, which changes the caller's map, so it is not forwarded
        // to the upload service as a parameter.
        if (params != null && params.containsKey("supportGif")) {
            supportGif = "true".equals(params.remove("supportGif"));
        }
        if (supportGif) {
            // Reads only the header, using inJustDecodeBounds, to learn the MIME type without
            // allocating pixels. A GIF is then uploaded as the original file, since decoding it to
            // a Bitmap would flatten it to a single frame.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            String mimeType = options.outMimeType;
            if (!TextUtils.isEmpty(mimeType) && mimeType.contains("gif")) {
                // For this private call, the type and WHOLE mode are passed, but the private
                // branch of the final overload uses only the file.
                uploadImage(context, imagePath, IFileUploadService.UploadImageType.GIF, true, params, IFileUploadService.UploadType.WHOLE, callback);
                return;
            }
        }

        // Read on the caller's thread and captured as finals, so the worker uses the settings in
        // effect at call time.
        final int maxWidth = imageService.getUploadImageMaxWidth();
        final int quality = imageService.getUploadImageQuality();
        final boolean isWebPType = imageService.isWebpImageUploadType();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // decodeImage may return null; the bitmap overload then falls back to uploading
                // the original file.
                Bitmap bitmap = decodeImage(image, maxWidth);
                uploadImage(context, imagePath, bitmap, quality, isWebPType, true,
                        params, callback);
            }
        });
    }

    /**
     * 上传图片
     *
     * @param context
     * @param imagePath
     * @param callback
     */
    public static void uploadImage(final Context context, final String imagePath, final ImageUploadCallback callback) {
        // No extra parameters are passed, so GIF detection stays off.
        uploadImage(context, imagePath, null, callback);
    }

    /**
     * 上传图片
     *
     * @param context
     * @param imagePath
     * @param params
     * @param callback
     */
    public static void uploadImage(final Context context, final String imagePath, final Map<String, String> params, final ImageUploadCallback callback) {
        // Same checks and GIF shortcut as uploadImagePrivately. The only difference is
        // isPrivate=false, which routes the upload to uploadFile together with params.
        if (TextUtils.isEmpty(imagePath)) {
            logger.w("[ImageUpload] imagePath is empty");
            callback.onFail(imagePath, new Exception("imagePath is empty"));
            return;
        }

        final File image = new File(imagePath);
        if (!image.exists() || !image.isFile()) {
            logger.w("[ImageUpload] image not exists or not file");
            callback.onFail(imagePath, new Exception("image not exists or not file"));
            return;
        }

        final IImageService imageService = (IImageService) Framework.service("image_service");
        if (imageService == null) {
            logger.w("[ImageUpload] IImageService is null");
            callback.onFail(imagePath, new Exception("IImageService is null"));
            return;
        }

        //是否支持gif上传
        boolean supportGif = false;
        if (params != null && params.containsKey("supportGif")) {
            supportGif = "true".equals(params.remove("supportGif"));
        }
        if (supportGif) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            String mimeType = options.outMimeType;
            if (!TextUtils.isEmpty(mimeType) && mimeType.contains("gif")) {
                uploadImage(context, imagePath, IFileUploadService.UploadImageType.GIF, false, params, IFileUploadService.UploadType.WHOLE, callback);
                return;
            }
        }

        final int maxWidth = imageService.getUploadImageMaxWidth();
        final int quality = imageService.getUploadImageQuality();
        final boolean isWebPType = imageService.isWebpImageUploadType();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = decodeImage(image, maxWidth);
                uploadImage(context, imagePath, bitmap, quality, isWebPType, false,
                        params, callback);
            }
        });
    }

    /**
     * Returns the image scaled down by a power of two until its displayed width fits maxWidth,
     * rotated upright according to EXIF. Returns null if decoding throws anything, including
     * OutOfMemoryError.
     */
    private static Bitmap decodeImage(File image, int maxWidth) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image.getAbsolutePath(), options);
            int width = options.outWidth;
            int degree = getExifOrientationDegrees(image.getAbsolutePath());
            // At 90 or 270 degrees the stored height becomes the displayed width, so that is the
            // value that must fit maxWidth.
            if (degree == 90 || degree == 270) {
                //这个是根据宽度缩放的，如果有旋转需要交换宽度和高度
                width = options.outHeight;
            }

            int scale = 1;
            // Halves the width and doubles the sample size until the width fits. For example,
            // width 4000 with maxWidth 1080 goes 4000, 2000, 1000, giving inSampleSize 4.
            while (width > maxWidth) {
                width = width >> 1;
                scale = scale << 1;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;

            // With no rotation and no sampling, the decoded bitmap is used as is.
            if (degree == 0 && scale == 1) {
                bitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), options);
            } else {
                Bitmap temp = null;
                try {
                    temp = BitmapFactory.decodeFile(image.getAbsolutePath(), options);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degree);
                    bitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);
                } finally {
                    // createBitmap can return the source itself when the matrix is the identity,
                    // as with degree 0 and scale above 1. So temp is recycled only when it is a
                    // different object from the result.
                    if (temp != null && temp != bitmap) {
                        temp.recycle();
                    }
                }
            }
        } catch (Throwable t) {
            logger.e("[ImageUpload] decodeImage error, msg=" + t.getMessage());
        }
        return bitmap;
    }

    /**
     * Writes the bitmap to a new temp file as WebP or JPEG at the given quality and uploads that
     * file, always recycling the bitmap afterwards. If no non-empty temp file results, the
     * original imagePath is uploaded instead, typed as JPG.
     */
    private static void uploadImage(Context context, String imagePath, Bitmap bitmap, int quality,
                                    boolean isWebp, boolean isPrivate, Map<String, String> params, ImageUploadCallback callback) {
        File image = null;
        FileOutputStream os = null;
        try {
            if (isWebp) {
                image = WDBusinessUtils.createTempFile(".webp");
                if (image != null) {
                    os = new FileOutputStream(image);
                    bitmap.compress(Bitmap.CompressFormat.WEBP, quality, os);
                }
            } else {
                image = WDBusinessUtils.createTempFile(".jpg");
                if (image != null) {
                    os = new FileOutputStream(image);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
                }
            }
        } catch (Throwable t) {
            // A failed write, including a null bitmap from decodeImage, deletes the partial file.
            // The length check below then sees 0 and takes the fallback path.
            if (image != null) {
                image.delete();
            }
            logger.d("[ImageUpload] compress save temp file error, msg=" + t.getMessage());
        } finally {
            if (null != bitmap) {
                bitmap.recycle();
            }
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                    logger.d("[ImageUpload] OutputStream close exception, msg=" + e.getMessage());
                }
            }
        }

        // A stored preference switches the upload to BLOCK mode; it only affects the non-private
        // path.
        boolean partUpload = WDPreferenceUtils.loadBoolean(Framework.appContext(), "sp_key_upload_img_part", false);
        IFileUploadService.UploadType type = partUpload ? IFileUploadService.UploadType.BLOCK : IFileUploadService.UploadType.WHOLE;

        String tempPath = null;
        if (image != null) {
            tempPath = image.getAbsolutePath();
        } else {
            tempPath = "";
        }

        // Covers both a null temp file from createTempFile and a temp file that is missing or
        // empty after compression.
        if (TextUtils.isEmpty(tempPath) || new File(tempPath).length() <= 0) {
            uploadImage(context, imagePath, IFileUploadService.UploadImageType.JPG, isPrivate, params, type, callback);
            return;
        }
        // Recorded before the upload, so the result is reported under the source path rather than
        // the temp path.
        sMap.put(tempPath, imagePath);
        uploadImage(context, tempPath, isWebp ? IFileUploadService.UploadImageType.WEBP : IFileUploadService.UploadImageType.JPG, isPrivate, params, type, callback);
    }

    /**
     * Wraps the caller's callback in an IUploadListener that posts to the main thread and swaps
     * temp paths back to source paths. It then calls uploadImagePrivately with just the file, or
     * uploadFile with the type, params and mode.
     */
    private static void uploadImage(Context context, String filePath, IFileUploadService.UploadImageType uploadImageType, boolean isPrivate, Map<String, String> params, IFileUploadService.UploadType uploadType, final ImageUploadCallback callback) {
        IFileUploadService fileUploadService = (IFileUploadService) Framework.service("fileUpload_service");
        final IUploadListener listener = new IUploadListener() {
            @Override
            public void onSuccess(final String localFilePath, final String url, final String url_) {
                // Both paths tolerate a null callback.
                if (null != callback) {
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(getSrcPath(localFilePath), url, url_);
                        }
                    });
                }
            }

            @Override
            public void onFail(final String localFilePath, final Throwable t) {
                if (null == callback) {
                    return;
                }
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(getSrcPath(localFilePath), t);
                    }
                });
            }

            // Progress is not forwarded to ImageUploadCallback.
            @Override
            public void onUploadProgress(long alreadyUploadSize, long totalSize) {

            }


        };
        if (isPrivate) {
            fileUploadService.uploadImagePrivately(context, new File(filePath), listener);
        } else {
            fileUploadService.uploadFile(context, filePath, uploadImageType, params, uploadType, listener);
        }
    }

    /**
     * Maps the EXIF orientation to rotation degrees. The mirrored values TRANSPOSE, FLIP_VERTICAL
     * and TRANSVERSE get the rotation only, with no flip. Normal, undefined and horizontal-flip
     * values give 0.
     */
    private static int getExifOrientationDegrees(String imageFile) {
        try {
            ExifInterface exif = new ExifInterface(imageFile);
            int orientation = exif.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    degrees = 270;
                    break;
            }
            return degrees;
        } catch (IOException e) {
            WDBusinessUtils.dealWithException(e);
        }
        return 0;
    }

    /**
     * Returns the source path recorded for a temp file and removes the entry, so a second lookup
     * of the same path returns it unchanged. Unmapped paths, such as a GIF or a fallback upload,
     * pass through as they are.
     */
    private static String getSrcPath(String filePath) {
        String srcPath = filePath;
        if (sMap.containsKey(filePath)) {
            srcPath = sMap.remove(filePath);
        }
        return srcPath;
    }
}
