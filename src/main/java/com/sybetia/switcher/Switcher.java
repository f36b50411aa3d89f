package com.sybetia.switcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.sybetia.switcher.util.ViewUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * An on/off switch view: a tap flips it, the colour slides between the off and on colours, and
 * the listener hears every change.
 */
public abstract class Switcher extends View {

    private static final long ANIMATION_DURATION = 250L;

    protected int onColor = Color.parseColor("#48EA8B");
    protected int offColor = Color.parseColor("#FF4651");
    protected int iconColor = Color.WHITE;
    private boolean checked = true;
    /** 1 when on, 0 when off; between the two while animating. */
    protected float fraction = 1f;
    private ValueAnimator animator;
    private Function1<? super Boolean, Unit> listener;

    public Switcher(Context context) {
        this(context, null);
    }

    public Switcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> setChecked(!checked, true));
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked, boolean withAnimation) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        if (animator != null) {
            animator.cancel();
        }
        float target = checked ? 1f : 0f;
        if (withAnimation) {
            animator = ValueAnimator.ofFloat(fraction, target).setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(a -> {
                fraction = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            fraction = target;
            invalidate();
        }
        if (listener != null) {
            listener.invoke(checked);
        }
    }

    public void setOnCheckedChangeListener(Function1<? super Boolean, Unit> listener) {
        this.listener = listener;
    }

    /** The colour between off and on for the current fraction. */
    protected int currentColor() {
        int a = Math.round(ViewUtilsKt.lerp(Color.alpha(offColor), Color.alpha(onColor), fraction));
        int r = Math.round(ViewUtilsKt.lerp(Color.red(offColor), Color.red(onColor), fraction));
        int g = Math.round(ViewUtilsKt.lerp(Color.green(offColor), Color.green(onColor), fraction));
        int b = Math.round(ViewUtilsKt.lerp(Color.blue(offColor), Color.blue(onColor), fraction));
        return Color.argb(a, r, g, b);
    }
}
