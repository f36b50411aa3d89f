/*
 * Moves a particle up by 4 × arcHeight × inner² while drifting right by offsetX × inner, so
 * arcWidth cancels out: arcHeight 50 and inner 0.5 give a 50 px rise.
 */
package com.privetra.common.widget.effect.particle;

import com.privetra.common.util.DisplayUtil;

import java.util.Random;

public class RiseParticle extends Particle {
    int offsetX;
    int speedJitter;

    @Override
    public void update(float time) {
        // Dividing by 1.4 maps the animator's range to 0 to 1; alpha stays 1 until 70% of the
        // particle's window and reaches 0 at its end, so 85% gives 0.5.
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
        x = startX + offsetX * innerValue;
        y = (float) (startY + this.quadCoeff * Math.pow(xOffset, 2));
    }

    @Override
    public Particle createInstance() {
        RiseParticle particle = new RiseParticle();
        // Offsets come from the prototype's own time-seeded Random, 0 to 1499 px.
        particle.offsetX = random.nextInt(1500);
        particle.speedJitter = random.nextInt(200);
        return particle;
    }

    Random random = new Random(System.currentTimeMillis());

    private final float baseRadius = DisplayUtil.dpToPx(2);
}
