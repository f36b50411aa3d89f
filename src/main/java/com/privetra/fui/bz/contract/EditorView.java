/*
 * Contract the editor screen offers its collaborators. It covers state queries (busy, saving,
 * locked, cropping, panel, selection), access to layers, stickers and the card view, drawing hooks
 * for the overlay and watermark, and notifications for item updates, touches, content changes and
 * editor bitmaps. The interface holds no state, and implementations define each value.
 */
package com.privetra.fui.bz.contract;

import android.graphics.Canvas;

import com.privetra.common.palette.Swatch;
import com.privetra.common.widget.cardview.CardView;
import com.privetra.fui.bz.bundle.main.UriBundle;
import com.privetra.saving.Saving;
import com.privetra.w_sticker.StickerView;

public interface EditorView {

    void updateItem(int position, UriBundle bundle, int value);

    void drawOverlay(Canvas canvas);

    void logMessage(String message);

    boolean isBusy();

    int getColorAt(int index);

    boolean isEmpty();

    Swatch getLayer(int index);

    CardView getCardView();

    boolean canUndo();

    int getCount();

    int getLayerIndex(int value);

    void invalidateMainView();

    int getSelectedIndex();

    void selectIndex(int index);

    boolean hasSelection();

    int getStickerCount();

    StickerView getStickerView();

    boolean isEdited();

    boolean isSaving();

    boolean isLocked();

    int getMode();

    int getPanelHeight();

    boolean isPanelOpen();

    boolean isPreviewing();

    boolean isBatchMode();

    boolean isExporting();

    boolean isPhotoHidden();

    void onContentChanged();

    void recordTouch(String label);

    void onSavingItem(int id);

    int getSignatureIndex();

    Saving getItemConfig(int id);

    void drawWatermark(Canvas canvas);

    boolean isCropping();

    int getCardExportMode();

    int getShowAreaHeight();

    boolean isAnimationRunning();

    void onEditorBitmap(int id, UriBundle bundle, int frameType);

    int getEditorFrameType(int id);
}
