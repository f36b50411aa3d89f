/*
 * A single shared front end to the editor's undo/redo history: each public change method builds or
 * forwards an Action to one HistoryStacks instance and then reports the new state to the one
 * registered HistoryListener. Picker changes are routed by an int type: 8 builds frame actions, 4
 * overlay actions and 2 background actions, and other values change nothing but still notify. The
 * addSelection, addTransform, addOverlay and addConfigAction methods and the replace methods swap
 * out existing entries of the new action's exact class, while the push, add and update methods
 * stack a new entry. The removal methods notify only when something was actually removed. undo and
 * redo return the Action the caller should apply, or null.
 */
package com.privetra.fui.bz.main.history;

import com.privetra.fui.bz.bundle.util.LabeledDrawableItem;
import com.privetra.fui.bz.main.history.action.Action;
import com.privetra.fui.bz.main.history.action.ConfigAction;
import com.privetra.fui.bz.main.history.action.picker.BackgroundAction;
import com.privetra.fui.bz.main.history.action.picker.FrameAction;
import com.privetra.fui.bz.main.history.action.picker.OverlayAction;
import com.privetra.fui.bz.pickers.item.GradientItem;
import com.privetra.fui.bz.pickers.item.PickerItemBase;

import java.util.List;

public class HistoryManager {
    /**
     * Only one listener is kept; a later setListener call replaces it, and null stops
     * notifications.
     */
    private HistoryListener listener;
    private final HistoryStacks stacks = new HistoryStacks();

    /**
     * Holder is loaded only on the first getInstance call, so the instance is built lazily and
     * exactly once through JVM class initialization.
     */
    private static final class Holder {
        private static final HistoryManager INSTANCE = new HistoryManager();
    }

    public static HistoryManager getInstance() {
        return Holder.INSTANCE;
    }

    private HistoryManager() {

    }

    public void setListener(HistoryListener listener) {
        this.listener = listener;
    }

    /**
     * For types 8 and 4 the caller's picker object itself is stored, so later changes to that
     * object also show in the entry.
     */
    public void addAction(int id, PickerItemBase picker, int type) {
        switch (type) {
            case 8: stacks.push(new FrameAction(id, picker, type)); break;
            case 4: stacks.push(new OverlayAction(id, picker, type)); break;
            case 2:
                // Gradient pickers are copied so later edits don't change the stored state
                PickerItemBase item = picker instanceof GradientItem ? new GradientItem(picker) : picker;
                stacks.push(new BackgroundAction(id, item, type));
                break;
            default: break;
        }
        notifyListener();
    }

    /**
     * Sends whether the redo stack holds anything and whether the undo stack is over its limit;
     * before setListener nothing is sent.
     */
    private void notifyListener() {
        if(null == listener)
            return;
        listener.onStateChanged(stacks.canRedo(), stacks.exceedsLimit());
    }

    /**
     * The new value is added only when a matching entry already exists in the undo stack;
     * otherwise the stacks stay as they were, yet the listener is still called.
     */
    public void updateValue(int type, int value) {
        switch (type) {
            case 8 : stacks.pushFrameValue(value); break;
            case 4 : stacks.pushOverlayValue(value); break;
            case 2 : stacks.pushBackgroundValue(value); break;
            default: break;
        }
        notifyListener();
    }

    public void updateEntry(int code, int id, int type, int value) {
        stacks.updateEntry(id, type, value);
        notifyListener();
    }

    public void addValues(List<Double> values) {
        stacks.pushValues(values);
        notifyListener();
    }

    public void updateConfigValue(int level) {
        stacks.pushConfigValue(level);
        notifyListener();
    }

    public void addConfigAction(int flag, int type, String name, int value) {
        LabeledDrawableItem config = new LabeledDrawableItem();
        config.resId = flag;
        config.label = name;
        stacks.replaceConfig(new ConfigAction(type, config).setValue(value));
        notifyListener();
    }

    public void replaceValues(List<Double> values) {
        stacks.replaceValues(values);
        notifyListener();
    }

    public void replaceAction(Action action) {
        stacks.replace(action);
        notifyListener();
    }

    public void addSelection(int id, PickerItemBase picker) {
        stacks.replaceSelection(new BackgroundAction(id, picker, 2));
        notifyListener();
    }

    public void addTransform(int id, PickerItemBase picker) {
        stacks.replaceTransform(new FrameAction(id, picker, 8));
        notifyListener();
    }

    public void addOverlay(int id, PickerItemBase picker) {
        stacks.replaceOverlay(new OverlayAction(id, picker, 4));
        notifyListener();
    }

    /**
     * The listener hears nothing when neither stack held a sticker with this uuid.
     */
    public void removeSticker(String uuid) {
        boolean changed = stacks.removeSticker(uuid);
        if(!changed)
            return;
        notifyListener();
    }

    public void removeSignature(long id) {
        boolean changed = stacks.removeSignature(id);
        if(!changed)
            return;
        notifyListener();
    }

    public void pushAction(Action action) {
        stacks.push(action);
        notifyListener();
    }

    public void clear() {
        stacks.clear();
        notifyListener();
    }

    /**
     * The popped entry is now on the redo stack, so the listener sees canRedo as true; the
     * returned entry is the earlier state to reapply, or null.
     */
    public Action undo() {
        Action action = stacks.undo();
        notifyListener();
        return action;
    }

    public Action redo() {
        Action action = stacks.redo();
        notifyListener();
        return action;
    }
}
