/*
 * Moves a particle down by 4 × arcHeight × inner² while its x jumps between startX minus and plus
 * phaseOffset × inner on alternate frames.
 */
package com.privetra.common.widget.effect.particle;

import com.privetra.common.util.DisplayUtil;

import java.util.Random;

public class SwayParticle extends Particle {
    int phaseOffset;
    boolean direction;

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

        radius = baseRadius + (maxRadius - baseRadius) * innerValue;
        float xOffset = arcWidth * innerValue;
        x = startX + (direction ? 1 : -1) * phaseOffset * innerValue;
        y = (float) (startY - this.quadCoeff * Math.pow(xOffset, 2));

        // Flipping on every update ties the side to the frame count: phaseOffset 100 at inner 0.5
        // puts consecutive frames 50 px left and right of startX, starting on the left.
        direction = !direction;
    }

    @Override
    public Particle createInstance() {
        SwayParticle particle = new SwayParticle();
        particle.phaseOffset = random.nextInt(1200);
        return particle;
    }

    Random random = new Random(System.currentTimeMillis());

    private final float baseRadius = DisplayUtil.dpToPx(2);
}
