package com.privetra.activity;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privetra.common.graphics.TimingHandler;
import com.privetra.localoger.ViewNode;
import com.privetra.localoger.ViewTracker;
import com.privetra.track.Logger;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Root of the app's activities: a main-thread handler for posted tasks that die with the
 * activity, ButterKnife binding of the content view (the *_ViewBinding classes), and the touch
 * trace of the local log.
 */
public class BaseActivity extends LifecycleActivity {

    private final TimingHandler uiHandler = new TimingHandler(Looper.getMainLooper());
    private Unbinder unbinder;

    public TimingHandler getUiHandler() {
        return uiHandler;
    }

    public void postTask(Runnable task) {
        uiHandler.post(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        uiHandler.postDelayed(task, delayMillis);
    }

    public void removeTask(Runnable task) {
        uiHandler.removeCallbacks(task);
    }

    public void logMessage(String message) {
        Logger.log(getClass().getSimpleName(), message);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bindViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        bindViews();
    }

    private void bindViews() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        unbinder = ButterKnife.bind(this, getWindow().getDecorView());
    }

    /**
     * Records the view a tap lands on in the local trace log.
     */
    protected void onTrackTrigger(View view) {
        ViewTracker.trackAsync(false, ViewTracker.describeView(view));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && ViewTracker.getAppContext() != null) {
            ViewNode node = ViewTracker.findTouchedView(
                    new ViewNode(getWindow().getDecorView(), getClass().getSimpleName()), ev, 0);
            if (node != null && node.view != null) {
                onTrackTrigger(node.view);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        uiHandler.removeCallbacksAndMessages(null);
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }
}
