/*
 * Moves a particle along a parabola from its start point. It rises by arcHeight halfway across
 * arcWidth and is back at start height at arcWidth. It ends 2.24 arcHeight below at 1.4 arcWidth,
 * fading over the last 30% of its window. Its radius moves from 2 dp to maxRadius at inner 1 and
 * beyond.
 */
package com.privetra.common.widget.effect.particle;

import com.privetra.common.util.DisplayUtil;

public class DriftParticle extends Particle {
    @Override
    public void update(float time) {
        float animatedValue = time / 1.4f;

        if (animatedValue < this.startTime || animatedValue > 1f - this.endTime) {
            alpha = 0f;
            return;
        }

        float currentProgress = (animatedValue - this.startTime) / (1f - this.startTime - this.endTime);
        float innerValue = 1.4f * currentProgress;
        alpha = 1f - (currentProgress >= 0.7f ? (currentProgress - 0.7f) / 0.3f : 0f);

        float xOffset = arcWidth * innerValue;
        x = startX + xOffset;
        y = (float) (startY - this.quadCoeff * Math.pow(xOffset, 2)) - xOffset * this.linearCoeff;

        radius = baseRadius + (maxRadius - baseRadius) * innerValue;
    }

    @Override
    public Particle createInstance() {
        return new DriftParticle();
    }

    private final float baseRadius = DisplayUtil.dpToPx(2);
}
