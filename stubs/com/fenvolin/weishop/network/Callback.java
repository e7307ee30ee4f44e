package com.fenvolin.weishop.network;

import com.fenvolin.weishop.network.api.IRequestError;

import java.io.File;

/**
 * Stand-in for the network bundle's callbacks (outside code, not in the repository). {@code ApiExecManager}
 * calls {@code onSuccess} or {@code onFail}, then {@code onFinished}.
 */
public final class Callback {
    private Callback() {
    }

    public interface CommonCallback<T> {
        void onSuccess(T result);

        void onFail(IRequestError error);

        void onCancel();

        void onFinished();
    }

    /** A callback that does nothing until its methods are overridden. */
    public static class DefaultCommonCallback<T> implements CommonCallback<T> {
        @Override
        public void onSuccess(T result) {
        }

        @Override
        public void onFail(IRequestError error) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFinished() {
        }
    }

    /** Hands each call on to the callback that it wraps, when there is one. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static class DefaultTypedCommonCallback<T> extends DefaultCommonCallback<T> {
        private final CommonCallback callback;

        public DefaultTypedCommonCallback(CommonCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(T result) {
            if (callback != null) {
                callback.onSuccess(result);
            }
        }

        @Override
        public void onFail(IRequestError error) {
            if (callback != null) {
                callback.onFail(error);
            }
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                callback.onCancel();
            }
        }

        @Override
        public void onFinished() {
            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    /** A download's callback: the downloaded file on success. */
    public interface DownloadCallback extends CommonCallback<File> {
        void onDownloadProgress(long loaded, long total);
    }
}
