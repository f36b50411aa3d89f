/*
 * Shows a course page with today's date label and three actions: joining a group through
 * SettingActivity, opening the payment screen, and playing the course video. The pay entry is
 * visible only when UiHelper.isOnlineAllowed returns true. The toolbar's home action closes the
 * screen, and its more action is hidden.
 */
package com.privetra.fui.bz.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.privetra.activity.ToolbarActivity;
import com.privetra.common.image.DateUtil;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.AppLauncher;
import com.privetra.fui.R;
import com.privetra.fui.databinding.DemoOptionsBinding;
import com.privetra.fui.pay.PayActivity;
import com.privetra.fui.utils.UiHelper;

public class CourseActivity extends ToolbarActivity {

    /**
     * Both launchers open this activity and differ only in the animation type passed as an extra.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CourseActivity.class)
                .putExtra(ANIM_TYPE_EXTRA, ANIM_DEFAULT));
    }

    public static void startAlternate(Activity activity) {
        activity.startActivity(new Intent(activity, CourseActivity.class)
                .putExtra(ANIM_TYPE_EXTRA, ANIM_TRANSLATE));
    }

    @Override
    protected boolean onHomeAction(View v) {
        // Home closes the screen and reports the action as handled.
        finish();
        return true;
    }

    @Override
    protected boolean onMoreAction(View v) {
        // False leaves the more action unhandled; isMoreHidden hides it anyway.
        return false;
    }

    @Override
    protected boolean isMoreHidden() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_item_course);
        DemoOptionsBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_course);
        binding.setLabel(getTodayLabel());
        binding.setGroupClickListener(this::openQqGroup);
        binding.setVipClickListener(this::openPay);
        binding.vipView.setVisibility(UiHelper.isOnlineAllowed() ? View.VISIBLE : View.GONE);
        binding.setVideoClickListener(this::openCourseVideo);
    }

    private void openQqGroup(View v) {
        SettingActivity.openQqGroup(this);
    }

    private void openPay(View v) {
        PayActivity.start(this);
    }

    // Opens the course video in an installed video app, otherwise via the web page.
    private void openCourseVideo(View v) {
        if (AppLauncher.isAnyShortVideoAppInstalled(this)) {
            AppLauncher.openVideoAppProfile(this);
        } else {
            ActivityUtils.openUrl(this, "https://v.qq.com/x/page/m0892f6d39v.html");
        }
    }

    public String getTodayLabel() {
        // The label is recomputed from DateUtil on each call, so it reflects the date when
        // onCreate runs.
        return DateUtil.formatTodayLong();
    }

}
