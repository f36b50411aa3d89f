package com.privetra.fui.bz.main.bottom.template.entity;

import com.privetra.common.collect.BoundedLinkedList;

import java.util.List;

/**
 * Holds at most MAX (666) templates; the limit is enforced by BoundedLinkedList.
 */
public class TemplateStore extends BoundedLinkedList<Template> {

    public static final int MAX = 666;

    public TemplateStore() {
        super(MAX);
    }

    public List<Template> getTemplates() {
        return this;
    }

    /**
     * Caps the store at limit and drops the oldest templates (from the tail) over it.
     */
    public void setLimit(int limit) {
        setMaxSize(limit);
        trimToSize();
    }
}
