package com.privetra.activity;

import android.os.Bundle;

public abstract class ExtraToolbarActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so ToolbarActivity and AnimActivity both see ANIM_TRANSLATE.
        getIntent().putExtra(ANIM_TYPE_EXTRA, ANIM_TRANSLATE);
        super.onCreate(savedInstanceState);
    }
}
