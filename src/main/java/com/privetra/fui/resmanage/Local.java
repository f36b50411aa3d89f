package com.privetra.fui.resmanage;

/**
 * A stored resource item and its place: the item id and its rank in the user's order. Saved as
 * JSON by ResourceStore.
 */
public class Local {
    private int id;
    private int rank;

    public Local(int itemId, int rank) {
        this.id = itemId;
        this.rank = rank;
    }

    public int getId() {
        return id;
    }

    public int getRank() {
        return rank;
    }
}
