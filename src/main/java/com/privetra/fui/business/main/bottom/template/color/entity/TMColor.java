/*
 * Colour entry with string items and a loopBase; it acts as a history Action whose hash is its id.
 */
package com.privetra.fui.business.main.bottom.template.color.entity;

import com.privetra.fui.bz.main.history.action.Action;

import java.util.ArrayList;

public class TMColor extends ColorGroupBase<String> implements Action {

    public int loopBase;

    /**
     * A null source leaves every field at its default, so item stays null. Otherwise item is
     * copied into a new list, so changes to that list leave the source unaffected.
     */
    public TMColor(TMColor c) {
        if (c == null) return;

        this.id = c.id;
        this.desc = c.desc;
        this.item = new ArrayList<>(c.item);
        this.loopBase = c.loopBase;
    }

    public int hash() {
        return id;
    }

    @Override
    public String toString() {
        return "loopBase=" + loopBase + ", " + super.toString();
    }
}
