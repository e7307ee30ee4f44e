package com.fenvolin.lib.media.audio;

import java.io.IOException;

/**
 * An audio recorder: start and stop a recording, and read its level while it records.
 */
interface AudioRecorder {

    /**
     * Throws IOException when the recording cannot be started.
     */
    void start() throws IOException;

    void stop();

    void setAudioRecordListener(AudioRecordListener listener);

    double getCurrentDecibel();

    int getMaxAmplitude();
}
