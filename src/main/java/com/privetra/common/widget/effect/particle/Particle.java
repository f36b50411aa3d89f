package com.privetra.common.widget.effect.particle;

/**
 * One dot of the explode effect. ParticleAnimator sets the fields when it creates the particle,
 * then calls update on every frame with the animated value (0 to 1.4); the subclass moves the dot
 * and sets its alpha and radius.
 */
public abstract class Particle {
    public int color;
    public float radius;
    public float maxRadius;
    public float arcHeight;
    public float arcWidth;
    public float linearCoeff;
    public float quadCoeff;
    public float startX;
    public float startY;
    public float x;
    public float y;
    public float startTime;
    public float endTime;
    public float alpha;

    public abstract void update(float time);

    /**
     * A new particle of the same kind, with its fields unset.
     */
    public abstract Particle createInstance();
}
