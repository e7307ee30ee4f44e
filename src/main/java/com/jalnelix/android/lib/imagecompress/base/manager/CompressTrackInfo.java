/*
 * Holds metadata collected during one compression: source size, dimensions and format, the decoder
 * and its decode time, the filtered request, and the engine with output size, dimensions, format
 * and time. All fields are public and carry no logic.
 */
package com.jalnelix.android.lib.imagecompress.base.manager;

import com.jalnelix.android.lib.imagecompress.base.decoder.ImageDecoder;
import com.jalnelix.android.lib.imagecompress.base.engine.CompressEngine;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.request.CompressRequest;

/**
 * 保存压缩过程中元数据信息
 *
 */

public class CompressTrackInfo {

    public long sourceSize;
    public int sourceWidth;
    public int sourceHeight;
    public ImageFormat srcImgFormat;

    public ImageDecoder decoder;
    public long decodeTime;

    public CompressRequest filterRequest;

    public CompressEngine compressEngine;
    public long compressSize;
    public int compressWidth;
    public int compressHeight;
    public ImageFormat compressImgFormat;
    public long compressTime;

}
