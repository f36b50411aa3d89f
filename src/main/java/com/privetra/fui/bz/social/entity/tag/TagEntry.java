/*
 * Pairs a tag id with its name string resource, resolved once through TagHelper when the entry is
 * built; the constructor is package-private, so entries come from this package.
 */
package com.privetra.fui.bz.social.entity.tag;

import com.privetra.fui.FuiApplication;

public class TagEntry {

    private final Long tagId;
    private final int nameRes;

    TagEntry(Long tagId) {
        this.tagId = tagId;
        this.nameRes = TagHelper.getNameResId(tagId);
    }

    public Long getTagId() {
        return tagId;
    }

    public int getNameRes() {
        return nameRes;
    }

    @Override
    public String toString() {
        return "{" +
                tagId + "," +
                FuiApplication.getInstance().getResources().getString(nameRes) +
                '}';
    }
}
