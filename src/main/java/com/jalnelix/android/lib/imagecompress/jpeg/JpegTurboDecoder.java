/*
 * preDecode reads only the image bounds through BitmapFactory, plus the EXIF orientation when
 * autoRotate is set. It then picks a power-of-two sample size from the options and estimates the
 * decoded byte size. decode passes the input stream, that sample size and the rotate flag to
 * JpegNativeLib and wraps the resulting pixels. decode reads the stream without resetting it.
 */
package com.jalnelix.android.lib.imagecompress.jpeg;

import android.graphics.BitmapFactory;

import androidx.exifinterface.media.ExifInterface;

import com.jalnelix.android.lib.imagecompress.base.NativeLib;
import com.jalnelix.android.lib.imagecompress.base.decoder.ImageDecoder;
import com.jalnelix.android.lib.imagecompress.base.decoder.PreDecodeImageInfo;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.source.DecodeImageSource;
import com.jalnelix.android.lib.imagecompress.base.source.EncodeImageSource;
import com.jalnelix.android.lib.imagecompress.base.source.ImageData;

/**
 * 利用 libjpeg-turbo 进行 jpeg 的解码，需要提前加载 native 库
 */
public class JpegTurboDecoder implements ImageDecoder {
  private int calculateSampleSize(CompressOptions compressOptions, int width, int height) {
    float scale = compressOptions.getImageScale(width, height);
    int sample = 1;
    if (scale == 1) {
      return sample;
    }
    // 取不超过 1 / scale 的最大 2 的幂作为采样率
    int sampleScale = (int) (1 / scale);
    sampleScale >>= 1;
    while (sampleScale > 0) {
      sampleScale >>= 1;
      sample <<= 1;
    }
    return sample;
  }

  @Override
  public PreDecodeImageInfo preDecode(EncodeImageSource sourceSource, ImageFormat sourceFormat,
                                      CompressOptions options) throws Exception {
    // 仅仅解码图像信息
    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    bitmapOptions.inJustDecodeBounds = true;
    BitmapFactory.decodeStream(sourceSource.getInputStream(), null, bitmapOptions);

    boolean rotate = false;
    if (options.isAutoRotate()) {
      // The bounds pass consumed the stream, so it must support reset before EXIF is read.
      sourceSource.getInputStream().reset();
      ExifInterface exifInterface = new ExifInterface(sourceSource.getInputStream());
      int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
          ExifInterface.ORIENTATION_NORMAL);
      // Only the 90, 180 and 270 degree orientations count as rotation. Flipped or transposed
      // orientations do not.
      rotate = orientation == ExifInterface.ORIENTATION_ROTATE_90 ||
          orientation == ExifInterface.ORIENTATION_ROTATE_270 ||
          orientation == ExifInterface.ORIENTATION_ROTATE_180;
    }

    int sampleSize = calculateSampleSize(options, bitmapOptions.outWidth, bitmapOptions.outHeight);
    PreDecodeImageInfo preDecodeImageInfo = new PreDecodeImageInfo();
    preDecodeImageInfo.setInSampleSize(sampleSize);
    // Integer division by the sample size. Example: 4000 / 8 = 500.
    preDecodeImageInfo.setWidth(bitmapOptions.outWidth / sampleSize);
    preDecodeImageInfo.setHeight(bitmapOptions.outHeight / sampleSize);
    preDecodeImageInfo.setColorSpace(7);
    int eleSize = 3;
    if (rotate) {
      // Rotation doubles the estimate to 6 bytes per pixel. Example: 2000x1500 gives 9,000,000
      // bytes, or 18,000,000 when rotated.
      eleSize = 6;
    }
    preDecodeImageInfo.setSize((long) preDecodeImageInfo.getWidth() * preDecodeImageInfo.getHeight() * eleSize);
    preDecodeImageInfo.setImageFormat(sourceFormat);
    return preDecodeImageInfo;
  }

  @Override
  public DecodeImageSource decode(EncodeImageSource source, ImageFormat sourceFormat, CompressOptions
      compressOptions, PreDecodeImageInfo preDecodeImageInfo) {
    // The native library must be loaded before the native decode is called.
    NativeLib.checkNativeLoad();
    byte[] buffer = new byte[4096];

    // 按 autoRotate 决定解码时是否旋转
    ImageData imageData = JpegNativeLib.decodeSteam(source.getInputStream(), buffer, preDecodeImageInfo
        .getInSampleSize(), compressOptions.isAutoRotate());
    // A null from the native decoder is turned into an exception, so callers never receive empty
    // image data.
    if (imageData == null) {
      throw new IllegalStateException("decode stream failure");
    }
    return new DecodeImageSource(imageData);
  }
}
