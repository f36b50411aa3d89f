/*
 * Replaces the platform text cursor with a solid ShapeDrawable of a chosen color and width,
 * reaching into TextView's private editor fields by reflection. The constructor reads color and
 * width from the CursorEditText styleable, caches TextView's private line-spacing values, then
 * installs the drawables; setCursorColor and setCursorWidth reinstall them. CursorDrawable shrinks
 * the height it is given by the cached spacing multiplier, so the cursor spans the text rather
 * than the whole spaced line. Any reflection failure is swallowed, leaving the cursor as it was.
 */
package com.privetra.fui.bz.setting.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ShapeDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.privetra.common.util.DisplayUtil;
import com.privetra.fui.R;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CursorEditText extends AppCompatEditText implements TextWatcher {

    private float lineSpacingMult = 1.0f;
    private float lineSpacingAdd = 0.0f;

    private int cursorWidth;
    private int cursorColor;

    public CursorEditText(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    public CursorEditText(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CursorEditText, defStyle, 0);
        // Styleable index 0 gives the color, defaulting to the theme's colorAccent; index 1 gives
        // the width, defaulting to 2 dp.
        this.cursorColor = a.getColor(0, resolveCursorColor(context));
        this.cursorWidth = a.getDimensionPixelSize(1, DisplayUtil.dpToPx(2));
        a.recycle();

        // Spacing is cached before the drawables go in, so their first setBounds already divides
        // by the real multiplier.
        getLineSpacingAddAndLineSpacingMulti();
        applyCursorDrawables();
        this.addTextChangedListener(this);
    }

    private int resolveCursorColor(Context context) {
        final TypedValue typedValue = new TypedValue();
        // With resolveRefs true, a colorAccent that points to another resource is followed to its
        // final color value in data.
        context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        return typedValue.data;
    }

    @SuppressWarnings("JavaReflectionMemberAccess")
    private void applyCursorDrawables() {
        try {
            // Forces TextView to create its Editor, so mEditor is non-null when it is read below.
            Method createEditorIfNeededMethod = TextView.class.getDeclaredMethod("createEditorIfNeeded");
            createEditorIfNeededMethod.setAccessible(true);
            createEditorIfNeededMethod.invoke(this);
            Field editorField = TextView.class.getDeclaredField("mEditor");
            Class<?> editorClass = Class.forName("android.widget.Editor");
            Field cursorDrawableField = editorClass.getDeclaredField("mCursorDrawable");
            editorField.setAccessible(true);
            cursorDrawableField.setAccessible(true);

            Object editor = editorField.get(this);
            Object drawables = cursorDrawableField.get(editor);

            // Both slots get a fresh drawable; if the field is not an array or has fewer than two
            // slots, Array.set throws and the catch leaves the cursor unchanged.
            Array.set(drawables, 0, new CursorDrawable(cursorColor, cursorWidth));
            Array.set(drawables, 1, new CursorDrawable(cursorColor, cursorWidth));
        } catch (Exception ignore) {
        }
    }

    /**
     * Get the private fields mSpacingAdd and mSpacingMult from the
     * TextView class. This allows the cursor height to be adjusted
     * respecting the line spacing set for the TextView.
     */
    private void getLineSpacingAddAndLineSpacingMulti() {
        try {
            Field spacingAdd = TextView.class.getDeclaredField("mSpacingAdd");
            Field spacingMult = TextView.class.getDeclaredField("mSpacingMult");
            spacingAdd.setAccessible(true);
            spacingMult.setAccessible(true);
            // If either field is missing, the defaults 1.0 and 0.0 stay, so CursorDrawable keeps
            // the full height it is given.
            this.lineSpacingAdd = spacingAdd.getFloat(this);
            this.lineSpacingMult = spacingMult.getFloat(this);
        } catch (Exception ignore) {

        }
    }

    /**
     * Set cursor color and force cursor color update.
     *
     * @param newColor The new color for the cursor.
     */
    public void setCursorColor(final int newColor) {
        this.cursorColor = newColor;
        // Builds new drawables on every call; the previous ones are replaced in the editor's
        // array.
        applyCursorDrawables();
        invalidate();
    }

    /**
     * Set cursor width and force cursor width update.
     *
     * @param newWidth The new width for the cursor.
     */
    public void setCursorWidth(final int newWidth) {
        this.cursorWidth = newWidth;
        applyCursorDrawables();
        invalidate();
    }

    @Override
    public void onTextChanged(final CharSequence pS, final int pI, final int pI1, final int pI2) {

    }

    @Override
    public void beforeTextChanged(final CharSequence pS, final int pI, final int pI1, final int pI2) {

    }

    @Override
    public void afterTextChanged(final Editable pEditable) {

    }

    private class CursorDrawable extends ShapeDrawable {

        private CursorDrawable(int color, int width) {
            // setIntrinsicWidth sets the cursor's width; its height comes from the bounds passed
            // to setBounds below.
            setDither(false);
            getPaint().setColor(color);
            setIntrinsicWidth(width);
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            // Divides the given height by the line spacing multiplier: with a multiplier of 1.5,
            // bounds from top 10 to bottom 70 become 10 to 50; with the default 1.0 they stay
            // unchanged.
            bottom = (int) ((bottom - top) / lineSpacingMult) + top;
            super.setBounds(left, top, right, bottom);
        }

    }
}
