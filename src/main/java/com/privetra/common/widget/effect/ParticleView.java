/*
 * Full-size overlay view that plays a particle effect over another view of the same activity.
 * animateView shakes the target, then shrinks and fades it. It schedules a particle animator,
 * built from a snapshot of the target, to start once both finish. Live animators sit in a list
 * that onDraw walks, and each removes itself when it ends.
 */
package com.privetra.common.widget.effect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.privetra.common.graphics.ScaledSizes;
import com.privetra.common.image.ViewCapture;
import com.privetra.common.widget.effect.particle.Particle;
import com.privetra.fui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleView extends View {

    private List<ParticleAnimator> animators = new ArrayList<>();
    Random random = new Random();

    public ParticleView(Context context) {
        super(context);
    }

    public ParticleAnimator animateView(View view, Particle particle) {
        Rect viewBound = new Rect();
        view.getGlobalVisibleRect(viewBound);
        Rect decorViewBound = new Rect();
        ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(decorViewBound);
        // The global rect is shifted up by the window's visible top and the parent's top to land
        // in this overlay's coordinates; this needs an Activity context and a ViewGroup parent.
        int offset = decorViewBound.top;
        viewBound.offset(0, -((ViewGroup) getParent()).getTop() - offset);
        int jitterDuration = ScaledSizes.scaled200First();
        int alphaDuration = ScaledSizes.scaled200Second();
        int animateDuration = ScaledSizes.scaled1200First();

        ValueAnimator jitter = ValueAnimator.ofFloat(0f, 1f).setDuration(jitterDuration);
        // Each jitter frame moves the view randomly by up to 2.5% of its width and height either
        // way.
        jitter.addUpdateListener(valueAnimator -> jitterView(view, valueAnimator));
        jitter.start();
        view.animate().alpha(0f).scaleY(0).scaleX(0).setStartDelay(jitterDuration).setDuration(alphaDuration)
                .start();

        // Particles start only after the jitter and the shrink-fade both end; shape type 1 selects
        // the 15 by 15 grid.
        return createParticleAnimator(ViewCapture.capture(view), viewBound, jitterDuration + alphaDuration,
                animateDuration, particle, 1);
    }


    private void jitterView(View view, ValueAnimator valueAnimator) {
        view.setTranslationX((random.nextFloat() - 0.5f) * view.getWidth() * 0.05f);
        view.setTranslationY((random.nextFloat() - 0.5f) * view.getHeight() * 0.05f);
    }

    private ParticleAnimator createParticleAnimator(Bitmap source, Rect viewBounds, long delay, long duration,
                                                    Particle particle, int shapeType) {
        // No snapshot means no particles, and the caller gets null.
        if (source == null) return null;

        ParticleAnimator animator = new ParticleAnimator(this, source, viewBounds, particle, shapeType);

        // Removing the animator when it ends stops onDraw from drawing it again.
        animator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                animators.remove(animation);
            }
        });
        animator.setStartDelay(delay);
        // This duration replaces the one set in the animator's constructor.
        animator.setDuration(duration);
        animators.add(animator);
        animator.start();
        return animator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ParticleAnimator particleAnimator : animators) {
            particleAnimator.drawParticles(canvas);
        }
    }

    public static ParticleView attachToActivity(Activity activity) {
        ViewGroup group = activity.findViewById(android.R.id.content);
        ParticleView particleView = new ParticleView(activity);
        particleView.setTag(R.id.track_ignore_tag, true);
        group.addView(particleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return particleView;
    }
}
