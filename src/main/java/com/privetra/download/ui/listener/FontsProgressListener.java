package com.privetra.download.ui.listener;

import android.view.View;

/**
 * Taps on a DownloadProgressView: onStart to download (or go on), onPause to stop a running
 * download, onFinish on a finished one.
 */
public interface FontsProgressListener {
    void onStart(View view);

    void onPause(View view);

    void onFinish(View view);
}
