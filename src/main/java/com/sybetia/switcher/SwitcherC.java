package com.sybetia.switcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.sybetia.switcher.util.ViewUtilsKt;

/**
 * The round switcher: a coloured disc with a white ring when on that closes to a dot when off.
 */
public class SwitcherC extends Switcher {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SwitcherC(Context context) {
        super(context);
    }

    public SwitcherC(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = ViewUtilsKt.toPx(getContext(), 36f);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(currentColor());
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(iconColor);
        float iconRadius = radius * 0.45f;
        if (fraction > 0f) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius * 0.12f * fraction);
            canvas.drawCircle(cx, cy, iconRadius, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, iconRadius * 0.4f * (1 - fraction), paint);
    }
}
