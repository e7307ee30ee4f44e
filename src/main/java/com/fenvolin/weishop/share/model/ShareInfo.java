package com.fenvolin.weishop.share.model;

import android.graphics.Bitmap;

/**
 * What is shared: the source key that names the caller, the image, the channel and whether the image goes out in
 * big-image mode. Built in two steps: {@link #newBuilder} with the content, then {@link Builder#expand()} with the
 * channel and the mode.
 */
public class ShareInfo {
    private final String source;
    private final Bitmap image;
    private final ShareType shareType;
    private final boolean bigImageMode;

    /**
     * Reads the builder at build time. The share type is null if no channel method was called, and
     * big-image mode is false unless asked for.
     */
    private ShareInfo(Expand e) {
        this.source = e.builder.source;
        this.image = e.builder.image;
        this.shareType = e.shareType;
        this.bigImageMode = e.bigImageMode;
    }

    /**
     * source is fixed here; it is the only value the builder cannot change later.
     */
    public static Builder newBuilder(String source) {
        return new Builder(source);
    }

    public String getSource() {
        return source;
    }

    public Bitmap getImage() {
        return image;
    }

    public ShareType getShareType() {
        return shareType;
    }

    public boolean isBigImageMode() {
        return bigImageMode;
    }

    public static class Builder {
        private final String source;
        private Bitmap image;

        private Builder(String source) {
            this.source = source;
        }

        public Builder setImage(Bitmap image) {
            this.image = image;
            return this;
        }

        /** The second step: the channel and the mode. */
        public Expand expand() {
            // Expand holds this builder itself, not a copy, so a setImage after expand() still
            // reaches the built info.
            return new Expand(this);
        }
    }

    public static class Expand {
        private final Builder builder;
        private ShareType shareType;
        private boolean bigImageMode;

        private Expand(Builder builder) {
            this.builder = builder;
        }

        /**
         * The channel methods overwrite one another, so the last one called wins.
         */
        public Expand moment() {
            shareType = ShareType.MOMENT;
            return this;
        }

        public Expand wechat() {
            shareType = ShareType.WECHAT;
            return this;
        }

        public Expand qq() {
            shareType = ShareType.QQ;
            return this;
        }

        public Expand weibo() {
            shareType = ShareType.WEIBO;
            return this;
        }

        public Expand toBigImageMode() {
            bigImageMode = true;
            return this;
        }

        /**
         * Each call builds a new ShareInfo from the current values.
         */
        public ShareInfo build() {
            return new ShareInfo(this);
        }
    }
}
