/*
 * Fragment-like FrameLayout that inflates its own layout, binds its views and follows the hosting
 * activity's lifecycle through a registered listener. Construction requires a LifecycleActivity
 * context; the activity's created, result and destroyed events are forwarded to overridable hooks,
 * and destruction unbinds the views. Other hooks (load, resume, refresh, selection, back handling,
 * status and user changes) are left for subclasses or their owner to call. While attached, it
 * keeps its visibility stored in a view tag after each layout pass.
 */
package com.privetra.fui.bz.social.main.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.privetra.account.entity.UserEntity;
import com.privetra.activity.LifecycleActivity;
import com.privetra.activity.callback.ActivityCallback;
import com.privetra.activity.callback.EmptyActivityCallback;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.entity.status.Status;

/**
 * Fragment-like base view bound to a {@link LifecycleActivity}.
 */

public abstract class BaseView extends FrameLayout {
    protected final String tag = BaseView.class.getSimpleName();

    private Bundle arguments;
    private Unbinder unbinder;

    private BaseListView baseModel;

    /**
     * This listener forwards activity events to this view's hooks; it is registered once, in init.
     */
    private final ActivityCallback activityCallbacks = new ActivityCallbacks();

    /**
     * One listener instance is kept so that the same object can be removed on detach.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener syncTagListener = this::syncTag;

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BaseView(Context context) {
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Runs from the constructor, so getLayoutRes is called before subclass fields are initialized
     * and must not depend on them.
     */
    private void init(Context context) {
        if (!(context instanceof LifecycleActivity)) {
            throw new RuntimeException("Must AppCompatActivity context.");
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(getLayoutRes(), this, true);

        // Records the starting visibility under the tag_base_fragment key; syncTag refreshes it
        // after layouts.
        setTag(R.id.tag_base_fragment, getVisibility());

        // The layout is expected to contain a BaseListView with id base_model; any other view type
        // under that id causes a ClassCastException, and a missing one leaves null.
        baseModel = (BaseListView) findViewById(R.id.base_model);
        // Binding happens after inflation so that the annotated fields can find the inflated
        // children.
        unbinder = ButterKnife.bind(this);
        LifecycleActivity baseActivity = (LifecycleActivity) getActivity();
        baseActivity.addLifecycleListener(activityCallbacks);
    }

    protected abstract int getLayoutRes();

    /**
     * Runs after every global layout pass while attached and writes the current visibility to the
     * tag_base_fragment tag.
     */
    private void syncTag() {
        Integer currentVisibility = getVisibility();
        if (getTag() != currentVisibility) {
            setTag(R.id.tag_base_fragment, currentVisibility);
        }
    }

    public View getBaseModel() {
        return baseModel;
    }

    /*
     * Lifecycle callbacks.
     */

    /**
     * Activity was created!
     */
    public void onActivityCreated(LifecycleActivity context) {
    }

    /**
     * Called from the activity's destroyed event; the unbinder is released there, so bound views
     * shouldn't be used afterwards.
     */
    public void unbindViews(LifecycleActivity context) {
        unbinder.unbind();
    }

    public Bundle getArguments() {
        return arguments;
    }

    public BaseView setArguments(Bundle arguments) {
        this.arguments = arguments;
        return this;
    }

    /**
     * init already guarantees a LifecycleActivity; the cast to AppCompatActivity relies on that
     * activity being one.
     */
    public AppCompatActivity getActivity() {
        return (AppCompatActivity) getContext();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with removal on detach, so a detached view leaves no listener on
        // the tree observer.
        getViewTreeObserver().addOnGlobalLayoutListener(syncTagListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(syncTagListener);
        super.onDetachedFromWindow();
    }

    public abstract void onLoad();

    public void onResume() {

    }

    public void onRefresh() {

    }

    public boolean shouldInterceptBack() {
        return false;
    }

    public void onSelectedChanged(boolean selected) {

    }

    public void onStatusUpdated(Status entity) {
    }

    public void onUserChanged(UserEntity user, long userId) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Empty implementations.
    }

    /**
     * Extends the empty callback so that only the three events below are overridden; each one just
     * delegates to the outer view.
     */
    private class ActivityCallbacks extends EmptyActivityCallback {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            BaseView.this.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onCreated(LifecycleActivity context) {
            BaseView.this.onActivityCreated(context);
        }

        @Override
        public void onDestroyed(LifecycleActivity context) {
            BaseView.this.unbindViews(context);
        }
    }
}
