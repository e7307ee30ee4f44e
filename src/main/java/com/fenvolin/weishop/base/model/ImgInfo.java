/*
 * Serializable description of one image. mImgType is NETIMG or LOCIMG (the default), alongside a
 * file, address, big-picture address, size strings, extension and position.
 */
package com.fenvolin.weishop.base.model;

import java.io.File;
import java.io.Serializable;

public class ImgInfo implements Serializable {
    public static final int NETIMG = 0;
    public static final int LOCIMG = 1;

    private static final long serialVersionUID = -2325707110774253235L;

    public int mImgType = LOCIMG;
    public File mFile;
    public String mAddress = "";
    public String mBigPicAddress = "";
    public String mWidth;
    public String mHeight;
    public String mExt;
    public int mPos = 0;
}
