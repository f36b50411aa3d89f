/*
 * Callback invoked after fetched products have been parsed and saved.
 */
package com.privetra.fui.net.entity.product;

public interface OnSuccessListener {

    void onSuccess();

}
