/*
 * Turns a captured bitmap into a grid of colored particles and drives them with a value animation
 * from 0 to 1.4 under an accelerating interpolator. The constructor samples the bitmap once and
 * builds each particle from a prototype whose subclass decides its motion. Arc, size, start point
 * and timing are randomized per particle. The owning view must call drawParticles while drawing,
 * which advances, paints and re-invalidates every frame.
 */
package com.privetra.common.widget.effect;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.privetra.common.graphics.ScaledSizes;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.widget.effect.particle.Particle;

import java.util.Random;

public class ParticleAnimator extends ValueAnimator {
    private final float endValue = 1.4f;
    private final Interpolator interpolator = new AccelerateInterpolator(0.6f);
    private final float spread = DisplayUtil.dpToPx(5);
    private final float spreadRange = DisplayUtil.dpToPx(20);
    private final float particleRadius = DisplayUtil.dpToPx(2);
    private final float minRadius = DisplayUtil.dpToPx(1);
    private int gridSize = 15;
    private int defaultGridSize = 2;

    private Particle[][] particles; // pixel grid sampled from the captured view

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Rect bounds;
    private View targetView;

    public ParticleAnimator(View targetView, Bitmap source, Rect viewBounds, Particle particle, int gridCount) {
        super();
        this.targetView = targetView;
        this.bounds = new Rect(viewBounds);
        initParticles(source, new Random(System.currentTimeMillis()), particle, gridCount);
        setDuration(ScaledSizes.scaled1200Second());
        setInterpolator(interpolator);
        setFloatValues(0, endValue);
    }

    public void initParticles(Bitmap source, Random random, Particle particle, int gridCount) {
        // A gridCount of 1 gives a 15 by 15 grid; any other value gives 2 by 2.
        int grid = gridCount == 1 ? gridSize : defaultGridSize;
        // Dividing by grid + 2 and sampling at (i + 1) * step keeps samples off the edges: a 170
        // px wide bitmap with grid 15 gives step 10 and x from 10 to 150. A bitmap narrower than
        // grid + 2 gives step 0, so every sample reads pixel 0.
        int xStep = source.getWidth() / (grid + 2);
        int yStep = source.getHeight() / (grid + 2);

        particles = new Particle[grid][grid];
        for (int i = 0; i < grid; i++) {
            for (int j = 0; j < grid; j++) {
                particles[i][j] = createParticle(source.getPixel((i + 1) * xStep, (j + 1) * yStep), random, particle);
            }
        }
    }

    public Particle createParticle(int color, Random random, Particle particle) {
        Particle p = particle.createInstance();
        p.color = color;
        p.radius = particleRadius;
        // About one particle in five gets a final radius between 2 and 5 dp; the rest get between
        // 1 and 2 dp.
        if (random.nextFloat() < 0.2f) {
            p.maxRadius = particleRadius + (spread - particleRadius) * random.nextFloat();
        } else {
            p.maxRadius = minRadius + (particleRadius - minRadius) * random.nextFloat();
        }

        /**
         * ╭-arcHeight    ←---arcWidth---→
         *  ╰---------•-------------------•
         */
        float r = random.nextFloat();
        p.arcHeight = (bounds.height() * (0.2f + random.nextFloat() * 0.18f));
        p.arcHeight = r < 0.2f ? p.arcHeight : (p.arcHeight + p.arcHeight * 0.2f * random.nextFloat());
        p.arcWidth = bounds.height() * (random.nextFloat() - 0.5f) * 1.8f;

        p.arcWidth = r < 0.2f ? p.arcWidth : (r < 0.8f ? p.arcWidth * 0.6f : p.arcWidth * 0.3f);

        // These make linearCoeff * x + quadCoeff * x² a parabola through 0 and arcWidth that peaks
        // at arcHeight: height 100 and width 50 give linearCoeff 8 and quadCoeff -0.16, and x = 25
        // gives 200 - 100 = 100.
        p.linearCoeff = 4 * p.arcHeight / p.arcWidth;
        p.quadCoeff = -p.linearCoeff / p.arcWidth;
        p.startX = bounds.centerX() + spreadRange * (random.nextFloat() - 0.5f);
        p.x = p.startX;
        p.startY = bounds.centerY() + spreadRange * (random.nextFloat() - 0.5f);
        p.y = p.startY;

        // Particles treat these as the fractions of the run during which they stay hidden before
        // appearing and after vanishing.
        p.startTime = random.nextFloat() * 0.14f;
        p.endTime = random.nextFloat() * 0.4f;
        p.alpha = 1f;
        return p;
    }

    public void drawParticles(Canvas canvas) {
        if (!isStarted()) {
            return;
        }
        for (Particle[] c : particles) {
            for (Particle p : c) {
                p.update((Float) this.getAnimatedValue());
                if (p.alpha <= 0.0f)
                    continue;
                paint.setColor(p.color);
                paint.setAlpha((int) (Color.alpha(p.color) * p.alpha));
                canvas.drawCircle(p.x, p.y, p.radius, paint);
            }
        }
        // Invalidating after each draw keeps frames coming for as long as the animator is started.
        targetView.invalidate();
    }

    @Override
    public void start() {
        super.start();
        targetView.invalidate(bounds);
    }
}
