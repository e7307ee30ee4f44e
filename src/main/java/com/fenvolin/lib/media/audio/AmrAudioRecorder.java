/*
 * Records microphone audio as raw PCM with AudioRecord and writes it, after a fixed header, to an
 * AMR file through AmrEncoder. start() opens the file and the recorder, then a RecordLoop thread
 * reads buffers, updates the level fields and encodes each buffer. The loop never releases
 * anything itself. It posts code 1 (stop requested), 2 (maximum duration) or 3 (read or encode
 * failure) to RecordHandler, and the handler posts code 4 to itself every 100 ms for progress. The
 * recording and stopRequested flags are shared between the loop thread and the handler's thread.
 */
package com.fenvolin.lib.media.audio;

import android.content.Context;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class AmrAudioRecorder implements AudioRecorder {
    private int bufferSize;
    // AMR file header "#!AMR\n"
    private static final byte HEADER[] = {0x23, 0x21, 0x41, 0x4D, 0x52, 0x0A};
    private AudioRecord audioRecord;

    private byte[] buffer;
    private OutputStream outputStream;
    private AmrEncoder encoder;

    private AudioRecordListener listener;
    private boolean recording = false;
    /**
     * Set by stop() and polled by the loop thread, which then ends the loop and asks the handler
     * to finish; every path that ends recording clears it again.
     */
    private boolean stopRequested = false;

    /**
     * Total PCM bytes read so far; getElapsedMillis turns it into time at 16000 bytes per second.
     */
    private int recordedBytes = 0;
    private int maxDuration;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs this recorder, and all finish, abort and progress callbacks run on that thread.
     */
    private Handler handler = new RecordHandler();
    private int minBufferBytes = 0;

    /**
     * Both are written by the loop thread after each read and returned unchanged by the getters;
     * maxAmplitude holds the rounded mean square of the last buffer's bytes, not a peak.
     */
    private double currentDecibel = 0;
    private int maxAmplitude = 0;

    private File outputFile;

    public AmrAudioRecorder(Context context, File outputFile, int maxDurationInMilliSecond, int minBuffer) {
        this.outputFile = outputFile;
        this.maxDuration = maxDurationInMilliSecond;
        this.minBufferBytes = minBuffer;
    }

    @Override
    public double getCurrentDecibel() {
        return currentDecibel;
    }

    @Override
    public int getMaxAmplitude() {
        return maxAmplitude;
    }

    @Override
    public void start() throws IOException {
        // A second start() while recording is ignored, so no second file, recorder or loop thread
        // is created.
        if (recording) {
            return;
        }

        // The read size is at least 1600 bytes, which getElapsedMillis counts as 100 ms, and at
        // least the caller's minBuffer; a larger platform minimum wins over both.
        bufferSize = AudioRecord.getMinBufferSize(8000, 16, 2);
        bufferSize = Math.max(bufferSize, 1600);
        bufferSize = Math.max(bufferSize, minBufferBytes);

        buffer = new byte[bufferSize];
        audioRecord = new AudioRecord(1, 8000, 16, 2, bufferSize);
        audioRecord.setRecordPositionUpdateListener(new AudioRecord.OnRecordPositionUpdateListener() {

            private int notificationCount = 0;


            @Override
            public void onMarkerReached(AudioRecord recorder) {

            }

            @Override
            public void onPeriodicNotification(AudioRecord recorder) {
                notificationCount++;
            }
        });

        // The header is written to the stream before the encoder is created on that same stream.
        outputStream = new FileOutputStream(outputFile);
        outputStream.write(HEADER);

        encoder = new AmrEncoder(outputStream);

        // Flags and counter are reset before the recorder and loop thread start, because the loop
        // exits at once if recording is false.
        recording = true;
        stopRequested = false;
        recordedBytes = 0;

        audioRecord.startRecording();

        // Starts the 100 ms progress cycle; reportProgress reschedules itself until recording
        // becomes false.
        handler.sendEmptyMessageDelayed(4, 100L);

        Thread thread = new Thread(new RecordLoop());
        thread.start();
    }


    @Override
    public void stop() {
        // Only raises a flag; the file is closed and onRecordCompleted fires later, when the loop
        // thread notices the flag and posts code 1. Calls made while not recording, and repeated
        // calls, do nothing.
        if (recording) {
            if (stopRequested) {
                return;
            } else {
                stopRequested = true;
            }
        }
    }


    @Override
    public void setAudioRecordListener(AudioRecordListener l) {
        this.listener = l;
    }

    /**
     * 获得已经录了多少毫秒
     */
    private int getElapsedMillis() {
        // Assumes 16000 bytes per second and rounds to the nearest millisecond, e.g. 1600 bytes
        // gives 1600*1000/16000 = 100.0, plus 0.5, truncated to 100.
        return (int) (recordedBytes * 1000f / 16000f + 0.5f);
    }

    /**
     * Code 1 path: completes only if recording is still on and a stop was requested, so a message
     * that arrives after an abort or the duration limit has no effect.
     */
    private void finishRecording() {
        if (!recording) {
            return;
        }
        if (!stopRequested) {
            return;
        }

        recording = false;
        stopRequested = false;
        releaseResources();

        if (listener != null) {
            listener.onRecordCompleted(getElapsedMillis());
        }

    }

    /**
     * Code 3 path: ends recording whether or not a stop is pending and reports onRecordError
     * instead of a duration.
     */
    private void abortRecording() {
        if (!recording) {
            return;
        }

        recording = false;
        stopRequested = false;
        releaseResources();

        if (listener != null) {
            listener.onRecordError();
        }
    }


    /**
     * Code 2 path: ends like finishRecording but without needing a stop request; the reported time
     * is at least maxDuration because the loop stops reading right after the limit.
     */
    private void onMaxDurationReached() {
        if (!recording) {
            return;
        }

        recording = false;
        stopRequested = false;
        releaseResources();

        if (listener != null) {
            listener.onRecordCompleted(getElapsedMillis());
        }
    }

    /**
     * Stops rescheduling once recording is false, which ends the 100 ms cycle after any of the
     * three ending paths.
     */
    private void reportProgress() {
        if (!recording) {
            return;
        }

        if (listener != null) {
            int elapsedTime = getElapsedMillis();
            listener.onRecordProgress(elapsedTime, maxDuration);
        }

        handler.sendEmptyMessageDelayed(4, 100L);
    }

    private void releaseResources() {
        // Each release step has its own try, so a failure in one still lets the others run; the
        // encoder is finished before the stream it was given is closed.
        try {
            encoder.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            audioRecord.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            audioRecord.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (Exception e) {
        }
        outputStream = null;

        buffer = null;
    }

    private class RecordHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    finishRecording();
                    break;
                case 3:
                    abortRecording();
                    break;
                case 2:
                    onMaxDurationReached();
                    break;
                case 4:
                    reportProgress();
                    break;
            }
        }
    }

    private class RecordLoop implements Runnable {

        @Override
        public void run() {
            // Reads and encodes until recording turns false or a break path posts its code; each
            // break leaves cleanup to the handler.
            while (recording) {
                if (stopRequested) {
                    handler.sendEmptyMessage(1);
                    break;
                } else {
                    int bufferRead = audioRecord.read(buffer, 0, bufferSize);
                    // These error codes end recording with code 3 before the buffer is measured or
                    // encoded.
                    if (bufferRead == AudioRecord.ERROR_INVALID_OPERATION
                            || bufferRead == AudioRecord.ERROR_BAD_VALUE) {
                        handler.sendEmptyMessage(3);
                        break;
                    }

                    // Level metering: the sum of squared signed byte values over the buffer,
                    // divided by the bytes read, then 10*log10; any exception here is swallowed,
                    // so metering never stops recording.
                    long sumOfSquares = 0;
                    int readSize = bufferRead;
                    try {
                        for (int index = 0; index < bufferSize; ++index) {
                            sumOfSquares += (buffer[index] * buffer[index]);
                        }
                        double amplitude = (double) sumOfSquares / readSize;
                        double avg = Math.log10(amplitude) * 10;
                        currentDecibel = avg;
                        maxAmplitude = (int) Math.round(amplitude);


                    } catch (Exception e) {

                    }
                    try {
                        encoder.encode(buffer, 0, bufferRead);
                    } catch (Exception e) {
                        handler.sendEmptyMessage(3);
                        break;
                    }
                    recordedBytes += bufferRead;

                    int elapsedMillis = getElapsedMillis();
                    // Stops once the rounded elapsed time reaches maxDuration; with maxDuration
                    // 60000 that happens after about 960000 bytes, since 960000*1000/16000 =
                    // 60000.
                    if (elapsedMillis >= maxDuration) {
                        handler.sendEmptyMessage(2);
                        break;
                    }
                }

            }
        }
    }
}
