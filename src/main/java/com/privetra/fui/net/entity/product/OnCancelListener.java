/*
 * Callback invoked after an access prompt's dialog closes, whatever the user chose.
 */
package com.privetra.fui.net.entity.product;

public interface OnCancelListener {

    void onCancel();
}
