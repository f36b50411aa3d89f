/*
 * One shared wrapper around MediaRecorder that moves through the idle, prepared and recording
 * states. prepareRecording first ends any earlier session, then configures and prepares a new
 * recorder from an AudioOutput. startRecording starts it and notes the start time, and
 * stopRecording ends or discards the session and reports a result code with the elapsed
 * milliseconds. Failures go to the optional StateListener as numeric codes. The state-changing
 * methods are synchronized on the instance.
 */
package com.privetra.audio;

import android.media.MediaRecorder;
import android.util.Pair;

import com.privetra.track.Logger;

import java.io.IOException;

final class AudioRecorder {
    private MediaRecorder recorder;
    // 0: idle, 1: prepared, 2: recording
    private int state = 0;
    private long startTime = 0;

    /**
     * Set after start succeeds and cleared after stop succeeds; isRecording reads it without
     * locking.
     */
    private boolean recording = false;

    private StateListener stateListener;

    private AudioRecorder() {
    }

    static AudioRecorder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    void setStateListener(final StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * The instance is created when this holder class is first loaded, on the first getInstance
     * call.
     */
    private static class InstanceHolder {
        private final static AudioRecorder INSTANCE = new AudioRecorder();
    }

    synchronized int getMaxAmplitude() {
        if (state != 2) {
            return 0;
        }
        return recorder.getMaxAmplitude();
    }

    int getElapsedTime() {
        if (state != 2) {
            return 0;
        }
        // Milliseconds since startRecording succeeded; 0 in any other state.
        return (int) (System.currentTimeMillis() - startTime);
    }

    synchronized boolean prepareRecording(final AudioOutput output) {
        // Any earlier recorder is stopped or released first, so only one MediaRecorder is held.
        stopRecording();

        recorder = new MediaRecorder();
        // MediaRecorder needs the source set before the output format, and the format before the
        // encoder and output file.
        recorder.setAudioSource(output.getAudioSource());
        recorder.setOutputFormat(output.getOutputFormat());
        recorder.setAudioSamplingRate(output.getSampleRate());
        recorder.setAudioEncodingBitRate(output.getBitRate());
        recorder.setAudioEncoder(output.getAudioEncoder());
        recorder.setOutputFile(output.getFile().getAbsolutePath());

        try {
            recorder.prepare();
        } catch (IOException e) {
            Logger.warn("RecodeAndPlayer", e, "");
            // error code 2: the recorder failed
            notifyState(2);

            // A failed prepare releases the recorder and leaves state at 0 from the stopRecording
            // call above.
            recorder.reset();
            recorder.release();
            recorder = null;
            return false;
        }

        state = 1;
        return true;
    }

    synchronized boolean startRecording() {
        if (null == recorder || state != 1) {
            // error code 3: start called in the wrong state
            notifyState(3);
            return false;
        }

        try {
            recorder.start();
            recording = true;
        } catch (RuntimeException e) {
            Logger.warn("RecodeAndPlayer", e, "");
            notifyState(2);

            recorder.reset();
            recorder.release();
            recorder = null;
            recording = false;
            return false;
        }

        startTime = System.currentTimeMillis();
        state = 2;
        return true;
    }

    // Returns the result code and the recorded duration in milliseconds
    synchronized Pair<Integer, Integer> stopRecording() {
        if (null == recorder) {
            state = 0;
            return new Pair<>(-1, 0);
        }

        if (state == 2) {
            try {
                // Waits 300 ms before stopping and holds the lock the whole time.
                Thread.sleep(300);
                recorder.stop();
                recording = false;
                state = 0;
                // Success returns 1 and the elapsed time, so a stop 4500 ms after start gives (1,
                // 4500); the recorder object is kept until the next prepare or stop call releases
                // it.
                return new Pair<>(1, (int) (System.currentTimeMillis() - startTime));
            } catch (Exception e) {
                Logger.error("RecodeAndPlayer", e);
            }
        }

        try {
            recorder.reset();
        } catch (RuntimeException e) {
            Logger.warn("RecodeAndPlayer", e, "");
        }
        recorder.release();
        recorder = null;

        state = 0;
        // -2 means the recorder was reset and released without a successful stop; -1 means there
        // was no recorder.
        return new Pair<>(-2, 0);
    }

    private void notifyState(final int state) {
        if (null != stateListener) {
            stateListener.onStateChanged(state);
        }
    }

    interface StateListener {
        void onStateChanged(int state);
    }

    boolean isRecording() {
        return recording;
    }
}
