package com.privetra.fui.bz.poster.entity;

import java.io.Serializable;

/**
 * A poster template in the preview list, by its template id; saved posters extend it.
 */
public class Entity implements Serializable {
    private static final long serialVersionUID = 1;
    public int id;
    public boolean isSelected;
    public boolean isVIP;

    public Entity(int id) {
        this.id = id;
    }
}
