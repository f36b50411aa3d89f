package com.privetra.fui.bz.main.history;

import static org.junit.Assert.*;

import com.privetra.fui.bz.main.history.action.Action;
import com.privetra.fui.bz.main.history.action.PickerAction;
import com.privetra.fui.bz.main.history.action.picker.BackgroundAction;
import com.privetra.fui.bz.pickers.item.ColorItem;

import org.junit.Before;
import org.junit.Test;

public class HistoryOrderTest {
    private final HistoryManager history = HistoryManager.getInstance();

    @Before
    public void setUp() {
        history.setListener(null);
        history.clear();
    }

    @Test
    public void undoRestoresTheEarlierEntryOfTheSameKindAndRedoReappliesTheLater() {
        history.addAction(1, new ColorItem(0xFF0000FF), 2);
        history.addAction(1, new ColorItem(0xFFFFFFFF), 8);
        history.addAction(1, new ColorItem(0xFF00FF00), 2);

        Action undone = history.undo();
        assertTrue(undone instanceof BackgroundAction);
        assertEquals(0xFF0000FF, ((ColorItem) ((PickerAction) undone).getPicker()).color);

        Action redone = history.redo();
        assertEquals(0xFF00FF00, ((ColorItem) ((PickerAction) redone).getPicker()).color);

        history.undo();
        Action frame = history.undo();
        // With the frame undone only the first background is left and nothing else of its kind.
        assertNull(frame);
    }

    @Test
    public void listenerHearsRedoAvailability() {
        final boolean[] canRedo = {true};
        history.setListener((redo, nearFull) -> canRedo[0] = redo);
        history.addAction(3, new ColorItem(1), 8);
        history.addAction(3, new ColorItem(2), 8);
        history.undo();
        assertTrue(canRedo[0]);
        history.clear();
        assertFalse(canRedo[0]);
    }
}
