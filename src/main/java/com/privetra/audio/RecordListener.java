/*
 * Callbacks through which AudioRecordPlayer reports recording progress, saved records and error
 * codes.
 */
package com.privetra.audio;

public interface RecordListener {

    void onProgress(int duration, int total);

    void onRecordSaved(AudioOutput record);

    void onError(int errorCode);

}
