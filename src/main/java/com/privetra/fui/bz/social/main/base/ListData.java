package com.privetra.fui.bz.social.main.base;

/**
 * One page of a list answer: the items and the cursor of the next page (0 when none is left).
 */
public class ListData<T> {
    private T data;
    private long nextCursor;

    public T getData() {
        return data;
    }

    public long getNextCursor() {
        return nextCursor;
    }
}
