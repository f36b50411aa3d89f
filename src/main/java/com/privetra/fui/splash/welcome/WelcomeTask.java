/*
 * Drives the welcome screen's interactive intro from an AsyncTask whose background step yields
 * null by default, so the real work happens in onPreExecute on the main thread. That step puts a
 * shape touch listener on the task's root view and an animated gradient background on the welcome
 * root. When the shape is shown, a moon-phase icon becomes a rotating gravity tag after one
 * second. When it falls, the slogan hides, the root view is tagged, the gradient starts, and
 * physics or fireworks load. The gradient starts only after onPreExecute has stored the animation
 * and the fall has tagged the root view.
 */
package com.privetra.fui.splash.welcome;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import com.privetra.common.graphics.ScaledSizes;
import com.privetra.common.graphics.TimingHandler;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.ui.ToastUtils;
import com.privetra.common.widget.moon.MoonPhaseView;
import com.privetra.common.widget.shape.ShapeCallback;
import com.privetra.common.widget.shape.ShapeTouchListener;
import com.privetra.common.widget.shape.ShapeView;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.pay.GradientUtils;
import com.privetra.fui.utils.UiHelper;
import com.privetra.gravitytag.RotatingTagView;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class WelcomeTask extends AsyncTask<Activity, Void, Bitmap> {

    private final WelcomeActivity activity;
    private final View rootView;
    private AnimationDrawable animation;
    private RotatingTagView gravityTag;

    WelcomeTask(WelcomeActivity welcomeActivity) {
        activity = new WeakReference<>(welcomeActivity).get();
        // Looked up once in the constructor, so the layout must already be set. A missing view
        // leaves rootView null, which startGradientAnimation tolerates.
        rootView = activity.findViewById(R.id.broken_view_root);
    }

    void cancelTask() {
        // The gravity tag is detached only while the activity is still valid; cancel(true) then
        // interrupts the background step if it is running.
        if (gravityTag != null && ActivityUtils.isValid(activity)) {
            gravityTag.detach(activity);
        }
        this.cancel(true);
    }

    /**
     * tag receives gravityTag as it is when onPreExecute runs; the tag made later in bindTag goes
     * into the field, which is the one cancelTask uses.
     */
    private void setupFallingTag(final WelcomeActivity welcomeActivity, final RotatingTagView tag, final View anchor) {
        final ShapeView shape = ShapeView.create(welcomeActivity);
        shape.setTag(R.id.track_ignore_tag, true);

        final TimingHandler handler = new TimingHandler(welcomeActivity.getMainLooper());
        final ShapeCallback callback = new ShapeCallback() {
            @Override
            public void onFall(final View view) {
                // Posted at the front of the main-thread queue, so the fall is handled before
                // other pending messages.
                handler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        applyFallingTag(welcomeActivity, anchor, tag);
                    }
                });
            }

            private void applyFallingTag(WelcomeActivity activity, View view, RotatingTagView tag) {
                if (activity == null) {
                    return;
                }

                activity.logMessage("Falling");

                ToastUtils.cancel(activity);
                // Hides the slogan and stops its animation if the layout has one.
                final View slogan = activity.findViewById(R.id.slogan);
                if (slogan != null) {
                    slogan.clearAnimation();
                    slogan.setVisibility(View.INVISIBLE);
                }

                if (view != null) {
                    // The anchor here is this task's rootView, and startGradientAnimation returns
                    // early while its tag is null. So the tag must be set before the call below.
                    view.setTag(new Object());
                    view.setBackground(null);
                }

                WelcomeTask.this.startGradientAnimation();
                if (tag != null) {
                    tag.detach(activity);
                }

                // Fireworks load only when initPhysics reports false.
                if (!activity.initPhysics()) {
                    activity.loadFireworks();
                }
            }

            private void showShape(WelcomeActivity activity, ShapeView shape) {
                ShapeView.show(activity, shape);
            }

            @Override
            public void onShow(View view) {
                handler.postAtFrontOfQueue(() -> showShape(welcomeActivity, shape));

                // 延迟 1 秒后创建时钟图像并生成重力标签
                Observable.fromCallable(() -> createClock(welcomeActivity))
                        .subscribeOn(Schedulers.computation())
                        .delay(1L, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map((Function<MoonPhaseView, RotatingTagView>) moon -> {
                            // createGravityTag returns null when the activity is no longer valid
                            // or the capture fails; RxJava's map rejects null, so the chain then
                            // ends in reportError and bindTag and enableTags are skipped.
                            return createGravityTag(moon);
                        })
                        .map((Function<RotatingTagView, RotatingTagView>) tag -> {
                            return bindTag(tag);
                        })
                        .map((Function<RotatingTagView, Boolean>) tag -> {
                            return enableTags(welcomeActivity, tag);
                        })
                        .subscribe(Functions.emptyConsumer(), (Consumer<Throwable>) error -> reportError(error));
            }

            private MoonPhaseView createClock(WelcomeActivity welcomeActivity) {
                return WelcomeViews.createMoonView(welcomeActivity);
            }

            private RotatingTagView createGravityTag(MoonPhaseView moon) {
                return WelcomeViews.createGravityTag(WelcomeTask.this.activity, moon);
            }

            private RotatingTagView bindTag(RotatingTagView tag) {
                tag.setClickListener(v -> forwardClick(v));
                // Stored so cancelTask can detach it.
                WelcomeTask.this.gravityTag = tag;
                return tag;
            }

            private void forwardClick(View v) {
                WelcomeTask.this.activity.onClick(v);
            }

            private Boolean enableTags(WelcomeActivity welcomeActivity, RotatingTagView tag) {
                return welcomeActivity.enableGravityTags();
            }

            private void reportError(Throwable throwable) {
                UiHelper.reportError(throwable);
            }
        };
        shape.setCallback(callback);

        // The drag limit is a fifth of the shorter screen side: a 1080x1920 screen gives 216 px.
        final int size = Math.min(DisplayUtil.screenHeight, DisplayUtil.screenWidth);
        final ShapeTouchListener touchListener = new ShapeTouchListener.Builder(shape)
                .setThreshold(ScaledSizes.scaled5000First())
                .setMaxDistance(size / 5)
                .build();
        // With no root view, the shape is created but never receives touches.
        if (anchor != null) {
            anchor.setOnTouchListener(touchListener);
        }
    }

    @Override
    protected Bitmap doInBackground(Activity... activities) {
        return captureScreenshot(activities);
    }

    protected Bitmap captureScreenshot(Activity... activities) {
        // This default yields no bitmap, so onPostExecute hands null to onBitmapReady.
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        onBitmapReady(bitmap);
    }

    protected void onBitmapReady(Bitmap bitmap) {
    }

    @Override
    protected void onPreExecute() {
        if (activity == null) {
            return;
        }
        setupFallingTag(activity, gravityTag, rootView);

        // This local shadows the rootView field: the gradient goes on welcome_root_view, while the
        // touch listener and startGradientAnimation use the field's broken_view_root view.
        final View rootView = activity.findViewById(R.id.welcome_root_view);
        if (rootView == null) {
            return;
        }
        // animation stays null when welcome_root_view is missing, and the later start and stop
        // calls receive that null.
        animation = GradientUtils.setAnimatedBackground(FuiApplication.getInstance(), rootView);
    }

    private void startGradientAnimation() {
        if (rootView == null) {
            return;
        }
        // The tag is set only in applyFallingTag, so resuming before the shape falls does nothing.
        if (rootView.getTag() == null) {
            return;
        }

        GradientUtils.startAnimation(animation);
    }

    public void resumeGradientAnimation() {
        startGradientAnimation();
    }

    public void stopGradientAnimation() {
        GradientUtils.stopAnimation(animation);
    }

}
