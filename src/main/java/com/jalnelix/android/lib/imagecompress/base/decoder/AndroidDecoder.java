/*
 * Decodes an encoded image into a downsampled Android bitmap in two steps. preDecode reads only
 * the image bounds and, when auto-rotate is on, the EXIF orientation. From these it picks a
 * power-of-two inSampleSize and estimates the memory the decode will need. decode takes that
 * PreDecodeImageInfo, decodes at the chosen sample size and rotates the result to match the EXIF
 * orientation. Both methods reset the source stream before reading EXIF, so the EncodeImageSource
 * stream must support reset at those points.
 */
package com.jalnelix.android.lib.imagecompress.base.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import com.jalnelix.android.lib.imagecompress.base.LogUtils;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.source.BitmapImageData;
import com.jalnelix.android.lib.imagecompress.base.source.DecodeImageSource;
import com.jalnelix.android.lib.imagecompress.base.source.EncodeImageSource;

/**
 * 基于android 系统的inSampleSize decode 机制
 *
 */

public class AndroidDecoder implements ImageDecoder {

    /**
     * Returns the largest power of two not above the integer part of 1/scale, so the decoded
     * bitmap is never smaller than the requested size. The loop doubles sampleSize once for each
     * right shift that takes scaleFactor/2 down to zero. For scale 0.1, scaleFactor is 10,
     * quotient goes 5, 2, 1, 0, and the result is 8. For scale 0.3, scaleFactor 3 gives 2. Any
     * scale above 0.5 gives 1.
     */
    private int calculateSampleSize(CompressOptions compressOptions, int outWidth, int outHeight) {
        // 目标值为原始值的 1/n 倍时，n 一定为 2 的倍数（decode 时的 inSampleSize的原理也是如此）
        float scale = compressOptions.getImageScale(outWidth, outHeight);
        if (scale == 1f) {
            return 1;
        }
        int sampleSize = 1;
        int scaleFactor = (int) (1f / scale);
        int quotient = scaleFactor >> 1;
        while (quotient > 0) {
            quotient = quotient >> 1;
            sampleSize = sampleSize << 1;
        }
        return sampleSize;
    }

    @Override
    public PreDecodeImageInfo preDecode(EncodeImageSource encodeImageSource, ImageFormat imageFormat,
                                        CompressOptions compressOptions) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel memory
        // is allocated, but the stream is still read, which is why it is reset before EXIF
        // parsing.
        BitmapFactory.decodeStream(encodeImageSource.getInputStream(), null, options);

        boolean needAutoRotate = false;
        if (compressOptions.isAutoRotate()) {
            encodeImageSource.getInputStream().reset();
            ExifInterface exifInterface = new ExifInterface(encodeImageSource.getInputStream());
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations count; mirrored orientations leave needAutoRotate
            // false, matching decode, which rotates only for these same three values.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90
                || orientation == ExifInterface.ORIENTATION_ROTATE_180
                || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                needAutoRotate = true;
            }
        }

        //每个像素占用的字节数
        int elementSize = imageFormat == ImageFormat.JPEG ? 2 : 4;
        //向目标值靠近2的倍数, 但 decode 时 inSampleSize 值为 2 的幂，根据原理
        //但 decode 时 inSampleSize 值为 2 的幂, 此处还是向目标值靠近会更好
        int inSampleSize = calculateSampleSize(compressOptions, options.outWidth, options.outHeight);

        // A large sample size is only logged; it is not clamped.
        if (inSampleSize > 8) {
            LogUtils.w("Sample size is large than 8: %d", inSampleSize);
        }

        //预解码
        PreDecodeImageInfo preDecodeImageInfo = new PreDecodeImageInfo();
        preDecodeImageInfo.setInSampleSize(inSampleSize);
        // Integer division approximates the decoded size, for example 4000 x 3000 at sample size 4
        // gives 1000 x 750.
        preDecodeImageInfo.setWidth(options.outWidth / inSampleSize);
        // Continuing the example, a JPEG at 1000 x 750 is estimated at 1000 * 750 * 2 = 1,500,000
        // bytes, doubled to 3,000,000 when rotation is needed.
        preDecodeImageInfo.setHeight(options.outHeight / inSampleSize);

        //jpeg只能判断出是哪种格式，并不知道颜色空间
        preDecodeImageInfo.setColorSpace(imageFormat ==
            ImageFormat.JPEG ? 3 : 5);

        //旋转时需要额外一份位图内存，按 2 倍估算
        preDecodeImageInfo.setSize((long) preDecodeImageInfo.getWidth() * preDecodeImageInfo.getHeight()
            * elementSize * (needAutoRotate ? 2 : 1));
        preDecodeImageInfo.setImageFormat(imageFormat);
        return preDecodeImageInfo;
    }

    @Override
    public DecodeImageSource decode(EncodeImageSource input, ImageFormat imageFormat,
                                    CompressOptions compressOptions, PreDecodeImageInfo preDecodeImageInfo)
        throws Exception {

        BitmapFactory.Options options = new BitmapFactory.Options();
        if (imageFormat == ImageFormat.JPEG) {
            // RGB_565 uses 2 bytes per pixel and has no alpha, which is why preDecode sizes JPEG
            // at 2 bytes and other formats at 4.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = preDecodeImageInfo.getInSampleSize();

        long startTime = System.currentTimeMillis();
        Bitmap bitmap = BitmapFactory.decodeStream(input.getInputStream(), null, options);
        LogUtils.i("BitmapDecodeTime: %d", System.currentTimeMillis() - startTime);
        // A null bitmap means the stream could not be decoded, so an exception is thrown instead
        // of returning an empty source.
        if (null == bitmap) {
            throw new IllegalStateException("can not decode input stream");
        }
        LogUtils.i("BitmapDecodeInfo: (%d, %d)", bitmap.getWidth(), bitmap.getHeight());

        Bitmap newBitmap = bitmap;
        if (compressOptions.isAutoRotate()) {
            // The pixel decode has consumed the stream, so it must be rewound before ExifInterface
            // can read the orientation tag.
            input.getInputStream().reset();
            int degree = 0;
            ExifInterface exifInterface = new ExifInterface(input.getInputStream());
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
            }
            // The matrix rotation produces a new bitmap, with width and height swapped for 90 and
            // 270 degrees. The unrotated original is then recycled because only newBitmap is
            // returned.
            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(degree);
                newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                bitmap.recycle();
            }
        }
        BitmapImageData bitmapImageData = new BitmapImageData(newBitmap);
        return new DecodeImageSource(bitmapImageData);
    }
}
