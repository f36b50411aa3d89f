/*
 * Immutable outcome of one dialog action: whether it was confirmed, and the text in the field at
 * that moment.
 */
package com.privetra.fui.effects.stamp.sticker.signature;

class SignatureResult {
    final boolean confirmed;
    final String content;

    SignatureResult(boolean confirmed, String content) {
        this.confirmed = confirmed;
        this.content = content;
    }

}
