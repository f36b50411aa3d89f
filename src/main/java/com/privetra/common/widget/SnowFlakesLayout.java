/*
 * Spawns falling flake images in repeating rounds. startSnowing picks a random round length and
 * starts a CountDownTimer that adds one animated flake on each 500 ms tick while the layout is
 * attached. When a round ends, the layout posts itself as a Runnable to begin the next round after
 * a random pause. Each flake slides down, rotates and optionally fades within one AnimationSet;
 * when it ends, its last translation is recorded, handed to the callback, and the flake is removed
 * on a later message. bindToPhysics redirects both finished and in-flight flakes into a
 * PhysicsLayout as plain ImageViews. Detaching or stop() drops pending rounds, silences the timer
 * and clears the flakes.
 */
package com.privetra.common.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privetra.common.graphics.ScaledSizes;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.widget2.AnimationEndListener;
import com.privetra.fui.R;
import com.privetra.fui.splash.welcome.WelcomeImageView;
import com.privetra.fui.utils.UiHelper;
import com.privetra.w.physics.PhysicsLayout;

import java.util.Random;

public class SnowFlakesLayout extends RelativeLayout implements Runnable
{
    /**
     * Waits and round lengths are whole steps: random.nextInt(30) * 500 gives 0 to 14500 ms, and
     * 500 ms is also the tick interval.
     */
    private final int delayUnits     = 30;
    private final int delayStepMs    = 500;
    /**
     * These are only initial values, because startSnowing overwrites the flake duration, round
     * length and size range before every round.
     */
    private int       flakeDuration  = 5000;
    private int       totalDuration  = 150000;
    /**
     * Upper bound for random sizes, and also the fixed distance each flake starts above the top
     * edge.
     */
    private int       flakeSize      = 40;
    private int       minFlakeSize   = 1;
    private int       flakeImageRes;
    /**
     * Cached display size from updateScreenSize; flake placement and fall distance use it, not
     * this layout's own size.
     */
    private float     screenHeight;
    private float     screenWidth;
    private FlakeCallback      callback;
    private boolean            canAlpha        = true;
    private boolean            needOutOfScreen = true;
    private FlakeTimer         timer;
    private boolean            randomSize      = false;
    private Random             random          = UiHelper.random;
    /**
     * One listener is reused across rounds, and its enabled flag decides whether a finished round
     * schedules the next one and whether restart() does anything.
     */
    private FlakeTimer.TickListener tickListener = new FlakeTimer.TickListener()
    {
        private boolean enabled;

        @Override
        public FlakeTimer.TickListener setEnabled(boolean enabled)
        {
            this.enabled = enabled;
            return this;
        }

        @Override
        public void onTimerTick(long millisUntilFinished)
        {
            // Ticks arriving after detach add no flakes.
            if(isAttachedToWindow()){
                addFlake();
            }
        }

        @Override
        public void onTimerFinished()
        {
            cancelTimer();
            if (enabled && isAttachedToWindow()) {
                // The pause before the next round is 0 to 14500 ms; for example, nextInt returning
                // 4 waits 2000 ms.
                postDelayed(SnowFlakesLayout.this, random.nextInt(delayUnits) * delayStepMs);//wait for next round
            }
        }

        @Override
        public boolean isEnabled()
        {
            return enabled;
        }
    };

    public void setCallback(
        FlakeCallback callback)
    {
        this.callback = callback;
    }

    public void setCanAlpha(boolean canAlpha)
    {
        this.canAlpha = canAlpha;
    }

    /**
     * When true, the fall runs flakeSize past the screen height so flakes leave the screen; when
     * false, it ends at the screen height.
     */
    public void setNeedOutOfScreen(boolean needOutOfScreen)
    {
        this.needOutOfScreen = needOutOfScreen;
    }

    public SnowFlakesLayout setTotalDuration(int timeToFinish)
    {
        this.totalDuration = timeToFinish;
        return this;
    }

    public SnowFlakesLayout setFlakeDuration(int flakeDuration)
    {
        this.flakeDuration = flakeDuration;
        return this;
    }

    /**
     * Turns on random sizes, so each flake gets nextInt(size) + minSize pixels; size 40 and
     * minSize 5 give 5 to 44.
     */
    public SnowFlakesLayout setFlakeSizeRange(int size, int minSize)
    {
        this.randomSize = true;
        this.flakeSize = size;
        this.minFlakeSize = minSize;
        return this;
    }

    /**
     * The screen size is read once here and refreshed only when updateScreenSize is called again.
     */
    public SnowFlakesLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        updateScreenSize();
    }

    @SuppressWarnings("deprecation")
    public void updateScreenSize()
    {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    private void addFlake()
    {
        final WelcomeImageView flake = new WelcomeImageView(getContext());
        flake.setClickable(false);
        // Each flake picks one of two drawables at random.
        flakeImageRes = random.nextBoolean() ? R.drawable.snow_flakes_pic : R.drawable.snow_flake;

        flake.setImageResource(flakeImageRes);
        int size = flakeSize;
        if (randomSize) {
            size = random.nextInt(size) + minFlakeSize;
        }
        flake.createLayoutParams(size, size);
        // randomX runs from 1 to screenWidth, so the left margin runs from -size to screenWidth -
        // size - 1. With a width of 1080 and a size of 40 that is -40 to 1039, so a flake can
        // start partly off the left edge.
        int randomX = random.nextInt((int) screenWidth) + 1;
        flake.offsetX = (int) (screenWidth - size - randomX);
        // Starts above the top by flakeSize even when a random size is smaller.
        flake.offsetY = -flakeSize;
        flake.layoutParams.setMargins(flake.offsetX, flake.offsetY, 0, 0);
        addView(flake, flake.layoutParams);

        // Built without a shared interpolator; setDuration below applies the same length to every
        // child animation.
        final AnimationSet animationSet = new AnimationSet(false);
        final float toYDelta = needOutOfScreen ? screenHeight + flakeSize : screenHeight;
        // Absolute pixels: x stays at 1 while y runs from -flakeSize to toYDelta, added on top of
        // the margins.
        final TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 1.0f,
                Animation.ABSOLUTE, 1.0f,
                Animation.ABSOLUTE, -flakeSize,
                Animation.ABSOLUTE, toYDelta);
        animationSet.addAnimation(translateAnimation);
        // Turns about the top-left corner to a random angle from -90 to 89 degrees, starting up to
        // 59 ms late.
        RotateAnimation rotateAnimation = new RotateAnimation(0, random.nextInt(180) - 90);
        rotateAnimation.setStartOffset(random.nextInt(60));
        animationSet.addAnimation(rotateAnimation);
        if (canAlpha) {
            final AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.3f);
            animationSet.addAnimation(alphaAnimation);
        }
        flake.setAnimation(animationSet);
        animationSet.setDuration(flakeDuration);
        animationSet.startNow();
        animationSet.setAnimationListener(new AnimationEndListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                //if it have tag, which means we have already know it need to remove. at the end call getTransformation() will make dead loop
                if (flake.getTag() != null) {
                    return;
                }
                // The tag is set before setEndPosition samples the animation, so a nested end
                // callback sees it and returns.
                flake.setTag("at the end call getTransformation() will make dead loop");
                // The position must be read before removeFlake clears the animation that
                // getViewOffset samples.
                setEndPosition(flake);
                if (callback != null) {
                    callback.onFinishASnow(flake);
                }
                removeFlake(flake);
            }
        });
    }

    /**
     * 返回一个包含x和y坐标的数组 x in 0,y in 1
     * if the view do not exist, it will return -1, -1
     */
    public static int[] getViewOffset(View view)
    {
        // Samples the running animation at the current animation time and reads the x and y
        // translation from entries 2 and 5 of the 3x3 matrix, cut to int.
        if (view != null && view.getAnimation() != null) {
            final Transformation transformation = new Transformation();
            view.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
            final Matrix transformationMatrix = transformation.getMatrix();
            float[] floatArray = new float[9];
            //Given an array of 9 floats defining a 3x3 matrix
            transformationMatrix.getValues(floatArray);
            // 得到TranslateX
            float transformationX = floatArray[2];
            // 得到TranslateY
            float transformationY = floatArray[5];
            return new int[]{(int) transformationX, (int) transformationY};
        }
        return new int[]{-1, -1};
    }

    private void setEndPosition(WelcomeImageView flake)
    {
        // Records only while both values still equal Integer.MIN_VALUE, so a position already set,
        // for example by initExistingFlakes, is kept.
        if (flake.lastX != Integer.MIN_VALUE || flake.lastY != Integer.MIN_VALUE) {
            return;
        }
        int[] offset = getViewOffset(flake);
        flake.lastX = offset[0];
        flake.lastY = offset[1];
    }

    @Override
    public void run()
    {
        startSnowing();
    }

    public void startTimer(boolean enable)
    {
        // Each call makes a new timer for totalDuration ms that ticks every 500 ms, so a 3000 ms
        // round adds roughly six flakes; enable is stored on the shared listener.
        timer = new FlakeTimer(totalDuration, delayStepMs);
        timer.setListener(tickListener.setEnabled(enable));
        timer.start();
    }

    public void stop()
    {
        release();
    }

    public void restart()
    {
        // Restarts only if the last startTimer call enabled chaining; stop() leaves that flag as
        // it was.
        if (tickListener != null && tickListener.isEnabled()) {
            startSnowing();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        release();
    }

    private void release()
    {
        // Pending rounds are dropped first, then the timer loses its listener so any late tick or
        // finish just cancels it, and finally clearFlakes cancels it and removes the children.
        removeCallbacks(this);
        if (timer != null) {
            timer.setListener(null);
        }
        clearFlakes();
    }

    public void cancelTimer()
    {
        timer.cancel();
    }

    public void clearFlakes()
    {
        if (timer != null) {
            timer.cancel();
        }
        // Removal is deferred through post, so the children stay in place while this loop walks
        // their indices.
        for (int i = 0; i < getChildCount(); i++) {
            removeFlake(getChildAt(i));
        }
    }

    public void removeFlake(final View flake)
    {
        if (flake == null) {
            return;
        }
        if (flake.getAnimation() != null) {
            // Clearing an animation that has started fires its end callback, so the listener is
            // dropped first to keep early-cleared flakes from reaching the flake callback.
            flake.getAnimation().setAnimationListener(null);
        }
        flake.clearAnimation();
        // Removal runs on a later message, so calls made from animation callbacks or from loops
        // over the children do not change the child list underneath them.
        post(() -> detachFlake(flake));
    }

    private void detachFlake(final View flake)
    {
        removeView(flake);
    }

    public void startSnowing()
    {
        // Each round picks a length of 0 to 14500 ms, a scaled flake duration, and sizes from
        // dpToPx(5) up to dpToPx(5) + dpToPx(20) - 1 pixels; with nextInt returning 10, the round
        // lasts 5000 ms.
        setTotalDuration(random.nextInt(delayUnits) * delayStepMs)
                .setFlakeDuration(ScaledSizes.scaled10000())
                .setFlakeSizeRange(DisplayUtil.dpToPx(20), DisplayUtil.dpToPx(5))
                .startTimer(true);
    }

    /**
     * Passes ticks and the finish on to the listener; once the listener is null, the next tick or
     * finish cancels the countdown instead.
     */
    private static class FlakeTimer extends CountDownTimer
    {
        private TickListener listener;

        public void setListener(TickListener listener)
        {
            this.listener = listener;
        }

        /**
         * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
         *                          until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public FlakeTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            if (listener != null) {
                listener.onTimerTick(millisUntilFinished);
            } else {
                cancel();
            }
        }

        @Override
        public void onFinish()
        {
            if (listener != null) {
                listener.onTimerFinished();
            } else {
                cancel();
            }
        }

        private interface TickListener
        {
            TickListener setEnabled(boolean enabled);

            void onTimerTick(long millisUntilFinished);

            void onTimerFinished();

            boolean isEnabled();
        }
    }

    public interface FlakeCallback
    {
        void onFinishASnow(WelcomeImageView flake);
    }

    /**
     * Moves existing flakes over at once; from then on, flakes stop at the screen bottom without
     * fading, and each one is moved over when its animation ends.
     */
    public static void bindToPhysics(
            final PhysicsLayout physicsLayout,
            final SnowFlakesLayout snowFlakesLayout)
    {
        initExistingFlakes(physicsLayout, snowFlakesLayout);
        snowFlakesLayout.setCanAlpha(false);
        snowFlakesLayout.setNeedOutOfScreen(false);
        snowFlakesLayout.setCallback(flake -> onFlakeFinished(physicsLayout, snowFlakesLayout, flake));
    }

    private static void onFlakeFinished(final PhysicsLayout physicsLayout, final SnowFlakesLayout snowFlakesLayout, final WelcomeImageView flake)
    {
        addFlakeToPhysics(physicsLayout, snowFlakesLayout, flake);
    }

    private static void initExistingFlakes(final PhysicsLayout physicsLayout, final SnowFlakesLayout snowFlakesLayout)
    {
        int childCount = snowFlakesLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Every child is cast to WelcomeImageView, so only flakes added by addFlake may be
            // children of this layout.
            final WelcomeImageView child = (WelcomeImageView) snowFlakesLayout.getChildAt(i);
            // Overwrites lastX and lastY with the current mid-fall translation, or -1 when the
            // child has no animation.
            final int[] offset = getViewOffset(child);
            child.lastX = offset[0];
            child.lastY = offset[1];
            addFlakeToPhysics(physicsLayout, snowFlakesLayout, child);
        }
    }

    private static void addFlakeToPhysics(final PhysicsLayout physicsLayout, final SnowFlakesLayout snowFlakesLayout, final WelcomeImageView flake)
    {
        // Only a new ImageView carrying the flake's image and size goes into the physics layout;
        // the flake itself is removed.
        final ImageView child = new ImageView(flake.getContext());
        child.setImageResource(flake.imageResId);
        final FrameLayout.LayoutParams childLP = new FrameLayout.LayoutParams(flake.layoutParams.width, flake.layoutParams.height);
        // The position is the start margin plus the recorded translation, so offsetX 300 with
        // lastX 1 gives a left margin of 301. A left margin outside 0 to DisplayUtil.screenWidth
        // discards the flake.
        childLP.leftMargin = flake.offsetX + flake.lastX;
        if (childLP.leftMargin < 0 || childLP.leftMargin > DisplayUtil.screenWidth) {
            snowFlakesLayout.removeFlake(flake);
            return;
        }
        childLP.topMargin = flake.offsetY + flake.lastY;
        child.setTag(R.id.physic_layout_circle_tag, true);
        physicsLayout.addView(child, childLP);
        snowFlakesLayout.removeFlake(flake);
        //We add zooming animation for old circles
        if (physicsLayout.getChildCount() > 20) {
            final View view = physicsLayout.getChildAt(0);
            view.animate().setDuration(ScaledSizes.scaled300Sixth()).alpha(0).scaleY(0).scaleX(0).start();
            snowFlakesLayout.postDelayed(() -> removeFromPhysics(physicsLayout, view), ScaledSizes.scaled300Sixth());
        }
    }

    private static void removeFromPhysics(final PhysicsLayout physicsLayout, final View view)
    {
        physicsLayout.removeView(view);
    }
}
