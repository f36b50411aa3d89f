/*
 * Receives either a successful result as a string or the error that ended the request.
 */
package com.privetra.net;

public interface ResultCallback {
    void onSuccess(String jsonStr);

    void onError(Throwable error);

}
