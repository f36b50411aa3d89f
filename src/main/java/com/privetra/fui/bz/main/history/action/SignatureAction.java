/*
 * Records a signature's id and a copy of its position, so later moves of the signature don't
 * change the stored point.
 */
package com.privetra.fui.bz.main.history.action;

import android.graphics.Point;

import com.privetra.saving.SavingSignatureX;

public class SignatureAction implements Action {
    private final long id;
    private final Point position;

    public SignatureAction(SavingSignatureX signature) {
        this.id = signature.id;
        this.position = new Point(signature.getPosition());
    }

    public long getId() {
        return id;
    }

    public Point getPosition() {
        return position;
    }
}
