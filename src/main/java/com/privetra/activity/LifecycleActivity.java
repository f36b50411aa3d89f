package com.privetra.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.privetra.activity.callback.ActivityCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity that hands its lifecycle events and results on to the ActivityCallbacks added to it.
 * A callback may remove itself while it is being called.
 */
public class LifecycleActivity extends AppCompatActivity {

    private final List<ActivityCallback> lifecycleListeners = new ArrayList<>();

    public void addLifecycleListener(ActivityCallback callback) {
        if (callback != null && !lifecycleListeners.contains(callback)) {
            lifecycleListeners.add(callback);
        }
    }

    public void removeLifecycleListener(ActivityCallback callback) {
        lifecycleListeners.remove(callback);
    }

    public FragmentManager getHostFragmentManager() {
        return getSupportFragmentManager();
    }

    private List<ActivityCallback> listeners() {
        return new ArrayList<>(lifecycleListeners);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (ActivityCallback callback : listeners()) {
            callback.onCreated(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ActivityCallback callback : listeners()) {
            callback.onStarted(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ActivityCallback callback : listeners()) {
            callback.onResumed(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (ActivityCallback callback : listeners()) {
            callback.onPaused(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ActivityCallback callback : listeners()) {
            callback.onStopped(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (ActivityCallback callback : listeners()) {
            callback.onDestroyed(this);
        }
        lifecycleListeners.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ActivityCallback callback : listeners()) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
