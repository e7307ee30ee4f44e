/*
 * Loads a URL into a file and, when a decode listener is given, decodes that file, delivering
 * results on the main thread. Each load call wraps the caller's listeners and decode options in a
 * LoadingListenerWrapper and hands it to LoadingManager, which reports loading events to that
 * wrapper. When loading completes on a worker thread, the completion is posted to LoadingHandler
 * and decoding runs in place on that thread. When it completes on the main thread, decoding moves
 * to the decode executor. Decode results and decode failures always come back through the handler,
 * and a cancel flag on the wrapper suppresses later completion and decode callbacks.
 */
package com.fenvolin.lib.file.loader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvolin.lib.file.loader.util.L;

import java.util.concurrent.Executor;

public class FileLoader {

    public static final String TAG = "FileLoader";

    /**
     * Message codes for LoadingHandler; every message's obj is an Object[] holding the wrapper
     * first, then the file, then the decoded object or error reason if any.
     */
    private static final int MESSAGE_LOAD_COMPLETED = 1;
    private static final int MESSAGE_DECODE_COMPLETED = 2;
    private static final int MESSAGE_DECODE_FAILED = 3;

    private LoadingManager mLoadingManager;

    private Decoder mDecoder;
    private Executor mDecodeExecutor;

    /**
     * Built at construction on the main looper, so every message it receives is handled on the
     * main thread.
     */
    private Handler mHandler = new LoadingHandler();

    /**
     * The download executor, disk cache and downloader go to a new LoadingManager, while the
     * decoder and decode executor stay here for the wrappers to use.
     */
    public FileLoader(Configuration configuration) {
        mLoadingManager = new LoadingManager(configuration.getDownloadExecutor(), configuration.getDiskCache(), configuration.getDownloader());
        mDecoder = configuration.getDecoder();
        mDecodeExecutor = configuration.getDecodeExecutor();
    }

    /**
     * The shorter overloads pass null for every omitted listener and for the decode options.
     */
    public LoadingFuture load(String url) {
        return load(url, null, null, null, null, null);
    }

    public LoadingFuture load(String url, LoadingListener listener) {
        return load(url, listener, null, null, null, null);
    }

    public LoadingFuture load(String url, LoadingListener listener, OnLoadingFoundListener foundListener, LoadingProgressListener progressListener) {
        return load(url, listener, foundListener, progressListener, null, null);
    }

    public <T, O> LoadingFuture load(String url, LoadingListener listener, DecodeListener<T> decodeListener, O decodeOptions) {
        return load(url, listener, null, null, decodeListener, decodeOptions);
    }

    /**
     * A wrapper is created even when every listener is null, and the returned future is the task
     * built by LoadingManager.addTask, which registers it later through the main-thread handler.
     */
    public <T, O> LoadingFuture load(String url, LoadingListener listener, OnLoadingFoundListener foundListener, LoadingProgressListener progressListener,
                                     DecodeListener<T> decodeListener, O decodeOptions) {
        LoadingListenerWrapper<T, O> listenerWrapper = new LoadingListenerWrapper<T, O>(listener, decodeListener, decodeOptions);
        return mLoadingManager.addTask(url, listenerWrapper, foundListener, progressListener);
    }

    /**
     * Sits between LoadingManager and the caller's listeners, moving completion to the main thread
     * and starting decoding; the enclosing loader supplies the decoder, executor and handler.
     */
    private class LoadingListenerWrapper<T, O> implements LoadingListener {

        private LoadingListener mBaseLoadingListener;
        private DecodeListener<T> mDecodeListener;
        private O mDecodeOptions;
        /**
         * Set only by onLoadingCanceled; the completion and decode paths check it, but
         * onLoadingStarted and onLoadingFailed do not.
         */
        private boolean mCanceled = false;

        public LoadingListenerWrapper(LoadingListener baseLoadingListener, DecodeListener<T> decodeListener, O decodeOptions) {
            mBaseLoadingListener = baseLoadingListener;
            mDecodeListener = decodeListener;
            mDecodeOptions = decodeOptions;
        }

        @Override
        public void onLoadingStarted(String url) {
            L.d("listener wrapper on loading started.url:" + url);
            if (mBaseLoadingListener != null) {
                mBaseLoadingListener.onLoadingStarted(url);
            }
        }

        @Override
        public void onLoadingCompleted(String url, LoadingFile file) {
            if (mCanceled) {
                return;
            }
            L.d("listener wrapper on loading completed.url:" + url);
            // Compares thread ids with the main looper's thread to choose between a direct call
            // and a posted message.
            boolean isUIThread = Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
            if (mBaseLoadingListener != null) {
                if (isUIThread) {
                    performLoadingCompleted(file);
                } else {
                    // The wrapper posts itself so the handler can call performLoadingCompleted on
                    // the main thread, which checks mCanceled again because a cancel may arrive
                    // before the message is handled.
                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_LOAD_COMPLETED, new Object[]{this, file}));
                }
            }
            // Decoding is started whether or not a base listener exists.
            if (mDecodeListener != null) {
                // decoding is moved off the UI thread; on a worker thread it runs in place
                if (isUIThread) {
                    mDecodeExecutor.execute(new DecodeRunnable(this, file));
                } else {
                    decodeFile(file);
                }
            }
        }

        /**
         * Catches Throwable, so any error from the decoder becomes a MESSAGE_DECODE_FAILED message
         * with a LoadingErrorReason built from the file's URL; the result travels as a plain
         * Object and is cast to T in the handler.
         */
        private void decodeFile(LoadingFile file) {
            try {
                Object object = mDecoder.decode(file, mDecodeOptions);
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DECODE_COMPLETED, new Object[]{this, file, object}));
            } catch (Throwable e) {
                LoadingErrorReason errorReason = new LoadingErrorReason(file.getUrl(), e);
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DECODE_FAILED, new Object[]{this, file, errorReason}));
            }
        }

        @Override
        public void onLoadingCanceled(String url) {
            L.d("listener wrapper on loading canceled.url:" + url);
            mCanceled = true;
            if (mBaseLoadingListener != null) {
                mBaseLoadingListener.onLoadingCanceled(url);
            }
        }

        @Override
        public void onLoadingFailed(String url, LoadingErrorReason errorReason) {
            L.d("listener wrapper on loading failed.url:" + url);
            if (mBaseLoadingListener != null) {
                mBaseLoadingListener.onLoadingFailed(url, errorReason);
            }
        }

        /**
         * Public because LoadingHandler calls it; this is where posted completions reach the
         * caller, after the cancel flag is rechecked.
         */
        public void performLoadingCompleted(LoadingFile file) {
            if (mCanceled) {
                return;
            }
            L.d("listener wrapper perform loading completed.url:" + file.getUrl());
            if (mBaseLoadingListener != null) {
                mBaseLoadingListener.onLoadingCompleted(file.getUrl(), file);
            }
        }

        public void performDecodeCompleted(LoadingFile file, T object) {
            if (mCanceled) {
                return;
            }
            if (mDecodeListener != null) {
                mDecodeListener.onDecodeCompleted(file.getUrl(), file, object);
            }
        }

        public void performDecodeFailed(LoadingFile file, LoadingErrorReason errorReason) {
            if (mCanceled) {
                return;
            }
            if (mDecodeListener != null) {
                mDecodeListener.onDecodeFailed(file.getUrl(), file, errorReason);
            }
        }
    }

    /**
     * Runs decodeFile on the decode executor and then drops its references to the wrapper and
     * file.
     */
    private class DecodeRunnable implements Runnable {

        private LoadingListenerWrapper mLoadingListenerWrapper;
        private LoadingFile mFile;

        public DecodeRunnable(LoadingListenerWrapper loadingListenerWrapper, LoadingFile file) {
            mLoadingListenerWrapper = loadingListenerWrapper;
            mFile = file;
        }

        @Override
        public void run() {
            mLoadingListenerWrapper.decodeFile(mFile);
            mLoadingListenerWrapper = null;
            mFile = null;
        }
    }

    /**
     * Unpacks the Object[] payloads posted by the wrappers and calls back into the wrapper on the
     * main thread; unknown codes are ignored.
     */
    private class LoadingHandler<T, O> extends Handler {

        public LoadingHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            Object[] data;
            LoadingListenerWrapper<T, O> listenerWrapper;
            LoadingFile file;
            switch (msg.what) {
                case MESSAGE_LOAD_COMPLETED:
                    data = (Object[]) msg.obj;
                    listenerWrapper = (LoadingListenerWrapper<T, O>) data[0];
                    file = (LoadingFile) data[1];
                    listenerWrapper.performLoadingCompleted(file);
                    break;
                case MESSAGE_DECODE_COMPLETED:
                    data = (Object[]) msg.obj;
                    listenerWrapper = (LoadingListenerWrapper<T, O>) data[0];
                    file = (LoadingFile) data[1];
                    // Unchecked cast of the object returned by mDecoder.decode.
                    T object = (T) data[2];
                    listenerWrapper.performDecodeCompleted(file, object);
                    break;
                case MESSAGE_DECODE_FAILED:
                    data = (Object[]) msg.obj;
                    listenerWrapper = (LoadingListenerWrapper<T, O>) data[0];
                    file = (LoadingFile) data[1];
                    LoadingErrorReason errorReason = (LoadingErrorReason) data[2];
                    listenerWrapper.performDecodeFailed(file, errorReason);
                    break;
            }
        }
    }

}
