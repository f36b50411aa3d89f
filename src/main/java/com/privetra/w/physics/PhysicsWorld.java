package com.privetra.w.physics;

import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * A small 2D world: each child of the layout is a circle body (its radius half the smaller side)
 * that falls under gravity, bounces off the layout's edges and pushes other bodies apart. The
 * world steps once per animation frame while started, and moves the views by their translation.
 */
public class PhysicsWorld {

    private static final float MAX_STEP = 1f / 30f;

    private final PhysicsLayout layout;
    private final Map<View, Body> bodies = new HashMap<>();
    private final Random random = new Random();
    private boolean running;
    private long lastFrame;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long now = System.nanoTime();
            float dt = lastFrame == 0 ? 1f / 60f : Math.min((now - lastFrame) / 1e9f, MAX_STEP);
            lastFrame = now;
            step(dt);
            layout.postOnAnimation(this);
        }
    };

    static class Body {
        float x, y, vx, vy, radius;
    }

    public PhysicsWorld(PhysicsLayout layout) {
        this.layout = layout;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        lastFrame = 0;
        layout.postOnAnimation(frame);
    }

    public void stop() {
        running = false;
        layout.removeCallbacks(frame);
    }

    public void pause() {
        stop();
    }

    public void resume() {
        start();
    }

    public boolean isRunning() {
        return running;
    }

    /** Throws every body upwards with a random sideways push. */
    public void shake() {
        sync();
        float ppm = PhysicsInitializer.pixelsPerMeter;
        for (Body body : bodies.values()) {
            body.vy -= (4 + random.nextFloat() * 4) * ppm;
            body.vx += (random.nextFloat() - 0.5f) * 6 * ppm;
        }
        start();
    }

    /** Stops every body where it is. */
    public void halt() {
        for (Body body : bodies.values()) {
            body.vx = 0;
            body.vy = 0;
        }
    }

    /** Removes every body and its view. */
    public void clear() {
        stop();
        bodies.clear();
        layout.removeAllViews();
    }

    /** Adds bodies for new children and drops those of removed ones. */
    private void sync() {
        bodies.keySet().retainAll(childSet());
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (bodies.containsKey(child) || child.getWidth() == 0) {
                continue;
            }
            Body body = new Body();
            body.radius = Math.min(child.getWidth(), child.getHeight()) / 2f;
            body.x = child.getLeft() + child.getTranslationX() + child.getWidth() / 2f;
            body.y = child.getTop() + child.getTranslationY() + child.getHeight() / 2f;
            bodies.put(child, body);
        }
    }

    private java.util.Set<View> childSet() {
        java.util.Set<View> set = new java.util.HashSet<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            set.add(layout.getChildAt(i));
        }
        return set;
    }

    /** Advances the world by dt seconds. */
    void step(float dt) {
        sync();
        float ppm = PhysicsInitializer.pixelsPerMeter;
        float width = layout.getWidth();
        float height = layout.getHeight();
        float keep = layout.restitution;
        float slide = 1 - layout.friction;
        for (Body b : bodies.values()) {
            b.vy += layout.gravity * ppm * dt;
            b.x += b.vx * dt;
            b.y += b.vy * dt;
            if (b.y + b.radius > height) {
                b.y = height - b.radius;
                b.vy = -b.vy * keep;
                b.vx *= slide;
            } else if (b.y - b.radius < 0) {
                b.y = b.radius;
                b.vy = -b.vy * keep;
            }
            if (b.x - b.radius < 0) {
                b.x = b.radius;
                b.vx = -b.vx * keep;
            } else if (b.x + b.radius > width) {
                b.x = width - b.radius;
                b.vx = -b.vx * keep;
            }
        }
        collide(keep);
        for (Map.Entry<View, Body> entry : bodies.entrySet()) {
            View view = entry.getKey();
            Body b = entry.getValue();
            view.setTranslationX(b.x - view.getWidth() / 2f - view.getLeft());
            view.setTranslationY(b.y - view.getHeight() / 2f - view.getTop());
        }
    }

    private void collide(float keep) {
        Body[] all = bodies.values().toArray(new Body[0]);
        for (int i = 0; i < all.length; i++) {
            for (int j = i + 1; j < all.length; j++) {
                Body a = all[i];
                Body b = all[j];
                float dx = b.x - a.x;
                float dy = b.y - a.y;
                float min = a.radius + b.radius;
                float dist2 = dx * dx + dy * dy;
                if (dist2 >= min * min || dist2 == 0) {
                    continue;
                }
                float dist = (float) Math.sqrt(dist2);
                float nx = dx / dist;
                float ny = dy / dist;
                // Push the pair apart evenly, then exchange the speed along the contact normal.
                float overlap = (min - dist) / 2f;
                a.x -= nx * overlap;
                a.y -= ny * overlap;
                b.x += nx * overlap;
                b.y += ny * overlap;
                float rel = (b.vx - a.vx) * nx + (b.vy - a.vy) * ny;
                if (rel < 0) {
                    float impulse = -(1 + keep) * rel / 2f;
                    a.vx -= impulse * nx;
                    a.vy -= impulse * ny;
                    b.vx += impulse * nx;
                    b.vy += impulse * ny;
                }
            }
        }
    }
}
