/*
 * Mutable state of a text item: colors, direction, typeface path, content and a float[] matrix,
 * with a copy constructor. Saving keeps lists of it only in its deprecated signatures field.
 */
package com.privetra.saving;

import android.graphics.Color;
import android.text.TextUtils;

import com.privetra.typeface.TypefaceRegistry;

import java.io.Serializable;
import java.util.Arrays;

public class SavingSignature extends Param implements Serializable {
    private static final long serialVersionUID = 2L;

    /**
     * Defaults are dark gray text on a transparent background in the registry's default typeface,
     * and applyIndex starts as APPLY_TO_ALL from Param.
     */
    private int foregroundColor = Color.DKGRAY;
    private int backgroundColor = Color.TRANSPARENT;
    private boolean isVertical;
    private String typefacePath = TypefaceRegistry.defaultTypeface().path;
    private String content;
    private float[] matrix;

    public SavingSignature(SavingSignature old) {
        // A null source leaves every field at its default.
        if (old == null) {
            return;
        }
        this.content = old.content;
        this.typefacePath = old.typefacePath;
        this.backgroundColor = old.backgroundColor;
        this.foregroundColor = old.foregroundColor;
        this.isVertical = old.isVertical;
        // The array reference is shared, not cloned, so changing matrix entries through either
        // copy affects both.
        this.matrix = old.matrix;
        this.applyIndex = old.applyIndex;
    }

    public float[] getMatrix() {
        return this.matrix;
    }

    /**
     * Returns the larger of entries 0 and 4. matrix must be set and hold at least five values, or
     * this throws.
     */
    public float getScale() {
        return Math.max(matrix[0], matrix[4]);
    }


    public void setMatrix(float[] matrix) {
        this.matrix = matrix;
    }

    public boolean isVertical() {
        return isVertical;
    }

    public void toggleDirection() {
        isVertical = !isVertical;
    }

    /**
     * The item is saved only if its content is non-empty and it applies to all positions. An item
     * tied to one position returns false.
     */
    public boolean needSave() {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        return applyIndex == APPLY_TO_ALL;
    }

    public void setTypeface(String typefacePath) {
        this.typefacePath = typefacePath;
    }

    /**
     * true sets the background color, false the foreground.
     */
    public void setColor(boolean background, int color) {
        if (background) {
            backgroundColor = color;
        } else {
            foregroundColor = color;
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getContent() {
        return content;
    }

    public String getTypeface() {
        return typefacePath;
    }

    @Override
    public String toString() {
        return "SavingTextSticker{" +
                "applyIndex=" + applyIndex +
                ", matrix=" + Arrays.toString(matrix) +
                ", isVertical=" + isVertical +
                ", typefacePath=" + typefacePath +
                ", foregroundColor=" + foregroundColor +
                ", backgroundColor=" + backgroundColor +
                ", content='" + content + '\'' +
                '}';
    }
}
