package com.privetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that writes its text in vertical columns, top to bottom, the first column on the
 * right. A line break starts a new column, and so does a column that is full.
 */
public class PlumbTextView extends AppCompatTextView {

    public PlumbTextView(Context context) {
        super(context);
    }

    public PlumbTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The limit set by android:maxLength (an InputFilter.LengthFilter), or -1 when there is none.
     */
    public int getMaxLength() {
        for (InputFilter filter : getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                return ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        return -1;
    }

    private float charHeight() {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    private float columnWidth() {
        return getPaint().measureText("\u6C49") * 1.2f;
    }

    /**
     * Number of columns the text needs when a column holds rows characters.
     */
    int columnCount(int rows) {
        CharSequence text = getText();
        int columns = text.length() == 0 ? 0 : 1;
        int row = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n' || row == rows) {
                columns++;
                row = text.charAt(i) == '\n' ? 0 : 1;
            } else {
                row++;
            }
        }
        return columns;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (charHeight() * Math.max(1, getText().length()))
                : MeasureSpec.getSize(heightMeasureSpec);
        int rows = Math.max(1, (int) ((height - getPaddingTop() - getPaddingBottom()) / charHeight()));
        int width = (int) (columnWidth() * columnCount(rows)) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.setTextAlign(Paint.Align.CENTER);
        float charHeight = charHeight();
        float columnWidth = columnWidth();
        int rows = Math.max(1, (int) ((getHeight() - getPaddingTop() - getPaddingBottom()) / charHeight));
        float x = getWidth() - getPaddingRight() - columnWidth / 2;
        int row = 0;
        CharSequence text = getText();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n' || row == rows) {
                x -= columnWidth;
                row = 0;
                if (c == '\n') {
                    continue;
                }
            }
            float baseline = getPaddingTop() + row * charHeight - paint.getFontMetrics().ascent;
            canvas.drawText(String.valueOf(c), x, baseline, paint);
            row++;
        }
    }
}
