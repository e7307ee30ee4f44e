/*
 * Plain holder for one item of share content, made of public mutable fields with no behaviour of
 * its own, which callers fill in directly.
 */
package com.fenvolin.weishop.share;

import android.graphics.Bitmap;

import com.qualator.framework.annotation.Export;

/**
 * 分享内容信息
 */
@Export
@Deprecated
public class ShareInfo {
    public String title;
    public String desc;
    public String imageUrl;
    public String videoUrl;
    public String imgUrls;
    public Bitmap image;
    public String jumpUrl;
    public String miniId;
    public String miniPath;
    public boolean miniWithShareTicket;
    public String ifr;
    public boolean onlyTextMode;
    public String shareMode;
    public boolean bigImageMode;

}
