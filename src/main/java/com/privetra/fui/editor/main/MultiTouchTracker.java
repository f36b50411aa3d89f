/*
 * Tracks how many fingers a touch gesture has reached, using raw MotionEvents. isActive becomes
 * true when a second finger lands after the first, and only ACTION_UP or ACTION_CANCEL sets it
 * back to false.
 */
package com.privetra.fui.editor.main;

import android.view.MotionEvent;

public class MultiTouchTracker {

    private boolean twoFingerActive = false;
    private boolean secondaryFlag = false;
    private int gestureStage;

    private final int stageNone = -1;
    private final int stageOne = 1;

    private final int stageTwo = 2;
    private final int stageThree = 3;
    private final int stageFour = 4;

    boolean isActive() {
        return twoFingerActive;
    }

    void onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index bits, so the pointer-down events of any finger match the
        // case below.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                gestureStage = stageOne;
                break;
            }
            // Stages advance one step at a time. A three-finger down counts only after stage two,
            // and a four-finger down only after stage three; any other count leaves the stage
            // unchanged.
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (event.getPointerCount() == 2) {
                    if (gestureStage == stageOne) {
                        gestureStage = stageTwo;
                        twoFingerActive = true;
                        secondaryFlag = false;
                    }
                } else if (event.getPointerCount() == 3) {
                    if (gestureStage == stageTwo) {
                        gestureStage = stageThree;
                    }
                } else if (event.getPointerCount() == 4) {
                    if (gestureStage == stageThree) {
                        gestureStage = stageFour;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                twoFingerActive = false;
                gestureStage = stageNone;
                break;
            }
        }
    }
}
