/*
 * Encodes a decoded bitmap into a CompressOutputStream, retrying with lowered CompressOptions
 * until the output fits maxFileSize. compressToOutputStream first checks that the input holds a
 * non-null Bitmap, then loops. In each pass, compressBitmap scales the source bitmap into a
 * temporary RGB_565 copy when the scale is below 1, encodes it with the subclass's format and
 * quality, and records the encoded dimensions. The loop then compares the stream size with the
 * limit; on overflow it asks getNextCompressOptions for new options and resets the stream.
 * preCmpMemSize estimates memory for the scaled bitmap using the same scale and the subclass's
 * bytes per pixel.
 */
package com.jalnelix.android.lib.imagecompress.base.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalnelix.android.lib.imagecompress.base.LogUtils;
import com.jalnelix.android.lib.imagecompress.base.memory.CompressOutputStream;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.request.PreCompressInfo;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;
import com.jalnelix.android.lib.imagecompress.base.source.BitmapImageData;
import com.jalnelix.android.lib.imagecompress.base.source.DecodeImageSource;
import com.jalnelix.android.lib.imagecompress.base.source.ImageData;

import java.io.OutputStream;

/**
 * Android Compress Engine基类，主要实现了基础的将 DecodeImageSource 进行编码，并输出到
 * CompressOutputStream 中的功能，在处理过程中，根据是否设置了 maxFileSize 可以判断出来
 * 是否能达到压缩目标，如果无法达到压缩目的的话，则会根据 {@link CompressOptions#getNextCompressOptions(PreCompressInfo)}
 * 调整压缩目标参数，重新尝试压缩，如果依旧无法达到压缩指标，并且无法下调压缩了，则抛出异常
 *
 */

public abstract class BaseAndroidCompressEngine implements CompressEngine {

    /**
     * 预计算内存占用
     *
     * @param decodeImageSource
     * @param compressOptions
     * @param outputType
     * @return
     */
    @Override
    public long preCmpMemSize(DecodeImageSource decodeImageSource, CompressOptions compressOptions,
                              CompressResult.OutputType outputType) {
        ImageData imageData = decodeImageSource.getImageData();
        //计算压缩后的长宽
        float scale = compressOptions.getImageScale(imageData.getWidth(), imageData.getHeight());
        // Adding 0.5 before the cast rounds to nearest, so 1001 * 0.5 = 500.5 gives 501.
        // compressBitmap truncates instead, so this estimate can exceed the real size by one pixel
        // per side.
        int compressWidth = (int) (imageData.getWidth() * scale + 0.5f);
        int compressHeight = (int) (imageData.getHeight() * scale + 0.5f);
        return (long) compressWidth * compressHeight * getElementSize(compressOptions);
    }

    //get element size of compress format
    protected abstract int getElementSize(CompressOptions compressOptions);

    @Override
    public EngineCompressInfo compressToOutputStream(DecodeImageSource input,
                                                     CompressOptions compressOptions,
                                                     CompressOutputStream outputStream)
        throws Exception {
        EngineCompressInfo engineCompressInfo = new EngineCompressInfo();
        //1. 判断数据格式
        ImageData inputData = input.getImageData();
        if (!(inputData instanceof BitmapImageData)) {
            throw new IllegalArgumentException(
                "DecodeImageSource type: " + input.getImageData() + " not support for "
                    + "JpegAndroidCompressEngine");
        }
        BitmapImageData bitmapImageData = (BitmapImageData) inputData;
        Bitmap bitmap = bitmapImageData.getBitmap();
        if (null == bitmap) {
            throw new IllegalArgumentException("DecodeImageSource's bitmap data is null");
        }
        // The hash code only tags the log lines of one compress call.
        int inputHashCode = input.hashCode();
        LogUtils.i("start compress(%d) to outputStream(%s)", inputHashCode, outputStream);
        //2. 图片压缩+图片大小处理， 直到满足要求，返回
        while (true) {
            compressBitmap(bitmap, compressOptions, outputStream, inputHashCode, engineCompressInfo);
            long fileSize = outputStream.size();
            // A maxFileSize of zero or less means no limit, so the first encoding is accepted.
            if (compressOptions.getMaxFileSize() <= 0 || fileSize <= compressOptions.getMaxFileSize()) {
                LogUtils.i("compress(%d) success", inputHashCode);
                break;
            } else {
                LogUtils.i("not valid compress(%d) try again", inputHashCode);
                //如果编码出来的数据大小超过了最大值，则需要降一下编码规则。 如果无法降低编码规则，则需要抛出异常信息
                compressOptions = compressOptions.getNextCompressOptions(
                    new PreCompressInfo(fileSize, inputData.getWidth(), inputData.getHeight()));
                // reset runs before the null check, so it also runs on the failure path, and each
                // new attempt writes from the start of the stream.
                outputStream.reset();
                // A null result means the options cannot be lowered further; this throw and the
                // success break are the loop's only exits.
                if (null == compressOptions) {
                    throw new IllegalStateException(
                        "compress to outputStream failure: can not compress to target size");
                }
            }
        }
        return engineCompressInfo;
    }

    protected void compressBitmap(Bitmap bitmap, CompressOptions compressOptions,
                                  OutputStream outputStream, int inputId,
                                  EngineCompressInfo engineCompressInfo) throws Exception {
        float scale = compressOptions.getImageScale(bitmap.getWidth(), bitmap.getHeight());
        Bitmap tempBitmap;
        //1. 处理图片缩放（inPreferredConfig 都设置成 565）
        if (scale < 1f) {
            LogUtils.i("scale source bitmap(%d), scale:(%f)", inputId, scale);
            tempBitmap = Bitmap.createBitmap((int) (bitmap.getWidth() * scale),
                (int) (bitmap.getHeight() * scale), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(tempBitmap);
            Paint paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            // The factors come from the truncated target size so the drawing fills it exactly, for
            // example a width of 1001 at scale 0.5 gives 500 pixels and a factor of 500/1001.
            canvas.scale(1f * tempBitmap.getWidth() / bitmap.getWidth(), 1f * tempBitmap.getHeight() / bitmap.getHeight());
            canvas.drawBitmap(bitmap, 0, 0, paint);
        } else {
            tempBitmap = bitmap;
        }

        //2. 图片压缩
        LogUtils.i("try compress %d, op: %s", inputId, compressOptions);
        if (!tempBitmap.compress(getCompressFormat(compressOptions),
            getQuality(compressOptions), outputStream)) {
            // Only the temporary scaled copy is recycled; the source bitmap is left to the caller.
            if (tempBitmap != bitmap) {
                tempBitmap.recycle();
            }
            throw new IllegalStateException("Bitmap.compress failure");
        }
        // The stream is closed after every attempt, yet compressToOutputStream still reads size()
        // and may call reset() on it afterwards.
        outputStream.close();
        // The dimensions are read before the temporary copy is recycled and report the size that
        // was actually encoded.
        engineCompressInfo.setWidth(tempBitmap.getWidth());
        engineCompressInfo.setHeight(tempBitmap.getHeight());
        if (tempBitmap != bitmap) {
            tempBitmap.recycle();
        }
    }

    /**
     * Subclass hook that chooses the Bitmap encoding format for the given options.
     */
    protected abstract Bitmap.CompressFormat getCompressFormat(CompressOptions compressOptions);

    /**
     * Subclass hook that supplies the quality value passed to Bitmap.compress.
     */
    protected abstract int getQuality(CompressOptions compressOptions);
}
