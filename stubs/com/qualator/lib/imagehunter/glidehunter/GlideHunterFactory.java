package com.qualator.lib.imagehunter.glidehunter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qualator.lib.imagehunter.impl.DrawableTarget;

/**
 * Stand-in for ImageHunter's Glide back end (outside code, not in the repository): each request is a Glide
 * request for the URL or resource it is given, with its placeholder, into an image view or a drawable target.
 */
public class GlideHunterFactory {

    public Request with(Context context) {
        return new Request(context);
    }

    public static class Request {
        private final Context context;
        private int placeholder;
        private Object model;

        Request(Context context) {
            this.context = context;
        }

        public Request placeholder(int resId) {
            placeholder = resId;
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

        private RequestBuilder<Drawable> request() {
            RequestBuilder<Drawable> request = Glide.with(context).load(model);
            return placeholder != 0 ? request.placeholder(placeholder) : request;
        }
    }
}
