/*
 * Holds ImageItems keyed by int in a SparseArray, alongside a Context.
 */
package com.privetra.fui.editor.main;

import android.content.Context;
import android.util.SparseArray;

class ItemStore {

    SparseArray<ImageItem> items = new SparseArray<>();
    Context context;

    ItemStore(Context context) {
        this.context = context;
    }
}
