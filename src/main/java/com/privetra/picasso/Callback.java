package com.privetra.picasso;

/**
 * Told on the main thread whether an image reached its ImageView.
 */
public interface Callback {
    void onSuccess();

    void onError();

    class EmptyCallback implements Callback {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError() {
        }
    }
}
