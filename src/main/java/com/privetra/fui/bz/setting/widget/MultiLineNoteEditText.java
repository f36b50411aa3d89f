/*
 * Edit text that rules a faint horizontal line under every text line, filling the whole view
 * height even past the last line of text, then draws the text over them.
 */
package com.privetra.fui.bz.setting.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

public class MultiLineNoteEditText extends CursorEditText {

    private final Rect textBounds = new Rect();
    private final Paint linePaint = new Paint();
    private final float lineOffset;

    public MultiLineNoteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(2);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0x60000000);
        // Lines sit a sixth of the text size plus the extra line spacing below each baseline, e.g.
        // 6 px for 36 px text with no extra spacing; computed once, so later text size changes do
        // not move them.
        lineOffset = getTextSize() / 6 + getLineSpacingExtra();
    }

    @Override protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int lineHeight = getLineHeight();
        // Whichever is more, enough lines to fill the view or one per text line: a 300 px view
        // with 50 px lines draws 6, or 8 if the text has 8 lines.
        int lineCount = Math.max(height / lineHeight, getLineCount());
        // Starts at the first line's baseline; every ruled line reuses that line's left and right
        // edges.
        int baseline = getLineBounds(0, textBounds);
        for (int i = 0; i < lineCount; i++) {
            canvas.drawLine(textBounds.left, baseline + lineOffset, textBounds.right, baseline + lineOffset,
                    linePaint);
            baseline += lineHeight;
        }
        super.onDraw(canvas);
    }

    public String getContent() {
        return getText().toString().trim();
    }

}
