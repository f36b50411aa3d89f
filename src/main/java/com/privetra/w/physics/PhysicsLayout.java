package com.privetra.w.physics;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose children fall under gravity and bounce off its edges and each other once a
 * {@link PhysicsWorld} runs it. It holds the material settings of the world.
 */
public class PhysicsLayout extends FrameLayout {

    /** Metres per second squared, downwards. */
    float gravity = 9.8f;
    /** Share of the sliding speed lost on each contact, 0..1. */
    float friction = 0.3f;
    /** Share of the speed kept in a bounce, 0..1. */
    float restitution = 0.5f;

    public PhysicsLayout(Context context) {
        super(context);
    }

    public PhysicsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhysicsLayout setGravity(float gravity) {
        this.gravity = gravity;
        return this;
    }

    public PhysicsLayout withGravity(float gravity) {
        return setGravity(gravity);
    }

    public PhysicsLayout setFriction(float friction) {
        this.friction = friction;
        return this;
    }

    public PhysicsLayout withFriction(float friction) {
        return setFriction(friction);
    }

    public PhysicsLayout setRestitution(float restitution) {
        this.restitution = restitution;
        return this;
    }
}
