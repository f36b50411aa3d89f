/*
 * Holds the undo and redo stacks behind HistoryManager. New entries go on the undo stack; undo
 * moves its top entry to the redo stack and redo moves it back, while push and the replace methods
 * leave the redo stack as it is. Value updates push a new entry modelled on the latest matching
 * one. The replace methods swap out entries of the same exact class in place. Removals delete
 * sticker or signature entries by id from both stacks.
 */
package com.privetra.fui.bz.main.history;

import android.text.TextUtils;

import com.privetra.fui.bz.main.history.action.Action;
import com.privetra.fui.bz.main.history.action.ConfigAction;
import com.privetra.fui.bz.main.history.action.ListAction;
import com.privetra.fui.bz.main.history.action.SignatureAction;
import com.privetra.fui.bz.main.history.action.StickerAction;
import com.privetra.fui.bz.main.history.action.ValueAction;
import com.privetra.fui.bz.main.history.action.picker.BackgroundAction;
import com.privetra.fui.bz.main.history.action.picker.FrameAction;
import com.privetra.fui.bz.main.history.action.picker.OverlayAction;
import com.privetra.fui.bz.pickers.item.ColorItem;

import java.util.List;
import java.util.Stack;

class HistoryStacks {
    private final Stack<Action> undoStack;
    private final Stack<Action> redoStack;

    HistoryStacks() {
        undoStack = new Stack<>();
        redoStack = new Stack<>();
    }

    boolean removeSticker(String uuid) {
        // TextUtils.isEmpty is true for both null and empty strings, so neither input starts a
        // scan.
        if(TextUtils.isEmpty(uuid))
            return false;
        boolean removed = removeStickerFrom(uuid, undoStack);
        // The non-short-circuit |= makes the redo stack get scanned even after a hit in the undo
        // stack.
        removed |= removeStickerFrom(uuid, redoStack);
        return removed;
    }

    boolean removeSignature(long id) {
        // A negative id removes nothing and reports no change.
        if(id < 0)
            return false;
        boolean removed = removeSignatureFrom(id, undoStack);
        removed |= removeSignatureFrom(id, redoStack);
        return removed;
    }

    /**
     * With an empty redo stack nothing moves and the current undo top is returned again; otherwise
     * the result is the entry just moved back.
     */
    Action redo() {
        if(redoStack.size() > 0)
            undoStack.push(redoStack.pop());
        if(undoStack.size() < 1)
            return null;
        return undoStack.peek();
    }

    /**
     * Example: with BackgroundAction entries b1 under b2, undo moves b2 to the redo stack and
     * returns b1, the state to reapply; an empty undo stack afterwards gives null.
     */
    Action undo() {
        Action element = null;
        if(undoStack.size() > 0) {
            element = undoStack.pop();
            redoStack.push(element);
        }
        if(undoStack.size() < 1)
            return null;
        if(null == element)
            return undoStack.peek();
        // Searching by the popped entry's class returns the previous state of the same kind rather
        // than whatever is now on top; if none remains the result is null even though the stack is
        // not empty.
        return findAction(element.getClass());
    }

    /**
     * Scanning down from the top, each BackgroundAction overwrites element, and the loop stops at
     * the first one whose picker is a ColorItem. Example: with B1 under B2 and neither holding a
     * ColorItem, element ends as B1, the oldest. ValueAction entries also count as
     * BackgroundAction here.
     */
    void pushBackgroundValue(int value) {
        BackgroundAction element = null;
        for(int i = undoStack.size() - 1; i >= 0; --i) {
            Object candidate = undoStack.elementAt(i);
            if(candidate instanceof BackgroundAction) {
                element = (BackgroundAction) candidate;
                if(element.getPicker() instanceof ColorItem)
                    break;
            }
        }
        if(null == element)
            return;
        undoStack.push(new BackgroundAction(element, value));
    }

    void updateEntry(int id, int code, int value) {
        if(undoStack.isEmpty())
            return;
        BackgroundAction element = null;
        // Same scan as pushBackgroundValue, but it stops at the newest BackgroundAction with the
        // given id; with no id match, the oldest BackgroundAction is used. The pushed ValueAction
        // keeps that entry's id, picker and type.
        for(int i = undoStack.size() - 1; i >= 0; --i) {
            Object candidate = undoStack.elementAt(i);
            if(candidate instanceof BackgroundAction) {
                element = (BackgroundAction) candidate;
                if(element.getId() == id) {
                    break;
                }
            }
        }
        if(null == element)
            return;
        undoStack.push(new ValueAction(element.getId(), element.getPicker(), element.getType(), value));
    }

    void pushFrameValue(int index) {
        // Only entries of exactly FrameAction count, so subclasses are skipped; with none found
        // nothing is pushed.
        FrameAction element = findExactAction(FrameAction.class);
        if(null == element)
            return;
        undoStack.push(new FrameAction(element, index));
    }

    void pushOverlayValue(int index) {
        OverlayAction element = findExactAction(OverlayAction.class);
        if(null == element)
            return;
        undoStack.push(new OverlayAction(element, index));
    }

    void pushConfigValue(int value) {
        ConfigAction element = findExactAction(ConfigAction.class);
        if(null == element)
            return;
        // The copy constructor carries over the found entry's id and config object, and the value
        // is then set on the new entry.
        undoStack.push(new ConfigAction(element).setValue(value));
    }

    void pushValues(List<Double> values) {
        ListAction action = new ListAction(values);
        undoStack.push(action);
    }

    void push(Action action) {
        undoStack.push(action);
    }

    void replace(Action action) {
        replaceSameClass(undoStack, action);
    }

    void replaceConfig(ConfigAction action) {
        replaceSameClass(undoStack, action);
    }

    void replaceValues(List<Double> values) {
        ListAction action = new ListAction(values);
        replaceSameClass(undoStack, action);
    }

    void replaceSelection(BackgroundAction action) {
        replaceSameClass(undoStack, action);
    }

    void replaceOverlay(OverlayAction action) {
        replaceSameClass(undoStack, action);
    }

    void replaceTransform(FrameAction action) {
        replaceSameClass(undoStack, action);
    }

    // Latest entry of the same class, a direct subclass of it, or its direct superclass
    @SuppressWarnings("unchecked")
    private<T> T findAction(Class<T> clazz) {
        // Example: undoing a ValueAction can return the latest BackgroundAction, because
        // BackgroundAction is ValueAction's direct superclass.
        for(int i = undoStack.size() - 1; i >= 0; --i) {
            Object candidate = undoStack.elementAt(i);
            if(candidate.getClass().equals(clazz)
                    || clazz.equals(candidate.getClass().getSuperclass())
                    || candidate.getClass().equals(clazz.getSuperclass()))
                return (T)candidate;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private<T> T findExactAction(Class<T> clazz) {
        for(int i = undoStack.size() - 1; i >= 0; --i) {
            Object candidate = undoStack.elementAt(i);
            if(candidate.getClass().equals(clazz))
                return (T)candidate;
        }
        return null;
    }

    /**
     * Example: [A1, B, A2, C] with a new A3 becomes [B, A3, C]. Entries are popped into tmp, and
     * the first A met, A2 nearest the top, is swapped for A3 while A1 is dropped. Popping tmp back
     * then restores the original order. A null entry ends the scan: it is discarded and the
     * entries beneath it are left unchecked.
     */
    private static void replaceSameClass(Stack<Action> stack, Action element) {
        if(stack.isEmpty()) {
            stack.push(element);
            return;
        }
        Stack<Action> tmp = new Stack<>();
        Action action;
        boolean replaced = false;
        while(!stack.empty()) {
            action = stack.pop();
            if(null == action) {
                break;
            }
            if(action.getClass().equals(element.getClass())) {
                if(!replaced) {
                    tmp.push(element);
                    replaced = true;
                }
                continue;
            }
            tmp.push(action);
        }
        while(!tmp.empty()) {
            action = tmp.pop();
            if(null == action) {
                break;
            }
            stack.push(action);
        }
        // No entry of this class was met, so the new one goes on top.
        if(!replaced) {
            stack.push(element);
        }
    }

    private static boolean removeSignatureFrom(long id, Stack<Action> stack) {
        if(null == stack)
            return false;
        boolean removed;
        int size = stack.size();
        // --i revisits the same index because the removal shifts later entries down by one;
        // success is judged by comparing sizes afterwards.
        for(int i = 0; i < stack.size(); ++i) {
            Action action = stack.elementAt(i);
            if(action instanceof SignatureAction) {
                if(((SignatureAction) action).getId() == id) {
                    stack.remove(action);
                    --i;
                }
            }
        }
        removed = stack.size() < size;
        return removed;
    }

    private static boolean removeStickerFrom(String uuid, Stack<Action> stack) {
        if(null == stack)
            return false;
        boolean removed;
        int size = stack.size();
        for(int i = 0; i < stack.size(); ++i) {
            Action action = stack.elementAt(i);
            if(action instanceof StickerAction) {
                if(uuid.equals(((StickerAction) action).getId())) {
                    stack.remove(action);
                    --i;
                }
            }
        }
        removed = stack.size() < size;
        return removed;
    }

    void clear() {
        undoStack.clear();
        redoStack.clear();
    }

    /**
     * Example: six undo entries with no StickerAction exceed the limit of 5; with a sticker
     * anywhere in the undo stack the limit rises to 6 and the same six do not.
     */
    boolean exceedsLimit() {
        int threshold;
        threshold = hasSticker() ? 6 : 5;
        return undoStack.size() > threshold;
    }

    boolean canRedo() {
        return redoStack.size() > 0;
    }

    private boolean hasSticker() {
        // Only the undo stack is checked; stickers waiting in the redo stack don't raise the
        // limit.
        for(Action action : undoStack)
            if(action instanceof StickerAction)
                return true;
        return false;
    }
}
