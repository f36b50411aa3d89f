/*
 * Activity base that puts the translate animation type into its intent before base creation runs.
 */
package com.privetra.activity;

import android.os.Bundle;

public abstract class ExtraActivity extends AnimActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(ANIM_TYPE_EXTRA, ANIM_TRANSLATE);
        super.onCreate(savedInstanceState);
    }
}
