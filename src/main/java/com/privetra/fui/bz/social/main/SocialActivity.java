/*
 * Hosts a social screen with two stacked panes, a status feed and a profile, switched from a
 * bottom navigation bar whose other tags launch picking, cropping, puzzle, video, day list and
 * comment screens. onCreate sets up the panes, the navigation callback, an event bus subscription,
 * a coupon load and a reply menu panel. onDestroy undoes the bus, reselect receiver and
 * user-change registrations. A blur view behind the navigation bar is pointed at whichever pane is
 * shown, both after a switch and when a BaseModeEvent arrives. Results from the launched screens
 * are routed by request code into the next crop, poster, publish or welcome step, and a lazily
 * created ReselectReceiver restarts the crop request when it fires.
 */
package com.privetra.fui.bz.social.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;

import com.privetra.account.AccountManager;
import com.privetra.account.entity.UserEntity;
import com.privetra.activity.ExtraActivity;
import com.privetra.blur.blurview.blur.QQBlurView;
import com.privetra.common.tool.ViewFades;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.FrequencyLimiter;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.days.list.DayListActivity;
import com.privetra.feature.config.FeatureConfig;
import com.privetra.fui.R;
import com.privetra.fui.crop.CropBuilder;
import com.privetra.fui.bz.fc.FakeCommentActivity;
import com.privetra.fui.poster.PosterActivity;
import com.privetra.fui.bz.puzzle.PuzzlePickActivity;
import com.privetra.fui.bz.social.main.base.BaseView;
import com.privetra.fui.bz.social.main.profile.ProfileFragment;
import com.privetra.fui.bz.social.main.status.StatusFragment;
import com.privetra.fui.bz.social.model.BaseModeEvent;
import com.privetra.fui.bz.social.model.StatusCopy;
import com.privetra.fui.bz.social.view.bottom.BottomNavTag;
import com.privetra.fui.bz.social.view.bottom.BottomNavigation;
import com.privetra.fui.bz.social.view.reply.ReplyVisibilityListener;
import com.privetra.fui.bz.user.events.UserChangeReceiver;
import com.privetra.fui.splash.welcome.WelcomeActivity;
import com.privetra.fui.splash.welcome.WelcomeFlow;
import com.privetra.fui.splash.welcome.ReselectReceiver;
import com.privetra.fui.net.coupon.CouponManager;
import com.privetra.fui.net.dialog.DialogUtil;
import com.privetra.fui.pay.PayActivity;
import com.privetra.fui.utils.PermissionUtils;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.fui.utils.prefs.ShowCaseGuide;
import com.privetra.rxpermission.PermissionHelper;
import com.privetra.track.analytics.EventTracker;
import com.privetra.video.VideoPickActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * User changes are passed on to both panes, reply view visibility drives the reply menu animation,
 * and a reselect signal restarts the crop request.
 */
public class SocialActivity extends ExtraActivity
        implements UserChangeReceiver.UserChangeListener, ReplyVisibilityListener
        , ReselectReceiver.ReselectListener {

    @BindView(R.id.social_bottom_navigation)
    BottomNavigation bottomNavigation;

    @BindView(R.id.blur)
    QQBlurView bottomNavigationBlur;

    @BindView(R.id.sb_navigation_text)
    View bottomNavigationTexts;

    @BindView(R.id.status_fragment)
    StatusFragment statusFragment;

    @BindView(R.id.profile_fragment)
    ProfileFragment profileFragment;

    @BindView(R.id.shadow_line)
    View shadowLine;

    /**
     * Set up in onCreate by RayMenuActions; onBackPressed asks it to close an open menu before the
     * activity handles back itself.
     */
    private final RayMenuView replyPanel = new RayMenuView();

    /**
     * Null until registerReselectReceiver first runs, then reused; it is unregistered on a non-OK
     * welcome result and again in onDestroy.
     */
    private volatile ReselectReceiver welcomeController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_main);
        // Paired with removeListener and unregisterReceiver in onDestroy.
        UserChangeReceiver.getInstance().addListener(this);
        setupPanes();
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        final SocialActivity activity = this;
        // Every navigation tap goes through handleNavigation.
        bottomNavigation.setCallback((tag) -> activity.handleNavigation(tag));
        // Starts with the blur on the status pane, because setupPanes keeps the profile pane
        // hidden at first.
        postAimBlur(statusFragment);
        EventBus.getDefault().register(this);
        // The labels stay in the layout only when the limiter grants a use for this key; otherwise
        // GONE removes them from layout entirely.
        bottomNavigationTexts.setVisibility(FrequencyLimiter.tryConsume(FrequencyLimiter.LimitKey.SocialNavigationText) ? View.VISIBLE : View.GONE);
        // The emitted integer is interpreted by onCouponResult; onDestroy calls
        // CouponManager.cancel.
        CouponManager.getInstance().loadCoupons(this, 3, null).subscribe((integer) -> activity.onCouponResult(integer));
        RayMenuActions.setupRayMenu(this, replyPanel, true);
        // Only developer accounts get the long-click on the reply menu, which clears the order
        // directory.
        if (AccountManager.getInstance().isDeveloper()) {
            replyPanel.getRayMenuView().setOnLongClickListener((view) -> activity.onBottomLongClick(view));
        }
        ShowCaseGuide.getInstance().showSocialGuide(this);
    }

    /**
     * Maps a bottom navigation tag to an action. Most launch tags first check
     * AppPreferences.isFeatureBlocked and return early when it reports blocked, which also skips
     * the tracking event at the end. Tags 2 and 8 toggle the panes instead of launching anything.
     * A tag matching no branch is only tracked.
     */
    private void handleNavigation(int tag) {
        if (16 == tag) {
            if (AppPreferences.isFeatureBlocked(this, new int[]{131})) {
                return;
            }
            final SocialActivity activity = this;
            // bindLifecycle ties the permission stream to this activity; the granted value goes to
            // requestCrop and errors go to PermissionHelper.handleError.
            PermissionHelper.requestStorageRead(this)
                    .compose(PermissionUtils.bindLifecycle(this)).subscribe((granted) -> activity.requestCrop(granted),
                            (e) -> onPermissionError(e));
        } else if (8192 == tag) {
            final SocialActivity activity = this;
            PermissionHelper.requestStorage(this).compose(PermissionUtils.bindLifecycle(this))
                    .subscribe((granted) -> activity.openDayList(granted),
                            (e) -> logPermissionError(e));
        } else if (128 == tag) {
            if (AppPreferences.isFeatureBlocked(this, new int[]{131})) {
                return;
            }
            PuzzlePickActivity.start(this);
        } else if (512 == tag) {
            if (AppPreferences.isFeatureBlocked(this, new int[]{131})) {
                return;
            }
            WelcomeFlow.startCropPickType16(this);
        } else if (32 == tag) {
            if (AppPreferences.isFeatureBlocked(this, new int[]{131})) {
                return;
            }
            WelcomeFlow.startCropPickType12(this);
        } else if (4096 == tag) {
            if (AppPreferences.isFeatureBlocked(this, new int[]{131})) {
                return;
            }
            VideoPickActivity.start(this);
        } else if (8 == tag) {
            if (AppPreferences.isFeatureBlocked(this, new int[]{151})) {
                return;
            }
            // Example: tapping tag 8 while the status pane shows fades status out and profile in,
            // then re-aims the blur; tapping it again while profile is visible only reloads it
            // through onLoad.
            if (profileFragment.getVisibility() != View.VISIBLE) {
                switchFragments(statusFragment, profileFragment);
                postAimBlur(profileFragment);
            } else {
                profileFragment.onLoad();
            }
        } else if (256 == tag) {
            if (AppPreferences.isFeatureBlocked(this, new int[]{131})) {
                return;
            }
            FakeCommentActivity.start(this);
        } else if (64 == tag) {
            if (AppPreferences.isFeatureBlocked(this, new int[]{131})) {
                return;
            }
            WelcomeFlow.startCropPickType13(this);
        } else if (2 == tag) {
            if (statusFragment.getVisibility() != View.VISIBLE) {
                switchFragments(profileFragment, statusFragment);
                postAimBlur(statusFragment);
            } else {
                statusFragment.onLoad();
            }
        }
        // The event value is the name of the BottomNavTag constant whose value equals tag, found
        // by PersistUtil.findConstantName.
        EventTracker.onEvent(this, "social_navigation", PersistUtil.findConstantName(tag, BottomNavTag.class));
    }

    private void requestCrop(Boolean success) {
        WelcomeFlow.requestCropWithPermission(this);
    }

    private static void onPermissionError(Throwable e) {
        PermissionHelper.handleError(e);
    }

    private void openDayList(Boolean result) {
        DayListActivity.start(this);
    }

    private static void logPermissionError(Throwable e) {
        UiHelper.reportError(e);
    }

    /**
     * 100 shows a toast and opens the pay screen, but only when payments are enabled. 200 shows
     * one of two save messages depending on login state. Any other value is ignored.
     */
    private void onCouponResult(Integer type) {
        if (type == 100) {
            if (!FeatureConfig.isPayEnabled()) {
                return;
            }
            ToastUtils.show(this, R.string.sys_coupon_copy_use);
            PayActivity.start(this);
        } else if (type == 200) {
            if (AccountManager.getInstance().isLoggedIn()) {
                ToastUtils.show(this, R.string.sys_coupon_copy_save);
            } else {
                ToastUtils.show(this, R.string.sys_coupon_copy_save_f);
            }
        }
    }

    /**
     * Returns false, so the long click is not consumed.
     */
    private boolean onBottomLongClick(View view) {
        DialogUtil.clearOrderDir(this, 1000L);
        ToastUtils.showText("Finish");
        return false;
    }

    /**
     * Only queues aimBlur with postTask, so the re-aim runs after the current call returns.
     */
    private void postAimBlur(BaseView baseFrame) {
        final SocialActivity activity = this;
        postTask(() -> activity.aimBlur(baseFrame));
    }

    /**
     * Points the blur at the pane's base model, then raises the blur, navigation bar, labels and
     * shadow line in that order, so each ends above the one before and all sit above the panes.
     */
    private void aimBlur(BaseView baseFrame) {
        applyBlur(baseFrame.getBaseModel());
        bottomNavigationBlur.bringToFront();
        bottomNavigation.bringToFront();
        bottomNavigationTexts.bringToFront();
        shadowLine.bringToFront();
    }

    /**
     * Gives the status pane the current user, can_click true and type 20, and gives the profile
     * pane needLogin and the user. The profile pane starts GONE while it is set up. After 200 ms
     * hideProfile switches it to INVISIBLE, so it takes part in layout while still hidden.
     */
    private void setupPanes() {
        final Bundle nextBundle = new Bundle();
        nextBundle.putBoolean("can_click", true);
        nextBundle.putSerializable("user", AccountManager.getInstance().getUser());
        nextBundle.putInt("type", 20);
        statusFragment.setArguments(nextBundle);

        final Bundle profileBundle = new Bundle();
        profileBundle.putBoolean("needLogin", true);
        profileBundle.putSerializable("user", AccountManager.getInstance().getUser());
        profileFragment.setArguments(profileBundle);
        profileFragment.setVisibility(View.GONE);
        profileFragment.setUpProfile();

        final SocialActivity activity = this;
        postDelayed(() -> activity.hideProfile(), 200);
    }

    private void hideProfile() {
        profileFragment.setVisibility(View.INVISIBLE);
    }

    /**
     * A null target, for example a BaseModeEvent with no base model, leaves the current blur as it
     * is. Otherwise the blur is stopped and reset before it is reconfigured, then prepared and
     * started again.
     */
    private void applyBlur(View targetView) {
        if (targetView == null) {
            return;
        }
        bottomNavigationBlur.stopBlur();
        bottomNavigationBlur.resetBlur();
        bottomNavigationBlur.setBlurView(bottomNavigationBlur);
        bottomNavigationBlur.setTargetView(targetView);
        bottomNavigationBlur.setBlurRadius(8);
        bottomNavigationBlur.setBlurScale(4f);
        bottomNavigationBlur.setEraseColor(Color.WHITE);
        bottomNavigationBlur.prepareBlur();
        bottomNavigationBlur.startBlur();
    }

    /**
     * Synchronized. The two fades run independently, and each subscriber calls onSelectedChanged
     * on its own view once that fade emits, as long as the activity lifecycle is still active.
     */
    private synchronized void switchFragments(BaseView hideView, BaseView showView) {
        ViewFades.fadeOut(hideView).compose(PermissionUtils.bindLifecycle(this)).subscribe((done) -> setFragmentActive(hideView, done));
        ViewFades.fadeIn(showView).compose(PermissionUtils.bindLifecycle(this)).subscribe((done) -> setFragmentInactive(showView, done));
    }

    private static void setFragmentActive(BaseView view, Boolean done) {
        view.onSelectedChanged(true);
    }

    private static void setFragmentInactive(BaseView view, Boolean done) {
        view.onSelectedChanged(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on each resume.
        statusFragment.setReplyViewVisibilityChangeListener(this);
    }

    /**
     * Runs on the main thread, since applyBlur touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseModeChanged(final BaseModeEvent modeEvent) {
        applyBlur(modeEvent.baseModel);
    }

    /**
     * A null copy is ignored; otherwise both panes receive it so each can show the new status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublished(final StatusCopy statusCopy) {
        if (statusCopy == null) {
            return;
        }
        statusFragment.onPublished(statusCopy);
        profileFragment.onPublished(statusCopy);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (data == null) {
            return;
        }
        if (resultCode == 404) {
            WelcomeActivity.showCropError(this, data);
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200:
                    onWelcomeResult(resultCode);
                    break;
                case 5110:
                    CropBuilder.startCropMax(this, data.getData(), requestCode);
                    break;
                case 5200:
                    WelcomeFlow.startMainActivityForResult(this, data);
                    break;
                case 6160:
                    PosterActivity.startWithCrop(this, data.getData(), requestCode);
                    break;
                case 6161:
                    PosterActivity.startWithImage(this, data.getStringExtra("crop_image_saving_path_key"));
                    break;
                case 5300:
                    WelcomeFlow.onMultiCropFinished(this, data);
                    break;
                case 5000:
                    if (data.getData() == null) {
                        return;
                    }
                    // Defaults to -1 when the extra is absent. In that case super handles the
                    // result unless getPickMode also returns -1.
                    final int mode = data.getIntExtra("pick_mode_key", -1);
                    if (mode == CropBuilder.getPickMode()) {
                        PublishActivity.start(this, data.getData().toString());
                    } else {
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
                case 5100:
                    final SocialActivity activity = this;
                    // Once the picked images are handled, continueWelcome registers the reselect
                    // receiver.
                    WelcomeFlow.handlePickedImages(this, data, () -> activity.continueWelcome());
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    private void continueWelcome() {
        registerReselectReceiver();
    }

    /**
     * True shrinks the reply menu to 5% and fades it to transparent over 200 ms; false restores
     * full size and opacity.
     */
    @Override
    public void onVisibilityChanged(boolean registered) {
        final float scale = registered ? 0.05f : 1f;
        final float alpha = registered ? 0f : 1f;
        replyPanel.getRayMenuView().animate().setDuration(200L).alpha(alpha)
                .scaleX(scale).scaleY(scale).start();
    }

    @Override
    public void onBackPressed() {
        // Checked in order: status pane, profile pane, then reply menu. Short-circuiting stops at
        // the first one that consumes back.
        if (statusFragment.shouldInterceptBack() || profileFragment.shouldInterceptBack() || replyPanel.closeMenu()) {
            return;
        }
        handleBackPressed();
    }

    /**
     * A non-OK result unregisters the reselect receiver, if it exists, instead of broadcasting.
     */
    private void onWelcomeResult(int resultCode) {
        if (resultCode == RESULT_OK) {
            ReselectReceiver.sendReselectBroadcast();
        } else if (welcomeController != null) {
            welcomeController.unregister();
        }
    }

    private void registerReselectReceiver() {
        // Created once and reused. register is called on every registerReselectReceiver.
        if (welcomeController == null) {
            welcomeController = new ReselectReceiver(this);
        }
        welcomeController.register();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending coupon load begun in onCreate.
        CouponManager.getInstance().cancel();
        EventBus.getDefault().unregister(this);
        // Null when registerReselectReceiver never ran.
        if (welcomeController != null) {
            welcomeController.unregister();
        }
        UserChangeReceiver.getInstance().removeListener(this);
        UserChangeReceiver.getInstance().unregisterReceiver();
    }

    @Override
    public void onUserChanged(final UserEntity userEntity, final long changedFields) {
        // Changes that arrive once ActivityUtils.isAlive reports the activity gone are dropped.
        if (!ActivityUtils.isAlive(this)) {
            return;
        }
        statusFragment.onUserChanged(userEntity, changedFields);
        profileFragment.onUserChanged(userEntity, changedFields);
    }

    @Override
    public void onReselect() {
        // Fired through the receiver registered in registerReselectReceiver.
        WelcomeFlow.requestCropWithPermission(this);
    }

    @Override
    public void onKeyboardChanged(boolean visible, int heightPixels) {
        super.onKeyboardChanged(visible, heightPixels);
        // The status pane shifts its bottom margin by the keyboard height.
        statusFragment.updateBottomMargin(visible, heightPixels);
    }
}
