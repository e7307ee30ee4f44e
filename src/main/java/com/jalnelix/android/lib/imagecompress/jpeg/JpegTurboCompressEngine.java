/*
 * Encodes decoded image data to JPEG through JpegNativeLib, taking either an Android Bitmap or a
 * native pixel buffer. Each path loops: it scales by the options, encodes into the counting
 * stream, and checks the stream size against maxFileSize. When the result is too large, it asks
 * the options for a smaller next set, resets the stream and tries again, throwing once no next
 * options exist. preCmpMemSize estimates the pixel memory of the scaled image before the work
 * starts.
 */
package com.jalnelix.android.lib.imagecompress.jpeg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalnelix.android.lib.imagecompress.base.LogUtils;
import com.jalnelix.android.lib.imagecompress.base.engine.CompressEngine;
import com.jalnelix.android.lib.imagecompress.base.engine.EngineCompressInfo;
import com.jalnelix.android.lib.imagecompress.base.memory.CompressOutputStream;
import com.jalnelix.android.lib.imagecompress.base.memory.NativePtrWrapper;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.request.PreCompressInfo;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;
import com.jalnelix.android.lib.imagecompress.base.source.BitmapImageData;
import com.jalnelix.android.lib.imagecompress.base.source.ColorSpace;
import com.jalnelix.android.lib.imagecompress.base.source.DecodeImageSource;
import com.jalnelix.android.lib.imagecompress.base.source.ImageData;
import com.jalnelix.android.lib.imagecompress.base.source.NativeImageData;

import java.io.IOException;

/**
 * 依赖于 libjpeg-turbo 提供的编码服务，将 native image 或 android bitmap 编码成 jpeg
 */
public class JpegTurboCompressEngine implements CompressEngine {
  @Override
  public long preCmpMemSize(DecodeImageSource source, CompressOptions options, CompressResult.OutputType type) {
    ImageData imageData = source.getImageData();
    float scale = options.getImageScale(imageData.getWidth(), imageData.getHeight());
    // Adding 0.5 rounds to the nearest pixel. Example: a 3000x2000 bitmap at scale 0.5 gives 1500
    // * 1000 * 2 = 3,000,000 bytes.
    int width = (int) (imageData.getWidth() * scale + 0.5f);
    int height = (int) (imageData.getHeight() * scale + 0.5f);
    // The cast to long comes before the multiply, so large images do not overflow int.
    return (long) width * height * getEleSize(imageData);
  }

  @Override
  public EngineCompressInfo compressToOutputStream(DecodeImageSource source, CompressOptions options,
                                                   CompressOutputStream outputStream) throws
      Exception {
    EngineCompressInfo engineCompressInfo = new EngineCompressInfo();
    JpegCompressOptions realOptions;
    // Plain options are wrapped so that getQuality is available to both encode loops.
    if (options instanceof JpegCompressOptions) {
      realOptions = (JpegCompressOptions) options;
    } else {
      realOptions = new JpegCompressOptions(options);
    }

    try {
      ImageData imageData = source.getImageData();
      if (imageData instanceof BitmapImageData) {
        // The hash codes are only used to tag log lines.
        startCompressBitmap(source.hashCode(), ((BitmapImageData) imageData).getBitmap(), realOptions, outputStream);
      } else if (imageData instanceof NativeImageData) {
        NativePtrWrapper ptr = ((NativeImageData) imageData).getPtr();
        // A zero pointer is rejected before any native call.
        if (ptr.getNativePtr() == 0) {
          throw new IllegalArgumentException("NativePtr is empty in ImageData");
        }
        startCompressNativePtr(imageData.hashCode(), ptr, imageData.getWidth(), imageData.getHeight(),
            imageData.getColorSpace(), realOptions, outputStream, engineCompressInfo);
      } else {
        throw new IllegalArgumentException("ImageData: " + imageData + "not support");
      }
    } finally {
      // The stream is closed on success and on failure alike, and close errors are ignored. Only
      // the native path fills width and height in the returned info.
      try {
        outputStream.close();
      } catch (IOException e) {
      }
    }
    return engineCompressInfo;
  }

  private int getEleSize(ImageData imageData) {
    // Two bytes per pixel matches the RGB_565 copy made when the bitmap is scaled down.
    if (imageData instanceof BitmapImageData) {
      // bitmap use RGB565
      return 2;
    } else {
      return ColorSpace.getElementStorageSize(imageData.getColorSpace());
    }
  }

  private void startCompressNativePtr(int sourceHashCode,
                                      NativePtrWrapper nativePtrWrapper, int width, int height, int colorSpace,
                                      JpegCompressOptions options,
                                      CompressOutputStream outputStream, EngineCompressInfo engineCompressInfo) {
    LogUtils.i("start compress(%d) to outputStream(%s)", sourceHashCode, outputStream);
    // One 4096-byte buffer is reused for every native call across retries.
    byte[] buffer = new byte[4096];
    JpegCompressOptions op = options;
    while (true) {
      float scale = op.getImageScale(width, height);
      if (scale > 1) {
        scale = 1;
      }
      // The reported size truncates. Example: width 3000 at scale 0.5 gives 1500.
      engineCompressInfo.setWidth((int) (width * scale));
      engineCompressInfo.setHeight((int) (height * scale));

      LogUtils.i("try compress %d, op: %s", sourceHashCode, op);
      boolean result = JpegNativeLib.compressNativePtr(nativePtrWrapper.getNativePtr(), nativePtrWrapper.getSize(),
          width, height, colorSpace, scale, op.getQuality(), outputStream, buffer);
      if (!result) {
        throw new IllegalStateException("Libjpeg-turbo compress native ptr failure");
      }
      // The size counts only the bytes of this attempt, because the stream is reset before each
      // retry.
      long compressSize = outputStream.size();
      if (op.getMaxFileSize() <= 0 || compressSize <= op.getMaxFileSize()) {
        break;
      }

      LogUtils.i("not valid compress(%d) try again", sourceHashCode);
      // The unscaled source size is passed on, so options without size limits start shrinking from
      // the full image.
      op = op.getNextCompressOptions(new PreCompressInfo(compressSize, width, height));
      // The reset comes before the null check, so a run that gives up leaves the stream emptied,
      // and for a file stream the file is emptied too.
      outputStream.reset();
      if (op == null) {
        throw new IllegalStateException("compress to outputStream failure: can not compress to target size");
      }
    }


    LogUtils.i("compress(%d) success", sourceHashCode);
  }

  private void startCompressBitmap(int sourceHashCode,
                                   Bitmap bitmap, JpegCompressOptions options, CompressOutputStream outputStream) throws
      Exception {
    LogUtils.i("start compress(%d) to outputStream(%s)", sourceHashCode, outputStream);
    JpegCompressOptions op = options;
    byte[] buffer = new byte[4096];

    while (true) {
      float scale = op.getImageScale(bitmap.getWidth(), bitmap.getHeight());
      Bitmap resizeBitmap = bitmap;
      // A scaled copy is made only when shrinking. Otherwise the caller's bitmap is encoded
      // directly.
      if (scale < 1) {
        // 用 Canvas 把原图缩放绘制到新的 RGB_565 bitmap 上
        LogUtils.i("scale source bitmap(%d), scale:(%f)", sourceHashCode, scale);
        resizeBitmap = Bitmap.createBitmap((int) (bitmap.getWidth() * scale),
            (int) (bitmap.getHeight() * scale), Bitmap.Config.RGB_565);
        Canvas draw = new Canvas(resizeBitmap);
        Paint drawPaint = new Paint();
        drawPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The canvas scale uses the truncated target sizes, so the drawn image fills the new
        // bitmap exactly.
        draw.scale(resizeBitmap.getWidth() * 1.0f / bitmap.getWidth(), resizeBitmap.getHeight() * 1.0f / bitmap
            .getHeight());
        draw.drawBitmap(bitmap, 0, 0, drawPaint);
      }
      boolean result;
      LogUtils.i("try compress %d, op: %s", sourceHashCode, op);
      result = JpegNativeLib.compressBitmap(resizeBitmap, op.getQuality(), outputStream, buffer);
      // Only the temporary copy is recycled. The caller's bitmap stays usable.
      if (resizeBitmap != bitmap) {
        resizeBitmap.recycle();
      }

      if (!result) {
        throw new IllegalStateException("Libjpeg-turbo compress Bitmap failure");
      }
      long compressSize = outputStream.size();
      if (op.getMaxFileSize() <= 0 || compressSize <= op.getMaxFileSize()) {
        // file size 只能尽量控制在 maxFileSize 以内，
        // 超出时用缩小后的 options 重新压缩，直到满足为止
        break;
      }

      LogUtils.i("not valid compress(%d) try again", sourceHashCode);
      // Here the quality follows op, as in the native path.
      op = op.getNextCompressOptions(new PreCompressInfo(compressSize, bitmap.getWidth(), bitmap.getHeight()));
      outputStream.reset();
      if (op == null) {
        throw new IllegalStateException("compress to outputStream failure: can not compress to target size");
      }
    }

    LogUtils.i("compress(%d) success", sourceHashCode);
  }
}
