/*
 * Receives either a text result or the throwable that caused the failure.
 */
package com.privetra.net;

public interface TextCallback {

    void onText(String text);

    void onThrowable(Throwable throwable);
}
