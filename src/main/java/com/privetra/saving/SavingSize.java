/*
 * Holds a photo rectangle placed inside a whole canvas of a given width and height, and converts
 * it to and from a six-field ';' string: left, top, right, bottom, width, height. getSignature and
 * parser are inverses, so a value written by one reads back with the other. parser returns null
 * for null input or for any field count other than six.
 */
package com.privetra.saving;

import android.graphics.Rect;

import com.privetra.common.util.NumberUtils;
import com.privetra.common.util.StringUtil;

import java.io.Serializable;

public class SavingSize implements Serializable {
    private static final long serialVersionUID = 2L;
    public Rect photoRect;
    public int wholeWidth;
    public int wholeHeight;

    /**
     * Copy constructor. Every field keeps its default when the source is null, and the rectangle
     * is copied into a new Rect so later edits to either object stay separate.
     */
    public SavingSize(SavingSize size) {
        if (size == null) {
            return;
        }
        this.wholeWidth = size.wholeWidth;
        this.wholeHeight = size.wholeHeight;
        this.photoRect = new Rect(size.photoRect);
    }

    public SavingSize(Rect rt, int wholeWidth, int wholeHeight) {
        this(false, rt, wholeWidth, wholeHeight);
    }

    public SavingSize(boolean center, Rect rt, int wholeWidth, int wholeHeight) {
        this.wholeWidth = wholeWidth;
        this.wholeHeight = wholeHeight;
        // Centering moves a copy of the rectangle so its centre lands on the canvas centre,
        // leaving the caller's Rect untouched. E.g. rect (10,20,110,220) in a 400x300 canvas has
        // centre (60,120), so dx=140, dy=30 and the result is (150,50,250,250).
        if (center) {
            int dx = wholeWidth / 2 - rt.centerX();
            int dy = wholeHeight / 2 - rt.centerY();
            rt = new Rect(rt);
            rt.offset(dx, dy);
            this.photoRect = rt;
        } else {
            this.photoRect = new Rect(rt);
        }
    }

    public String getSignature() {
        return StringUtil.join(';',
                photoRect.left, photoRect.top, photoRect.right, photoRect.bottom,
                wholeWidth, wholeHeight);
    }

    public static SavingSize parser(String string) {
        if (string == null) {
            return null;
        }
        String spliter = String.valueOf(';');
        // The -1 limit keeps trailing empty fields, so a string whose last number is blank still
        // counts six fields.
        String[] split = string.split(spliter, -1);
        if (split.length != 6) {
            return null;
        }

        Rect rect = new Rect(
                NumberUtils.parseInt(split[0]),
                NumberUtils.parseInt(split[1]),
                NumberUtils.parseInt(split[2]),
                NumberUtils.parseInt(split[3]));

        return new SavingSize(rect,
                NumberUtils.parseInt(split[4]),
                NumberUtils.parseInt(split[5]));
    }

    @Override
    public String toString() {
        return "SavingSize{" +
                "photoRect=" + photoRect +
                ", wholeWidth=" + wholeWidth +
                ", wholeHeight=" + wholeHeight +
                '}';
    }
}
