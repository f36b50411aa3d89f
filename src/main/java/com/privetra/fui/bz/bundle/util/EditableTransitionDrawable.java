/*
 * Two-layer transition drawable that remembers what its second layer holds. A TileBitmapDrawable
 * is wrapped as a ShaderBundle, a FileBitmapDrawable is kept directly, and any other drawable
 * leaves both null. The getters report a bitmap, file path, shader or display text from whichever
 * one is set. The drawable also carries a fixed lock flag, a toggleable enabled flag and the
 * picker item it was built for.
 */
package com.privetra.fui.bz.bundle.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;

import com.privetra.common.image.BitmapUtils;
import com.privetra.fui.bz.pickers.item.PickerItemBase;

public class EditableTransitionDrawable extends TransitionDrawable {

    private final PickerItemBase pickerItem;

    private final boolean locked;

    private boolean enabled = true;

    private ShaderBundle shaderDrawable;

    private FileBitmapDrawable fileDrawable;

    public EditableTransitionDrawable(EditableTransitionDrawable d) {
        // Layers are reused from d. Only the file and shader helpers are rebuilt, around bitmaps
        // passed through BitmapUtils.copyBitmap. enabled is not taken from d, so the copy starts
        // enabled.
        super(new Drawable[]{d.getDrawable(0), d.getDrawable(1)});
        this.locked = d.locked;
        this.pickerItem = d.pickerItem;
        if (d.fileDrawable != null
                && BitmapUtils.isValid(d.fileDrawable.getBitmap())) {
            this.fileDrawable = new FileBitmapDrawable(d.fileDrawable,
                    BitmapUtils.copyBitmap(d.fileDrawable.getBitmap()));
        }
        // A shader whose bitmap fails isValid, or whose tile mode is null, is dropped, leaving
        // shaderDrawable null in the copy.
        if (d.shaderDrawable != null
                && BitmapUtils.isValid(d.shaderDrawable.getBitmap())
                && d.shaderDrawable.getTileMode() != null) {
            this.shaderDrawable = new ShaderBundle(
                    BitmapUtils.copyBitmap(d.shaderDrawable.getBitmap()),
                    d.shaderDrawable.getTileMode(),
                    d.shaderDrawable.getIndex(),
                    d.shaderDrawable.getText(),
                    d.shaderDrawable.getSampleSize());
        }
    }

    public EditableTransitionDrawable(Drawable[] layers, int index, boolean locked, PickerItemBase item) {
        super(layers);
        // layers needs at least two entries; the index argument is only used when layer 1 is a
        // tile drawable.
        if (layers[1] instanceof TileBitmapDrawable) {
            this.shaderDrawable = new ShaderBundle((TileBitmapDrawable) layers[1], index);
        } else if (layers[1] instanceof FileBitmapDrawable) {
            this.fileDrawable = (FileBitmapDrawable) layers[1];
        }
        this.locked = locked;
        this.pickerItem = item;
    }

    public PickerItemBase getPickerItem() {
        return pickerItem;
    }

    public ShaderBundle getShaderDrawable() {
        return shaderDrawable;
    }

    public Bitmap getBitmap() {
        return fileDrawable == null ? null : fileDrawable.getBitmap();
    }

    public String getFilePath() {
        return fileDrawable == null ? null : fileDrawable.getPath();
    }

    /**
     * A non-empty file path wins. Otherwise it returns the shader text, which may be null, or an
     * empty string when neither helper exists.
     */
    public String getDisplayText() {
        if (fileDrawable != null && !TextUtils.isEmpty(fileDrawable.getPath())) {
            return fileDrawable.getPath();
        }
        return shaderDrawable != null ? shaderDrawable.getText() : "";
    }

    /**
     * Checks the live second layer rather than the stored helpers.
     */
    public boolean isGradient() {
        return getDrawable(1) instanceof GradientDrawable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean hasShader() {
        return shaderDrawable != null && shaderDrawable.hasValidBitmap();
    }

    /**
     * This method and the ones below are aliases for the getters and setter above.
     */
    public ShaderBundle getShader() {
        return getShaderDrawable();
    }

    public String getPath() {
        return getFilePath();
    }

    public String getKey() {
        return getDisplayText();
    }

    public boolean isPlainColor() {
        return isGradient();
    }

    public void setDrawEnabled(boolean enabled) {
        setEnabled(enabled);
    }
}
