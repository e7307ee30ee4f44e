package com.fenvolin.lib.media.audio;

/**
 * Hears how a recording goes: its progress, its completion with the recorded time, or its error.
 */
public interface AudioRecordListener {

    /**
     * Reports progress as elapsedTime out of maxDuration.
     */
    void onRecordProgress(int elapsedTime, int maxDuration);

    void onRecordCompleted(int recordedTime);

    void onRecordError();
}
