package com.privetra.fui.bz.social.main.base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Cursor paging: the first page asks from Long.MAX_VALUE, pages 1 and 2 share one cursor, 0 ends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CursorStateTest {
    private final CursorState state = new CursorState() {};

    @Test
    public void refreshAndLoadMoreShareOneCursorThatEndsAtZero() {
        state.resetPage(1);
        assertEquals(CursorState.FIRST_CURSOR, state.getCursor(2));
        state.setCursor(2, 120L);
        assertEquals(120L, state.getCursor(1));
        state.setCursor(2, CursorState.LAST_CURSOR);
        assertEquals(0L, state.getCursor(1));
        assertEquals(0L, state.getCursor(4));
    }
}
