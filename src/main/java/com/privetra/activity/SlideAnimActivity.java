package com.privetra.activity;

/**
 * A toolbar screen that slides in from the right, like ExtraToolbarActivity.
 */
public abstract class SlideAnimActivity extends ExtraToolbarActivity {
}
