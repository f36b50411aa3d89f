/*
 * Holds the paging state for a list: the page type, sub-type and key it shows, and one cursor per
 * data type in a LongSparseArray. Data types 1 and 2 are mapped to a single slot, so a refresh and
 * a later load-more read and write the same cursor. A missing cursor reads as 0, which equals
 * LAST_CURSOR.
 */
package com.privetra.fui.bz.social.main.base;

import android.util.LongSparseArray;

import com.privetra.track.Logger;

/**
 * State for cursor.
 */

public abstract class CursorState {
    /**
     * Empty data.
     */
    public static final int LAST_CURSOR = 0;
    /**
     * First page.
     */
    public static final long FIRST_CURSOR = Long.MAX_VALUE;

    /**
     * Current list page type.
     */
    protected int type;

    /**
     * SubType.
     */
    protected long subType;

    /**
     * Extra key.
     */
    protected String key;

    public int getType() {
        return type;
    }

    public long getSubType() {
        return subType;
    }

    public String getKey() {
        return key;
    }

    /**
     * Cursor per data type.
     */
    protected LongSparseArray<Long> cursor = new LongSparseArray<>();

    public void setType(int type) {
        this.type = type;
    }

    public void setSubType(long subType) {
        this.subType = subType;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * For example, setCursor(2, 500) stores 500 in slot 1, after which getCursor(1) returns 500.
     */
    public void setCursor(int dataType, long newCursor) {
        Logger.debug("AppTrace", String.format("Set t:%d, c:%d", dataType, newCursor));
        cursor.put(getInnerType(dataType), newCursor);
    }

    /**
     * The lookup returns null for a type never set, and that case is returned as 0.
     */
    public long getCursor(int dataType) {
        Long currentCursor = cursor.get(getInnerType(dataType));
        Logger.debug("AppTrace", String.format("get t:%d, c:%d", dataType, currentCursor));
        return currentCursor == null ? 0 : currentCursor;
    }

    public void resetPage(int dataType) {
        setCursor(dataType, CursorState.FIRST_CURSOR);
    }

    /**
     * Any type other than 1 or 2 keeps its own slot.
     */
    private int getInnerType(int dataType) {
        // Types 1 and 2 share one cursor.
        switch (dataType) {
            case 1:
            case 2:
                return 1;
            default:
                return dataType;
        }
    }
}
