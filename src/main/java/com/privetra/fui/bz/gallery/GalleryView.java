/*
 * Callbacks that GalleryActivity implements and passes to its pager and flow controllers. They
 * read and set the shared URI list and current index, toggle bars, and handle selecting, using and
 * deleting images.
 */
package com.privetra.fui.bz.gallery;

import android.view.View;

import com.privetra.common.graphics.TimingHandler;

import java.util.ArrayList;

public interface GalleryView {
    void scheduleHideBars();

    void reloadImages();

    int getCurrentIndex();

    ArrayList<String> getImageUris();

    void onFlowAtTop();

    boolean toggleActionBar();

    TimingHandler getTimingHandler();

    boolean canShowBars();

    void setCurrentIndex(int index, boolean updateView);

    void onItemSelected(View view, View thumb, int index);

    boolean useImage(String uri);

    boolean onDelete(String uri);

    boolean showActionBar();

    boolean hideActionBar();
}
