/*
 * Contract for the host that the bottom panel calls back into. It combines StateStore and
 * FilterCallback with operations for pickers, frame items, colors, templates, stamps, stickers,
 * blur, matte, undo checks, index selection, logging and refresh. No default behaviour is defined
 * here; every method is left to the implementer.
 */
package com.privetra.fui.editor.main.bottom;

import com.privetra.fui.bz.contract.StateStore;
import com.privetra.fui.bz.bundle.util.LabeledDrawableItem;
import com.privetra.fui.editor.main.PendingAction;
import com.privetra.fui.business.main.bottom.template.color.entity.TMColor;
import com.privetra.fui.bz.main.bottom.template.entity.Template;
import com.privetra.fui.bz.pickers.item.NamedColorItem;
import com.privetra.fui.bz.pickers.item.PickerItemBase;
import com.privetra.fui.biz.process.FilterCallback;
import com.privetra.saving.item.VipItem;

import java.util.List;

public interface BottomPanelCallback extends StateStore, FilterCallback {

    void openPicker(int min, int max);

    void applyFrameItem(int pos, LabeledDrawableItem item, boolean fromUser);

    void updatePickerItem(int pos, PickerItemBase item, int resultCode, boolean needLoadAll);

    void updateItems(int pos, List<? extends VipItem> items);

    void onMainItemSelected(PendingAction action);

    void applyColor(TMColor color);

    void applyTemplate(Template template);

    void editStamp(NamedColorItem item);

    void logMessage(String message);

    void selectTemplate(Template template);

    void addSticker(NamedColorItem item);

    boolean showBlurSlider(int min, int max);

    boolean canUndo();

    int getCount();

    void selectIndex(int index);

    int getIndexByType(int pos);

    void toggleMatte();

    boolean isEditorReady();

    void refresh();

}
