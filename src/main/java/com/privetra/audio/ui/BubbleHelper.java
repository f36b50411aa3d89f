package com.privetra.audio.ui;

import android.content.Context;
import android.util.Log;

import com.privetra.audio.AudioOutput;

import java.io.File;

/**
 * Notes what the voice bubbles play and record.
 */
final class BubbleHelper {
    private static final String TAG = "AudioBubble";

    private BubbleHelper() {
    }

    static void onPlay(Context context, File file) {
        Log.d(TAG, "play " + file.getName());
    }

    static void onRecordChanged(Context context, AudioOutput output) {
        Log.d(TAG, output == null ? "record cleared" : "record " + output.getDuration() + " ms");
    }
}
