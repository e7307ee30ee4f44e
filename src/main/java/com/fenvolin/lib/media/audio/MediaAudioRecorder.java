/*
 * Records microphone audio straight to an AMR-NB file with MediaRecorder, which does the encoding
 * and enforces the duration limit itself. The recorder is configured in the constructor, started
 * by start(), and released by whichever ending path runs first: stop(), the recorder's
 * max-duration or max-file-size info, the 50 ms progress poll passing maxDuration, or the
 * recorder's error callback. Each ending path checks the recording flag and clears it, so later
 * paths return early and the listener hears one outcome.
 */
package com.fenvolin.lib.media.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

class MediaAudioRecorder implements AudioRecorder {
    private MediaRecorder recorder;
    private Context context;
    private AudioRecordListener listener;

    /**
     * The default Handler constructor binds to the constructing thread's Looper, so progress
     * polling runs on that thread.
     */
    private Handler progressHandler = new ProgressHandler();

    private long startTimeMillis;
    private boolean recording = false;
    private File outputFile;
    private int maxDuration;


    public MediaAudioRecorder(Context context, File outputFile, int maxDuration) {
        this.context = context;
        this.outputFile = outputFile;
        this.maxDuration = maxDuration;

        configureRecorder();
    }

    private void configureRecorder() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioSamplingRate(8000);
        recorder.setAudioEncodingBitRate(12200);
        // MediaRecorder enforces this limit and reports it through InfoListener; reportProgress
        // also checks the wall clock against it, and whichever notices first ends the recording.
        recorder.setMaxDuration(maxDuration);
        recorder.setOutputFile(outputFile.getAbsolutePath());
        recorder.setOnInfoListener(new InfoListener());
        recorder.setOnErrorListener(new ErrorListener());
    }

    @Override
    public double getCurrentDecibel() {
        // Converts amplitude to decibels as 20*log10(amplitude) with a gain of 1, e.g. 1000 gives
        // 60; amplitudes of 0 or 1 give 0. MediaRecorder.getMaxAmplitude reports the peak since
        // its previous call, so this method and getMaxAmplitude() reset each other's window.
        if (recording && recorder != null) {
            double gain = 1.0;
            double ratio = recorder.getMaxAmplitude() / gain;
            double db = 0;
            if (ratio > 1)
                db = 20 * Math.log10(ratio);
            return db;
        }
        return 0;
    }

    @Override
    public int getMaxAmplitude() {
        // Returns 0 when no recorder exists, which includes the time after release.
        return recorder == null ? 0 : recorder.getMaxAmplitude();
    }

    @Override
    public void setAudioRecordListener(AudioRecordListener l) {
        this.listener = l;
    }

    @Override
    public void start() throws IOException {
        if (recording) {
            return;
        }

        // prepare must come before start; if prepare throws, the IOException reaches the caller
        // with recording still false.
        recorder.prepare();
        recorder.start();

        // startTimeMillis is the base for every elapsed time here, measured by wall clock rather
        // than from the file.
        startTimeMillis = System.currentTimeMillis();
        recording = true;

        // The first progress report goes out immediately, then one every 50 ms.
        reportProgress();
    }

    @Override
    public void stop() {
        if (!recording) {
            return;
        }
        releaseRecorder();
        notifyCompleted();
    }


    /**
     * Both calls are guarded so release still runs if stop throws; nulling the field makes
     * getMaxAmplitude return 0 afterwards.
     */
    private void releaseRecorder() {
        try {
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            recorder.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        recorder = null;
    }

    /**
     * Cancels pending progress polls, then reports elapsed time clamped to maxDuration, e.g. a
     * measured 60030 ms with a 60000 limit reports 60000.
     */
    private void notifyCompleted() {
        progressHandler.removeMessages(1);
        if (!recording) {
            return;
        }
        recording = false;
        if (listener != null) {
            int elapsedTime = (int) (System.currentTimeMillis() - startTimeMillis);
            if (elapsedTime > maxDuration) {
                elapsedTime = maxDuration;
            }
            listener.onRecordCompleted(elapsedTime);
        }
    }

    private void onMaxDurationReached() {
        if (!recording) {
            return;
        }
        releaseRecorder();
        notifyCompleted();
    }

    private void onMaxFileSizeReached() {
        if (!recording) {
            return;
        }
        releaseRecorder();
        notifyCompleted();
    }

    /**
     * Caps elapsed time at maxDuration and ends the recording once the clock passes it. The check
     * sits inside the listener branch, so without a listener only MediaRecorder's own limit
     * applies. The reschedule after an ending is harmless because the next call returns at the
     * recording check.
     */
    private void reportProgress() {
        if (!recording) {
            return;
        }

        if (listener != null) {
            int elapsedTime = (int) (System.currentTimeMillis() - startTimeMillis);

            boolean touchMaxDuration = false;
            if (elapsedTime > maxDuration) {
                elapsedTime = maxDuration;
                touchMaxDuration = true;
            }

            listener.onRecordProgress(elapsedTime, maxDuration);

            if (touchMaxDuration) {
                onMaxDurationReached();
            }
        }
        progressHandler.sendEmptyMessageDelayed(1, 50L);

    }

    /**
     * Clears recording before releasing so the error is reported once, and reports onRecordError
     * with no elapsed time.
     */
    private void onRecorderError() {
        if (!recording) {
            return;
        }
        recording = false;
        releaseRecorder();
        progressHandler.removeMessages(1);
        if (listener != null) {
            listener.onRecordError();
        }
    }

    private class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    reportProgress();
                    break;
            }
        }
    }


    private class InfoListener implements MediaRecorder.OnInfoListener {

        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            // Both info codes end the recording the same way; other info codes are ignored.
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                onMaxDurationReached();
            } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                onMaxFileSizeReached();
            }
        }
    }

    private class ErrorListener implements MediaRecorder.OnErrorListener {

        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            onRecorderError();
        }
    }
}
