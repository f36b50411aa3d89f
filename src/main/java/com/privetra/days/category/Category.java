package com.privetra.days.category;

import java.util.Objects;

/**
 * 分类: a fixed id, an editable name and a colour. Equality and hash follow the values, so the
 * dialog sees a renamed category as a change of the whole list.
 */
public class Category {
    public final long id;
    public String name;
    public final int color;

    public Category(long id, String name, int color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Category category = (Category) o;
        return id == category.id && color == category.color && Objects.equals(name, category.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, color);
    }
}
