/*
 * Serializable base for colour groups that holds an id, a description and a typed item list;
 * toString prints all three.
 */
package com.privetra.fui.business.main.bottom.template.color.entity;

import com.privetra.saving.base.BaseEntity;

import java.io.Serializable;
import java.util.List;

abstract class ColorGroupBase<T> extends BaseEntity implements Serializable {

    public int id;
    public String desc;
    public List<T> item;

    @Override
    public String toString() {
        return "{id:" + id + ", desc:'" + desc + "', item:" + item + "}";
    }
}
