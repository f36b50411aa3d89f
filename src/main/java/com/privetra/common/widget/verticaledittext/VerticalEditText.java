/*
 * Edits signature text whose style is kept in a SavingSignatureX given through setParam. In
 * vertical mode the text is rewritten so that each character, or each emoji surrogate pair, sits
 * on its own line. Each insertion is laid out again, each deletion goes through handleDelete, and
 * the result is copied back into the signature. Seek-bar progress maps to scale, alpha and shadow.
 * The derived text size, colors, insets and background rect feed onDraw, which can paint a
 * background box, a stroke pass and a shadow.
 */
package com.privetra.common.widget.verticaledittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.graphics.ColorUtils;

import com.privetra.common.image.MathUtils;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.ViewUtil;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.saving.SavingSignatureX;
import com.privetra.typeface.FontLoader;
import com.privetra.typeface.TypefaceRegistry;

import java.lang.reflect.Field;

public class VerticalEditText extends AppCompatEditText implements
        TextWatcher {
    /**
     * Static, so a text-size change in any instance moves the shadow offset used by every
     * instance; the insets below work the same way.
     */
    private static float shadowOffset = 1F;
    private static float shadowRadius = 0.5F;
    private static int padding = 2;
    /**
     * The number of background toggles startBlink posts; an even count returns to the starting
     * state once all have run.
     */
    private final int frameCount = 12;

    private final char newline = '\n';

    private SavingSignatureX signature;

    /**
     * Used only for the background rectangle; the text is drawn with the view's own TextPaint.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static int handlePadding;
    private static int insetLeft;
    private static int insetTop;
    private final Rect bgRect = new Rect();
    private boolean newlineAtCursor;
    /**
     * Text length after the last vertical layout or removal; Integer.MIN_VALUE means none yet, so
     * the next insertion measures its growth from zero.
     */
    private int lastLength = Integer.MIN_VALUE;
    private TouchInterceptor callback;

    /**
     * Its RGB becomes strokeColor when applyColors adds the signature's alpha; setBaseColor alone
     * does not update strokeColor.
     */
    private int baseColor = 0;
    private int strokeColor = 0;

    static {
        // Starting insets from the handle padding; applyTextSize replaces them with values based
        // on text size when the size changes.
        handlePadding = DisplayUtil.getDimen(R.dimen.signature_handle_padding);

        insetLeft = handlePadding - DisplayUtil.dpToPx(6);
        insetTop = handlePadding - DisplayUtil.dpToPx(2);
    }


    public VerticalEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        ActivityUtils.setInputEnabled(this, false);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());

        setCursorColor(this);
        paint.setTextAlign(Paint.Align.CENTER);
        // Gives the background rectangle a dark gray shadow with radius and offset 2.
        paint.setShadowLayer(padding, padding, padding, Color.DKGRAY);

        setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.BLACK);
    }

    public void setCallback(TouchInterceptor callback) {
        this.callback = callback;
    }

    public SavingSignatureX getParam() {
        return signature;
    }

    /**
     * Text changes, drawing and the toggles all read signature, so this must run before any of
     * them.
     */
    public void setParam(SavingSignatureX param) {
        this.signature = param;
        applyTextSize();
        setTypeface(param.getTypeface());
        applyColors();
        layoutText(signature.pureContent());

        // layoutText may have added the listener already; removing first keeps a single copy.
        removeTextChangedListener(this);
        addTextChangedListener(this);
    }


    /**
     * Stores the path on the signature and loads the typeface the registry finds for it.
     */
    public void setTypeface(String typeface) {
        signature.setTypeface(typeface);
        setTypeface(FontLoader.createTypeface(TypefaceRegistry.findByPath(typeface)));
    }

    private void setCursorColor(EditText edit) {
        try {
            // Sets the cursor drawable field of TextView by reflection; if the field is missing or
            // blocked, the exception is swallowed and the default cursor stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(edit, R.drawable.edit_text_cursor_selector);
        } catch (Exception ignored) {
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // For a deletion, start points at the removed character in the old text, so the flag tells
        // handleDelete whether a line break was removed; a change at index 0 leaves the flag as it
        // was.
        if (s != null && s.length() > start && start > 0) {
            char cursorPrev = s.toString().charAt(start);
            newlineAtCursor = cursorPrev == newline;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }


    /**
     * Cycles 0 to -0.25 to 0.25 and back to 0; any other stored value resets to 0.
     */
    public float toggleSkew() {
        float skew;
        float currentSkew = signature.getSkew();
        if (MathUtils.approximatelyEqual(currentSkew, 0.0f)) {
            skew = -0.25f;
        } else if (MathUtils.approximatelyEqual(currentSkew, -0.25f)) {
            skew = 0.25f;
        } else {
            skew = 0.0f;
        }
        signature.setSkew(skew);

        applyPaintStyle();
        return skew;
    }

    public int toggleBold() {
        signature.setBold(!signature.isBold());

        applyPaintStyle();

        return getBoldState();
    }

    /**
     * 1 means bold, 2 means not bold.
     */
    private int getBoldState() {
        int boldState = signature.isBold() ? 1 : 2;
        return boldState;
    }

    private void applyPaintStyle() {
        Paint paint = getPaint();
        paint.setFakeBoldText(signature.isBold());
        paint.setTextSkewX(signature.getSkew());
        invalidate();
    }


    public int toggleVertical() {
        signature.setVertical(!signature.isVertical());

        return layoutText(getEditableText().toString());
    }

    /**
     * Returns 0 for empty content and leaves the text alone; otherwise returns 1 for vertical or 2
     * for horizontal.
     */
    private int layoutText(String content) {
        if (TextUtils.isEmpty(content)) {
            return 0;
        }
        // Removes every newline and trims, so "a\nb" becomes "ab" before it is laid out again.
        String newContent = content.replace(newline+"", "").trim();
        if (signature.isVertical()) {
            StringBuilder sb = new StringBuilder();
            // Selection start in the current text, read before setText replaces it.
            int start = getSelectionStart();
            layoutVertical(newContent.toCharArray(), sb, start);
        } else {
            // The listener is detached so this setText does not call afterTextChanged again.
            removeTextChangedListener(this);
            setText(newContent);
            addTextChangedListener(this);
        }

        int alignState = signature.isVertical() ? 1 : 2;
        return alignState;
    }


    @Override
    public void afterTextChanged(Editable s) {
        if (!signature.isVertical()) {
            // Horizontal text has no vertical layout, so the first edit after a switch back to
            // vertical is not measured against an older one.
            lastLength = Integer.MIN_VALUE;
            syncContent();
            return;
        }
        final char[] chars = s.toString().toCharArray();
        StringBuilder sb = new StringBuilder();
        final int start = getSelectionStart();
        // A longer text counts as typing and is laid out again; the same length or shorter counts
        // as a deletion.
        if ((s.toString().length() <= lastLength)) {
            handleRemoval(chars, sb, start);
        }else{
            layoutVertical(chars, sb, start);
        }
        syncContent();
    }

    private void syncContent() {
        String content = getText().toString();
        signature.setContent(content);
    }

    /**
     * Puts a newline after each character except an emoji's high surrogate, so a surrogate pair
     * shares a line. An existing newline is dropped when it follows a character, because that
     * character already added one. For example, "a\nbc" becomes "a\nb\nc\n", then "a\nb\nc" once
     * the last newline is cut.
     */
    private void layoutVertical(char[] chars, StringBuilder sb, int start) {
        if (chars.length < 1) {
            return;
        }

        // A leading newline is kept through skipNext; a trailing one stops the final newline from
        // being cut.
        boolean startNewline = (chars[0] == newline);
        boolean endNewline = (chars[chars.length - 1] == newline);
        boolean containNewLineAtCursor = false;
        // Bounds checks mean a cursor at the end of the text sets neither flag.
        if (start <= chars.length - 1) {
            if (chars[start] != newline) {
                containNewLineAtCursor = true;
            }
        }
        boolean cursorOnEmptyLine = false;
        if (start >= 1 && start <= chars.length - 1) {
            if (chars[start - 1] == newline) {
                cursorOnEmptyLine = true;
            }
        }
        int i = 0;
        // a newline is kept only when it follows another newline (an empty line)
        boolean skipNext = startNewline;
        for (char ch : chars) {
            boolean emoji = isEmojiAt(ch, i, chars);

            switch (ch) {
                case newline:
                    if (skipNext) {
                        sb.append(newline);
                    }
                    skipNext = true;
                    break;
                default:
                    // isEmojiAt is false for the low surrogate, so it takes the else path below
                    // and ends the line after the pair.
                    if (emoji) {
                        sb.append(ch);
                    } else {
                        sb.append(ch).append(newline);
                    }
                    skipNext = false;
                    break;
            }
            i++;
        }
        // If the input had no trailing newline, the one added after the last character is removed.
        if (!endNewline) {
            sb.deleteCharAt(sb.length() - 1);
        }

        removeTextChangedListener(this);
        setText(sb.toString());
        addTextChangedListener(this);

        int newSelection = start;
        // Example: typing "c" after "a\nb" gives cursor 4 and sb "a\nb\nc" of length 5; growth
        // from 3 is 2, half is 1, so the cursor lands at 5, the end.
        int dif = sb.length() - (lastLength == Integer.MIN_VALUE ? 0 : lastLength);

        newSelection += (dif / 2);
        // Moves back one when the character at the old cursor is not a newline and the one before
        // it is not either.
        if (containNewLineAtCursor && !cursorOnEmptyLine) {
            newSelection--;
        }
        ViewUtil.setCursorPosition(this, newSelection);

        lastLength = sb.length();
    }

    /**
     * At cursor 0 nothing is rebuilt; only the length is stored for the next comparison.
     */
    private void handleRemoval(char[] chars, StringBuilder sb, int start) {
        int newStart = start;
        if (newStart > 0) {
            handleDelete(chars, sb, start);
            lastLength = sb.length();
        } else {
            lastLength = chars.length;
        }
    }

    /**
     * Removes the character just before the cursor. If a newline was deleted, the character above
     * goes too, unless it is last: "a\nb" arrives as "ab" with cursor 1 and becomes "b" with
     * cursor 1. If a character was deleted, the newline left before the cursor is dropped: "a\nb"
     * minus 'b' arrives as "a\n" and becomes "a" with cursor 1.
     */
    private void handleDelete(char[] chars, StringBuilder sb, int start) {
        int newStart = start -1;
        boolean needMinusSelection = false;

        boolean containNewLineAtCursor = false;
        if (start <= chars.length - 1) {
            if (chars[start] != newline) {
                containNewLineAtCursor = true;
            }
        }

        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            if (i == newStart) {
                if (newlineAtCursor) {
                    if (chars[start - 1] != newline) {
                        if (start - 1 < chars.length - 1) {
                            continue;
                        }
                        sb.append(chars[start - 1]);
                    } else {
                        sb.append(chars[start - 1]);
                    }
                    needMinusSelection = true;
                }
            } else {
                sb.append(ch);
            }
        }
        removeTextChangedListener(this);
        setText(sb.toString());
        addTextChangedListener(this);

        // needMinusSelection is set only when the character at newStart is put back, so the cursor
        // moves past it.
        int newSelection = newStart;
        if (needMinusSelection) {
            newSelection++;
        } else {
            if (containNewLineAtCursor) {
                if (newStart >= 1) {
                    newSelection--;
                } else {
                    newSelection = 1;
                }
            }
        }
        ViewUtil.setCursorPosition(this, newSelection);
    }

    /**
     * Scale runs from 0.4 to 2.0; if the maximum were 100, progress 50 would give 0.5 * 1.6 + 0.4
     * = 1.2.
     */
    public float setScaleProgress(int progress) {
        float scale = progressToScale(progress);
        signature.setScale(scale);

        applyTextSize();
        return signature.getScale();
    }

    public float setShadowProgress(int progress) {
        float shadow = progressToShadow(progress);
        signature.setShadow(shadow);
        updateShadowSize();
        return shadow;
    }

    public float setAlphaProgress(int progress) {
        signature.setAlpha(progressToAlpha(progress));

        applyColors();
        return signature.getAlpha();
    }


    private void updateShadowSize() {
        // The offset is one twentieth of the shadow-scaled text size, so shadow 0.5 at 40 px text
        // gives 1.0; onDraw uses it when no background is shown.
        float newShadowSize = signature.getShadow() * getTextSize();
        float shadowVal = newShadowSize / 20;

        shadowOffset = shadowVal;
    }


    /**
     * Maps scale 0.4–2.0 back to 0 through the progress maximum, dropping the fraction.
     */
    public static int scaleToProgress(float from) {
        float fromValue = from - 0.4F;
        float totalValue = 1.6F;
        float percentage = fromValue / totalValue;

        return (int) (percentage * FuiApplication.getInstance().getResources().getInteger(R.integer.signature_progress_max));
    }

    private static float progressToScale(int progress) {
        float scaleVal = (float) progress / FuiApplication.getInstance().getResources().getInteger(R.integer.signature_progress_max);
        return scaleVal * 1.6F + 0.4F;
    }

    public static int shadowToProgress(float from) {
        float fromValue = from - 0F;
        float totalValue = 1F;
        float percentage = fromValue / totalValue;

        return (int) (percentage * FuiApplication.getInstance().getResources().getInteger(R.integer.signature_progress_max));
    }

    /**
     * Alpha runs from 0.1 at progress 0 to 1.0 at the maximum, so the text never becomes fully
     * transparent.
     */
    private static float progressToAlpha(int progress) {
        float alphaVal = (float) progress / FuiApplication.getInstance().getResources().getInteger(R.integer.signature_progress_max);
        return alphaVal * 0.9F + 0.1F;
    }

    public static int alphaToProgress(float from) {
        float fromValue = from - 0.1F;
        float totalValue = 0.9F;
        float percentage = fromValue / totalValue;

        return (int) (percentage * FuiApplication.getInstance().getResources().getInteger(R.integer.signature_progress_max));
    }

    /**
     * Shadow is the plain progress fraction, 0 to 1.
     */
    private static float progressToShadow(int progress) {
        float scaleVal = (float) progress / FuiApplication.getInstance().getResources().getInteger(R.integer.signature_progress_max);
        return scaleVal * 1F + 0F;
    }


    /**
     * Keeps the RGB of each stored color and replaces its alpha component; alpha 0.5 gives 127
     * after truncation, for background, text and stroke alike.
     */
    public void applyColors() {
        float alpha = signature.getAlpha();
        int newBgId = signature.getBgColor();
        int newFgId = signature.getFgColor();

        int bgColor = ColorUtils.setAlphaComponent(newBgId, (int)(alpha * 255f));
        int color = ColorUtils.setAlphaComponent(newFgId, (int)(alpha * 255f));

        strokeColor = ColorUtils.setAlphaComponent(baseColor, (int)(alpha * 255f));

        setTextColor(color);
        paint.setColor(bgColor);

        invalidate();
    }

    /**
     * setTextSize takes sp while getTextSize returns px, so the before-and-after check is in px;
     * scale 1.0 means 20 sp. Shadow, insets and rect are recomputed only when the size changes.
     */
    private boolean applyTextSize() {
        float oldTextSize = getTextSize();
        setTextSize(signature.getScale() * 20);
        float newTextSize = getTextSize();

        boolean sizeChanged = !MathUtils.approximatelyEqual(oldTextSize, newTextSize);
        if (sizeChanged) {
            updateShadowSize();
            // With 40 px text and a handle padding of 30, insets become 22 and 26.
            insetLeft = handlePadding - (int) (newTextSize * 0.2f);
            insetTop = handlePadding - (int) (newTextSize * 0.1f);
            updateRect(getWidth(), getHeight());
            invalidate();
        }
        return sizeChanged;
    }


    private void postRunnable(Runnable runnable, long dalay) {
        postDelayed(() -> runIfAttached(runnable), dalay);
    }

    /**
     * Ticks that arrive after the view has detached are skipped.
     */
    private void runIfAttached(Runnable runnable) {
        if (!isAttachedToWindow()) {
            return;
        }
        runnable.run();
    }


    public void startBlink() {
        scheduleBlinks(frameCount);
    }

    public boolean toggleBackground() {
        signature.setNeedBg(!signature.isNeedBg());
        invalidate();
        return signature.isNeedBg();
    }

    /**
     * Each call posts one tick and recurses with one fewer, so 12 posts ticks at 0, 500, and so on
     * up to 5500 ms.
     */
    private void scheduleBlinks(int chance) {
        if (chance < 1) {
            return;
        }

        postRunnable(() -> blinkTick(), 500 * (frameCount - chance));
        if (chance - 1 > 0) {
            scheduleBlinks(--chance);
        }
    }

    private void blinkTick() {
        toggleBackground();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRect(w, h);
    }

    private void updateRect(int w, int h) {
        // The right and bottom edges leave twice the padding plus the inset; at width 200 with
        // insetLeft 22, the right edge is 174.
        bgRect.set(insetLeft, insetTop, w - 2 * padding - insetLeft, h - 2 * padding - insetTop);
    }


    @Override
    public void onDraw(Canvas canvas) {
        boolean needBg = signature.isNeedBg();
        if (needBg) {
            canvas.drawRect(bgRect, paint);
        }
        // With a background the text shadow is turned off; otherwise it uses the current static
        // offset.
        if (needBg) {
            setShadowLayer(0, 0, 0, 0);
        } else {
            setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.BLACK);
        }

        // Stroke pass: the text is first drawn filled and stroked at one eighth of the text size
        // in strokeColor. Style and color are then restored and the shadow cleared, so the normal
        // pass below paints the fill on top without a shadow.
        if (signature.getStokeColor() != 0) {
            TextPaint textPaint = getPaint();
            int textColor = getCurrentTextColor();
            textPaint.setStrokeWidth(getTextSize() / 8);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            setTextColor(strokeColor);
            super.onDraw(canvas);

            textPaint.setStyle(Paint.Style.FILL);
            setTextColor(textColor);
            setShadowLayer(0, 0, 0, 0);
        }
        super.onDraw(canvas);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The callback sees every touch first; a true return consumes it and skips the normal
        // EditText handling.
        if (callback != null) {
            if (callback.onTouch(event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean isEmojiAt(char ch, int i, char[] data) {
        // These three high surrogates cover the blocks below. For example, 0xD83D 0xDE00 gives
        // 0xF400 + 0x200 + 0x10000 = 0x1F600.
        if (ch == 0xd83d || ch == 0xd83c || ch == 0xd83e) {
            if (i + 1 < data.length) {
                char ch2 = data[i + 1];
                // combine the surrogate pair into a code point
                int emojiCode = ((ch << 10) & 0xFFC00) + (ch2 & 0x3FF) + 0x10000;
                return isEmojiCodePoint(emojiCode);
            }
        }
        return false;
    }

    public void detachListeners() {
        removeTextChangedListener(this);

        setOnFocusChangeListener(null);
    }

    /**
     * Four code point ranges count as emoji; values between them, such as 0x1F650 to 0x1F67F, do
     * not.
     */
    private boolean isEmojiCodePoint(int cp) {
        return cp >= 0x1F300 && cp <= 0x1F5FF
                || cp >= 0x1F600 && cp <= 0x1F64F
                || cp >= 0x1F680 && cp <= 0x1F6FF
                || cp >= 0x1F900 && cp <= 0x1F9FF;
    }

    public void clearCallback() {
        this.callback = null;
    }

    public void setBaseColor(int baseColor) {
        this.baseColor = baseColor;
    }

}
