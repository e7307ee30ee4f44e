package com.qualator.lib.imagehunter.glidehunter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qualator.lib.imagehunter.Format;
import com.qualator.lib.imagehunter.ImageType;
import com.qualator.lib.imagehunter.impl.BitmapTarget;
import com.qualator.lib.imagehunter.impl.DrawableTarget;
import com.qualator.lib.imagehunter.impl.FileTarget;

import java.io.File;

/**
 * Stand-in for ImageHunter's Glide back end (outside code, not in the repository): each request is a Glide
 * request for the URL or resource it is given, with its placeholder (and, for a bitmap, its pixel format and
 * largest size), into an image view, a drawable target or a bitmap target, or downloaded into a file target.
 */
public class GlideHunterFactory {

    public Request with(Context context) {
        return new Request(context);
    }

    public static class Request {
        private final Context context;
        private int placeholder;
        private Object model;
        private Format format;
        private int maxSize;

        Request(Context context) {
            this.context = context;
        }

        public Request placeholder(int resId) {
            placeholder = resId;
            return this;
        }

        public Request decodeFormat(Format decodeFormat) {
            format = decodeFormat;
            return this;
        }

        /** With limit, the bitmap is decoded to fit within size by size pixels, keeping its ratio. */
        public Request query(int size, boolean limit) {
            maxSize = limit ? size : 0;
            return this;
        }

        /** The format asked of the image server; the loopback servers here serve each file as it is. */
        public Request imageType(ImageType type) {
            return this;
        }

        public Request load(String url) {
            model = url;
            return this;
        }

        public Request load(int resId) {
            model = resId;
            return this;
        }

        public void into(ImageView view) {
            request().into(view);
        }

        public void into(final DrawableTarget target) {
            final Object loaded = model;
            request().into(new CustomViewTarget<ImageView, Drawable>(target.getView()) {
                @Override
                protected void onResourceLoading(Drawable placeholder) {
                    view.setImageDrawable(placeholder);
                }

                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    target.onLoadCompleted(loaded, resource);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    view.setImageDrawable(errorDrawable);
                }

                @Override
                protected void onResourceCleared(Drawable placeholder) {
                    view.setImageDrawable(placeholder);
                }
            });
        }

        public void into(final BitmapTarget target) {
            final Object loaded = model;
            RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().load(model);
            if (format == Format.RGB_565) {
                request = request.format(DecodeFormat.PREFER_RGB_565);
            }
            if (maxSize > 0) {
                request = request.downsample(DownsampleStrategy.CENTER_INSIDE).override(maxSize);
            }
            request.into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    target.onLoadCompleted(loaded, resource);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        }

        /** Downloads the image's file as Glide caches it, and tells the target. */
        public void into(final FileTarget target) {
            final Object loaded = model;
            Glide.with(context).asFile().load(model).into(new CustomTarget<File>() {
                @Override
                public void onResourceReady(File resource, Transition<? super File> transition) {
                    target.onLoadCompleted(loaded, resource);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    target.onLoadFailed(loaded, errorDrawable);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    target.onLoadCanceled(loaded, placeholder);
                }
            });
        }

        private RequestBuilder<Drawable> request() {
            RequestBuilder<Drawable> request = Glide.with(context).load(model);
            return placeholder != 0 ? request.placeholder(placeholder) : request;
        }
    }
}
