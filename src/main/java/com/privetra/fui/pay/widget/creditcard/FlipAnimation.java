package com.privetra.fui.pay.widget.creditcard;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a container about its centre from one face to the other; the faces swap visibility each
 * time the turn passes edge-on (90, 270, ... degrees). By default the back comes to the front;
 * setFrontFirst turns the other way.
 */
class FlipAnimation extends Animation {
    private final View fromView;
    private final View toView;
    private final int centerX;
    private final int centerY;
    private final Camera camera = new Camera();
    private boolean forward = true;
    private int rotations = 1;
    /**
     * 1 turns about the x axis, anything else about the y axis.
     */
    private int direction = 2;
    private boolean swapped;

    FlipAnimation(View fromView, View toView, int centerX, int centerY) {
        this.fromView = fromView;
        this.toView = toView;
        this.centerX = centerX;
        this.centerY = centerY;
        setFillAfter(false);
    }

    void setFrontFirst() {
        forward = false;
    }

    /**
     * Half turns per flip; an odd count ends on the other face.
     */
    void setRotations(int rotations) {
        this.rotations = Math.max(1, rotations);
    }

    void setDirection(int direction) {
        this.direction = direction;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = 180f * rotations * interpolatedTime;
        boolean other = ((int) ((degrees + 90f) / 180f)) % 2 == 1;
        if (other != swapped) {
            swapped = other;
            fromView.setVisibility(forward == other ? View.GONE : View.VISIBLE);
            toView.setVisibility(forward == other ? View.VISIBLE : View.GONE);
        }
        // Past each half turn the face seen is mirrored; fold the angle back so it reads right.
        float shown = degrees % 180f;
        if (shown > 90f) {
            shown -= 180f;
        }
        if (!forward) {
            shown = -shown;
        }
        Matrix matrix = t.getMatrix();
        camera.save();
        if (direction == 1) {
            camera.rotateX(shown);
        } else {
            camera.rotateY(shown);
        }
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
