/*
 * Minimal screen that shows a fixed title and the test layout. Home closes it but reports the
 * action as unhandled, and the more action is ignored.
 */
package com.privetra.fui.splash.welcome;

import android.os.Bundle;
import android.view.View;

import com.privetra.activity.DefaultAnimCompatActivity;
import com.privetra.fui.R;

public class TestActivity extends DefaultAnimCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("测试");
        setContentView(R.layout.activity_test);
    }

    @Override
    protected boolean onHomeAction(View actionView) {
        // The activity finishes, yet false is returned, so the base class treats the home action
        // as not handled.
        finish();
        return false;
    }

    @Override
    protected boolean onMoreAction(View actionView) {
        return false;
    }
}
