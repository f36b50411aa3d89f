/*
 * Receives playback progress and errors; AudioPlayer reports progress 1 on completion.
 */
package com.privetra.audio;

public interface ProgressListener {
    void onProgress(float progress);

    void onError(Throwable e);
}
