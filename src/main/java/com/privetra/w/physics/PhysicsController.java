package com.privetra.w.physics;

/**
 * Runs a {@link PhysicsWorld} over a layout: the world starts as soon as the controller is made.
 */
public class PhysicsController {

    private final PhysicsWorld world;

    public PhysicsController(PhysicsLayout layout) {
        world = new PhysicsWorld(layout);
        world.start();
    }

    /** Stops every body where it is; the world keeps running. */
    public void halt() {
        world.halt();
    }

    public void pause() {
        world.pause();
    }

    public void start() {
        world.start();
    }

    public void stop() {
        world.stop();
    }

    /** Stops the world and removes the bodies' views. */
    public void clear() {
        world.clear();
    }
}
