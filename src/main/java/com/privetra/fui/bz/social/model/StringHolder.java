/*
 * Wraps one string in a final field that is fixed at construction.
 */
package com.privetra.fui.bz.social.model;

public class StringHolder {

    public final String value;

    public StringHolder(String value) {
        this.value = value;
    }
}
