/*
 * Tests MediaAudioRecorder against Robolectric's ShadowMediaRecorder, reading the wrapped
 * MediaRecorder from the private field "recorder" to check its format, sampling rate, output path
 * and state. A listener appends progress, completion and error events to a list, and the tests
 * check their order. Progress events come while recording, and one completed event comes at stop
 * even when stop is called twice. An error raised before stop yields exactly one error, as the
 * last event, and the recorder ends released.
 */
package com.fenvolin.lib.media.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Records AMR-NB through MediaRecorder: progress while it records, completion at stop, the error callback. */
@RunWith(RobolectricTestRunner.class)
public class MediaAudioRecorderTest {

    /**
     * JUnit creates a new instance per test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    private MediaAudioRecorder recorder(File output) {
        // 60000 is the maximum duration, which each progress event reports back.
        MediaAudioRecorder recorder = new MediaAudioRecorder(RuntimeEnvironment.getApplication(),
                output, 60000);
        recorder.setAudioRecordListener(new AudioRecordListener() {
            @Override
            public void onRecordProgress(int elapsedTime, int maxDuration) {
                events.add("progress " + maxDuration);
            }

            @Override
            public void onRecordCompleted(int recordedTime) {
                events.add("completed");
            }

            @Override
            public void onRecordError() {
                events.add("error");
            }
        });
        return recorder;
    }

    private static ShadowMediaRecorder shadow(MediaAudioRecorder recorder) {
        // Reads the private field by name; if it is renamed, ReflectionHelpers throws.
        MediaRecorder mediaRecorder = ReflectionHelpers.getField(recorder, "recorder");
        return shadowOf(mediaRecorder);
    }

    @Test
    public void recordsWithProgressUntilStop() throws Exception {
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.amr");
        MediaAudioRecorder recorder = recorder(output);
        ShadowMediaRecorder media = shadow(recorder);
        // Format, rate and output path are set at construction, before start.
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, media.getOutputFormat());
        assertEquals(8000, media.getAudioSamplingRate());
        assertEquals(output.getAbsolutePath(), media.getOutputPath());

        recorder.start();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, media.getState());
        // SystemClock.sleep advances Robolectric's clock, and idleFor runs the progress callbacks
        // that fell due, so at least two events exist.
        SystemClock.sleep(120);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(120));
        assertTrue(events.size() >= 2);
        assertEquals("progress 60000", events.get(0));

        recorder.stop();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, media.getState());
        assertEquals("completed", events.get(events.size() - 1));
        recorder.stop();
        // Equal first and last indices mean the second stop added no completed event; one at index
        // 3 gives 3 - 3 + 1 = 1.
        assertEquals(1, events.lastIndexOf("completed") - events.indexOf("completed") + 1);
    }

    @Test
    public void reportsARecorderErrorOnce() throws Exception {
        MediaAudioRecorder recorder = recorder(new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.amr"));
        ShadowMediaRecorder media = shadow(recorder);
        recorder.start();
        // A recorder error reported during recording (the test fires the recorder's error listener itself).
        media.getErrorListener().onError(null, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        recorder.stop();
        assertEquals("error", events.get(events.size() - 1));
        // Holds only when the first "error" is the last element, so there is one error and nothing
        // after it, not even completed.
        assertEquals(1, events.size() - events.indexOf("error"));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, media.getState());
    }
}
