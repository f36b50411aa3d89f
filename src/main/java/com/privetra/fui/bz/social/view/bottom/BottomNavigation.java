/*
 * A horizontal bottom bar that inflates its buttons from a layout and turns taps into int tags for
 * a BottomClickListener. Clicks on every id in buttonIds go through PermissionUtils.clicks and a
 * shared 500 ms throttle. They reach the listener only after setCallback has been called. Only the
 * home and me buttons keep a selected state, shown by scaling them up. Home is selected during
 * construction, and the frame button plays a shake animation each time the window becomes visible.
 */
package com.privetra.fui.bz.social.view.bottom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import io.reactivex.functions.Consumer;

import com.privetra.common.util.AnimationHelper;
import com.privetra.common.util.FrequencyLimiter;
import com.privetra.fui.R;
import com.privetra.fui.utils.PermissionUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BottomNavigation extends LinearLayout {
    /**
     * Length in milliseconds of the scale animations in selectButton.
     */
    private final int duration                  = 200;
    /**
     * Loaded once here and replayed on the frame button on every visible window change.
     */
    private final Animation shakeAnimation;
    private BottomClickListener listener;
    private int[] buttonIds;
    private PopupWindow popup;


    public BottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        shakeAnimation = AnimationHelper.loadScaledAnimation(getContext(), R.anim.shake);

        // Must be filled before init, because init calls selectButton, which walks this array.
        // Every id must exist in the inflated layout, since selectButton reads each found view
        // without a null check.
        buttonIds = new int[]{R.id.puzzle, R.id.frame, R.id.crop, R.id.home, R.id.notify,
                R.id.stamp, R.id.me, R.id.comment, R.id.poster,R.id.auspicious,R.id.video,R.id.days};
        init(context);

    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.social_bottom_navigation, this, true);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.TRANSPARENT);
        // Home starts selected and scaled to 1.1 before any callback is set.
        selectButton(R.id.home);
    }

    /**
     * A null callback is ignored and keeps any earlier listener. Each non-null call adds another
     * subscription over all buttons.
     */
    public void setCallback(BottomClickListener callback) {
        if (callback == null) {
            return;
        }
        listener = callback;

        // The context is cast to Activity, so this view must be inflated inside an Activity.
        // throttleFirst works on the one merged stream. For example, taps at 0, 300 and 600 ms on
        // any buttons deliver only the ones at 0 and 600.
        PermissionUtils.clicks((Activity) getContext(), buttonIds)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe((Consumer<View>) this::onButtonClick);
    }


    private void onButtonClick(View view) {
        dispatchClick(view);
    }

    private void dispatchClick(View view) {
        if (listener == null) {
            return;
        }
        // Each known button maps to its own bit value from 2 to 8192. Any other id sends 0.
        switch (view.getId()) {
            case R.id.frame:
                if (popup != null) {
                    popup.dismiss();
                }
                listener.onClick(16);
                break;
            case R.id.comment:
                listener.onClick(256);
                break;
            case R.id.crop:
                listener.onClick(32);
                break;
            case R.id.stamp:
                listener.onClick(64);
                break;
            case R.id.poster:
                listener.onClick(512);
                break;
            case R.id.puzzle:
                listener.onClick(128);
                break;
            case R.id.home:
                listener.onClick(2);
                break;
            case R.id.notify:
                listener.onClick(4);
                break;
            case R.id.me:
                listener.onClick(8);
                break;
            case R.id.auspicious:
                listener.onClick(1024);
                break;
            case R.id.video:
                listener.onClick(4096);
                break;
            case R.id.days:
                listener.onClick(8192);
                break;
            default:
                listener.onClick(0);
                break;
        }
        // The selection changes after the listener runs, and only for home and me. Taps on other
        // buttons leave the current highlight in place.
        selectButton(view.getId());
    }

    private void selectButton(int id) {
        // Only the home and me buttons keep a selected state
        if (isNotHomeOrMe(id)) {
            return;
        }

        View old = null, newSelected = null;

        // One pass finds both the currently selected button and the target. Tapping the selected
        // button again makes old and newSelected the same view. It is deselected and then
        // reselected, so it ends at scale 1.1.
        for (int item : buttonIds) {
            View button = findViewById(item);

            if (button.isSelected()) {
                old = button;
            }
            if (id == item){
                newSelected = button;
            }
        }

        if (old != null) {
            old.setSelected(false);
            // The previous selection shrinks back to its normal size. For example, going from home
            // to me scales home to 1 and me to 1.1.
            old.animate().scaleX(1).scaleY(1).setDuration(duration).start();
        }

        if (newSelected != null) {
            newSelected.setSelected(true);
            newSelected.animate().scaleX(1.1f).scaleY(1.1f).setDuration(duration).start();
        }

    }





    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FrequencyLimiter.tryConsume(FrequencyLimiter.LimitKey.FrameBubbleHint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageChanged(List<Long> status) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageChanged(MessageChangedEvent eventMessage) {
    }



    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only a change to VISIBLE starts the shake. INVISIBLE and GONE are ignored.
        if (visibility != VISIBLE) {
            return;
        }
        View frame = findViewById(R.id.frame);
        if (frame == null) {
            return;
        }
        frame.startAnimation(shakeAnimation);
    }


    private boolean isNotHomeOrMe(int id) {
        return !(id == R.id.home || id == R.id.me);
    }

}
