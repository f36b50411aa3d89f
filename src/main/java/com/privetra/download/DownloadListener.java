/*
 * Callbacks DownloadTask uses to report progress, the finished file, errors and failure codes.
 */
package com.privetra.download;

import java.io.File;

public interface DownloadListener {

  void onProgress(long remain, long total);

  void onComplete(File file);

  void onError(Throwable e);

  void onFailure(int statusCode, String error_msg);
}
