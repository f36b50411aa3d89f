/*
 * Runs the home screen: it shows the feature buttons, types a random slogan and adds optional
 * snow, physics and fireworks effects. onCreate starts a WelcomeTask, binds the WelcomePresenter
 * when on Wi-Fi and queues the entry transition. When the slogan finishes typing, it fades out and
 * the logo animation starts. A button click first requests permissions, then handleClick opens the
 * matching pick or screen. onActivityResult routes the returned request codes through the crop,
 * poster and frames flows. The lazily inflated effect views are resumed, paused, stopped and torn
 * down by the lifecycle callbacks, and onReselect repeats the frames click.
 */
package com.privetra.fui.splash.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import butterknife.BindView;

import com.privetra.activity.DefaultAnimActivity;
import com.privetra.common.graphics.ScaledSizes;
import com.privetra.common.image.ClickThrottle;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.AnimationHelper;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.FrequencyLimiter;
import com.privetra.common.util.NetworkUtil;
import com.privetra.common.util.ViewUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.common.widget.AutoTypeTextView;
import com.privetra.common.widget.SnowFlakesLayout;
import com.privetra.common.widget.transition.TransitionManager;
import com.privetra.sensor.BroadcastHelper;
import com.privetra.sensor.TiltListener;
import com.privetra.account.a.QqAccount;
import com.privetra.account.login.LoginChecker;
import com.privetra.days.list.DayListActivity;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.auspicious.AuspiciousActivity;
import com.privetra.fui.crop.CropBuilder;
import com.privetra.fui.bz.fc.FakeCommentActivity;
import com.privetra.fui.poster.PosterActivity;
import com.privetra.fui.bz.puzzle.PuzzlePickActivity;
import com.privetra.fui.bz.setting.SettingActivity;
import com.privetra.fui.bz.social.main.RayMenuActions;
import com.privetra.fui.bz.social.main.RayMenuView;
import com.privetra.fui.bz.welcome.message.NoticePanel;
import com.privetra.fui.net.dialog.DialogHelper;
import com.privetra.fui.pay.PayActivity;
import com.privetra.fui.utils.PermissionUtils;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.gravitytag.TiltTracker;
import com.privetra.rxpermission.PermissionHelper;
import com.privetra.track.ButtonType;
import com.privetra.track.analytics.EventTracker;
import com.privetra.w.physics.PhysicsLayout;
import com.privetra.w.physics.PhysicsWorld;

public class WelcomeActivity extends DefaultAnimActivity
        implements View.OnClickListener, TiltListener, WelcomeListener, ReselectReceiver.ReselectListener {
    /**
     * The key only has to be present; its value is never read.
     */
    private static String SPLASH_EXTRA_KEY = "from_splash";
    /**
     * A hot subject returned by observeReady: subscribers see only values emitted after they
     * subscribe. hideSplash emits false.
     */
    private final PublishSubject<Boolean> startSubject = PublishSubject.create();
    private final Animation sloganAnim;
    private final Animation settingIconAnim;
    private WelcomePresenter splashHelper;
    private final DialogHelper netManager = DialogHelper.getInstance();
    private WelcomeTask loadTask;
    private final BroadcastHelper broadcastHelper = new BroadcastHelper(this);
    private boolean fromSplash;
    /**
     * Created once by startAuxTask and reused; it stays null until the first pick result needs it.
     */
    private volatile ReselectReceiver auxTask;
    /**
     * Stays null until maybeShowSnow inflates the snow stub; later snow calls then return at once.
     */
    private volatile SnowFlakesLayout snowLayout;
    /**
     * Stays null unless initPhysics inflates the physics layout, so every lifecycle use checks it
     * first.
     */
    private PhysicsWorld physicsWorld;
    private final RayMenuView socialHelper = new RayMenuView();
    @BindView(R.id.notice)
    NoticePanel mNoticePanel;
    /**
     * Set by enableGravityTags, so that onResume restarts the tilt tracker that onPause always
     * stops.
     */
    private boolean gravityTagShown;

    /**
     * The activity has no usable context of its own during construction, so the animations are
     * loaded with the application instance.
     */
    public WelcomeActivity() {
        sloganAnim = AnimationHelper.loadScaledAnimation(FuiApplication.getInstance(), R.anim.slogan_breath);
        settingIconAnim = AnimationHelper.loadScaledAnimation(FuiApplication.getInstance(), R.anim.setting_icon);
        splashHelper = new WelcomePresenter();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the extra's presence counts, not its value; startFromSplash is the path here that sets it.
        fromSplash = getIntent().hasExtra(SPLASH_EXTRA_KEY);
        setContentView(R.layout.activity_welcome);
        ViewUtil.setClickListeners(this, this, R.id.frames, R.id.stamp, R.id.crop, R.id.mosaic, R.id.poster, R.id
                .comment, R.id.wel_setting, R.id.wel_vip, R.id.poster, R.id.auspicious, R.id.days);
        // Runs on the shared thread pool so that the task does not queue behind other serial
        // AsyncTasks. onResume and onPause later reach it to control its gradient animation.
        loadTask = new WelcomeTask(this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if (NetworkUtil.isWifiConnected(this)) {
            // The presenter is bound only on Wi-Fi; one second later hideSplash emits false on the
            // ready subject.
            splashHelper.bind(this);
            postDelayed(this::hideSplash, 1000);
        }
        setupNotice();
        layoutLogo();
        showWelcomeText();
        updateButtons();
        if (!UiHelper.isOnlineAllowed()) {
            findViewById(R.id.wel_vip).setVisibility(View.GONE);
        }
        // nextInt(6) yields 0 to 5, and only 0 and 1 pass, so snow is scheduled on about one
        // launch in three.
        if (UiHelper.random.nextInt(6) < 2) {
            postDelayed(this::triggerSnow, 2000);
        }
        postTask(this::playWelcomeTransition);
        RayMenuActions.setupRayMenu(this, socialHelper, false);
    }

    private void hideSplash() {
        startSubject.onNext(false);
    }

    private void triggerSnow() {
        maybeShowSnow(-2);
    }

    private void playWelcomeTransition() {
        TransitionManager.showTransition(this, "welcome_transition", R.id.welcome_root_view, 1);
    }

    private void updateButtons() {
        View settingBtn = findViewById(R.id.wel_setting);
        View vipBtn = findViewById(R.id.wel_vip);
        settingBtn.setVisibility(fromSplash ? View.VISIBLE : View.GONE);
        vipBtn.setVisibility(fromSplash ? View.VISIBLE : View.GONE);
    }

    private void showWelcomeText() {
        // The text is shown only when the limiter grants a use of this key; otherwise it stays as
        // the layout sets it.
        if (!FrequencyLimiter.tryConsume(FrequencyLimiter.LimitKey.WelcomeBtnText)) {
            return;
        }
        findViewById(R.id.welcome_text_parent_2).setVisibility(View.VISIBLE);
    }

    private void layoutLogo() {
        // Logo placement is adjusted only in portrait; landscape keeps the layout values.
        if (!ViewUtil.isPortrait(this)) return;
        try {
            // Scale follows the screen's height-to-width ratio: 1080x2070 gives 1.0, and 1080x2340
            // gives about 2.167 / 1.917 ≈ 1.13.
            float scaleIndex = ((float) DisplayUtil.screenHeight / DisplayUtil.screenWidth) / 1.9166666F;
            View logo = findViewById(R.id.logo);
            // 缩放与 动画缩放叠加
            logo.animate().scaleX(scaleIndex).scaleY(scaleIndex).start();

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logo.getLayoutParams();
            // Outside the splash path the margin is a fraction of the height: 2340 × 2.8 / 13 ≈
            // 504, then × 1.13 ≈ 570. From the splash, the logo is centred in the space left after
            // the status bar, logo size and offset.
            int topMargin = fromSplash == false ?
                    (int) ((float) DisplayUtil.screenHeight * 2.8f / 13 * scaleIndex) :
                    (DisplayUtil.screenHeight - DisplayUtil.getStatusBarHeight(this) -
                            DisplayUtil.getDimen(R.dimen.logo_size) -
                            DisplayUtil.getDimen(R.dimen.splash_logo_offset)) / 2;
            params.topMargin = topMargin;

            View iconsWrapper = findViewById(R.id.icons_wrapper);
            params = (RelativeLayout.LayoutParams) iconsWrapper.getLayoutParams();
            // The same 2340 x 1080 screen gives 2340 × 3 / 13 = 540, then × 1.13 ≈ 610.
            params.bottomMargin = (int) ((float)DisplayUtil.screenHeight *
                    3.0f / 13 * scaleIndex);
        } catch (Exception ignore) {
        }
    }

    private AutoTypeTextView showSlogan(WelcomeActivity activity) {
        // Returns null once the activity is no longer alive, and setupNotice then skips the logo
        // callback.
        if (!ActivityUtils.isAlive(activity)) return null;
        AutoTypeTextView slogan = (AutoTypeTextView) activity.findViewById(R.id.slogan);
        slogan.typeText(randomSlogan());
        return slogan;
    }

    public static String randomSlogan() {
        Resources resources = FuiApplication.getInstance().getResources();
        String[] sloganArray = resources.getStringArray(R.array.slogan);
        // Picks uniformly from the array; an empty array would make nextInt(0) throw
        // IllegalArgumentException.
        return sloganArray[UiHelper.random.nextInt(sloganArray.length)];
    }

    /**
     * Returns the fade duration so that the logo animation can start as the fade ends; returns 0
     * for a null slogan.
     */
    private int fadeOutSlogan(AutoTypeTextView slogan) {
        if (slogan != null) {
            int base = ScaledSizes.getFadeDuration();
            slogan.animate().alpha(0).setDuration(base).start();
            return base;
        }
        return 0;
    }

    void loadFireworks() {
        // Locks the screen to portrait before the web content loads.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ViewStub stub = findViewById(R.id.view_stub_welcome_fireworks);
        // After the first inflate the stub leaves the hierarchy, so a second call finds null and
        // returns; the fireworks are inflated only once.
        if (stub == null) return;
        stub.inflate();
        WebView webView = (WebView) findViewById(R.id.web_firework);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/fireworks/index.html");
        // Exposes FireworkBridge to the page's JavaScript under the name fireTrace.
        webView.addJavascriptInterface(new FireworkBridge(), "fireTrace");
    }


    @Override
    public void onTilt(int sensorType, float[] values) {
        if (!ActivityUtils.isAlive(this)) return;
        // The first sensor value is truncated to an int and used as the temperature.
        int temperature = (int) values[0];
        // This runs before the new value is saved, so the snow test compares against the previous
        // reading.
        maybeShowSnow(temperature);
        AppPreferences.setLastTemperature(this, temperature);
    }

    boolean initPhysics() {
        // Returns false only when there is no snow layout. An already-inflated physics stub still
        // returns true.
        if (snowLayout == null) return false;
        // 初始化物理引擎.
        snowLayout.setOnClickListener(this);
        ViewStub stub = (ViewStub) findViewById(R.id.view_stub_physic);
        if (stub == null) return true;
        stub.inflate();
        PhysicsLayout physicsLayout = (PhysicsLayout) findViewById(R.id.physic_layout);
        physicsLayout.setGravity(20f)
                .setFriction(0.9f)
                .setRestitution(0.1f);
        physicsWorld = new PhysicsWorld(physicsLayout);
        physicsWorld.start();
        // Couples the snow flakes to the physics layout just created.
        SnowFlakesLayout.bindToPhysics(physicsLayout, snowLayout);
        return true;
    }

    private void clearLogoAnimation() {
        findViewById(R.id.logo).clearAnimation();
    }

    private void setupNotice() {
        if (!fromSplash) {
            mNoticePanel.fetchNotices();
        }
        AutoTypeTextView sloganView = showSlogan(this);
        if (sloganView == null) return;
        // When the slogan finishes typing, it fades and the logo animation follows after the fade
        // duration.
        sloganView.setCallback(() -> startLogoAnimation(sloganView));
    }

    private void startLogoAnimation(AutoTypeTextView slogan) {
        int duration = fadeOutSlogan(slogan);
        postDelayed(this::playLogoAnimation, duration);
    }

    private void playLogoAnimation() {
        findViewById(R.id.logo).startAnimation(sloganAnim);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here is paired with the unregister in onPause.
        broadcastHelper.register();
        loadTask.resumeGradientAnimation();
        if (physicsWorld != null) {
            physicsWorld.resume();
        }
        if (snowLayout != null) {
            snowLayout.restart();
        }
        if (gravityTagShown) {
            // The tracker restarts only after enableGravityTags has run.
            TiltTracker.getInstance(getApplicationContext()).start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        broadcastHelper.unregister();
        clearLogoAnimation();
        loadTask.stopGradientAnimation();
        if (physicsWorld != null) {
            physicsWorld.pause();
        }
        if (snowLayout != null) {
            snowLayout.stop();
        }
        // Stopped on every pause, whether or not it was started.
        TiltTracker.getInstance(getApplicationContext()).stop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Does nothing until initPhysics has created the world.
        if (physicsWorld == null) return;
        physicsWorld.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (physicsWorld == null) return;
        physicsWorld.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only present if a pick result has started the reselect flow.
        if (auxTask != null) {
            auxTask.unregister();
        }
        destroyFireworks();
        splashHelper.unbind();
        TiltTracker.getInstance(getApplicationContext()).release();
        // Cancelled last, after the effects and trackers are released.
        loadTask.cancelTask();
        UiHelper.clearColorScheme();
    }

    private void destroyFireworks() {
        // Returns when the fireworks stub was never inflated.
        WebView webView = (WebView) findViewById(R.id.web_firework);
        if (webView == null) return;
        ViewGroup parent = (ViewGroup) webView.getParent();
        // The WebView is detached from its parent before it is stopped, cleared and destroyed, so
        // destroy runs on a view outside the hierarchy.
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.stopLoading();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.clearView();
        webView.removeAllViews();
        webView.destroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The QQ login result is consumed first; any code it claims goes no further.
        if (QqAccount.getInstance().onActivityResult(requestCode, resultCode, intent)) return;
        // Code 5100 is handled for any result code, as long as data came back.
        if (requestCode == 5100) {
            if (intent == null) return;
            WelcomeFlow.handlePickedImages(this, intent, this::restartAuxTask);
            return;
        }
        // Code 200 reports the outcome of the batch step to handleAuxResult.
        if (requestCode == 200) {
            handleAuxResult(resultCode);
            return;
        }
        // Every other code goes to the dialog helper first. The branches below then act only on
        // RESULT_OK with data.
        netManager.onActivityResult(this, requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && intent != null) {
            // 5200 carries the cropped single picture on to the editor.
            if (requestCode == 5200) {
                WelcomeFlow.startMainActivityForResult(this, intent);
            } else if (requestCode == 5110) {
                CropBuilder.startCropMax(this, intent.getData(), requestCode);
            } else if (requestCode == 5300) {
                WelcomeFlow.onMultiCropFinished(this, intent);
            } else if (requestCode == 6160) {
                // 6160 sends the picked image to the poster crop under the same code.
                PosterActivity.startWithCrop(this, intent.getData(), requestCode);
            } else if (requestCode == 6161) {
                // 6161 opens the poster with the file path returned by the crop.
                PosterActivity.startWithImage(this, intent
                        .getStringExtra("crop_image_saving_path_key"));
            } else if (requestCode == 6100) {
                // Poster pick: crop for the poster (6161), then the poster screen.
                PosterActivity.startWithCrop(this, intent.getData(), requestCode);
            } else if (requestCode == 6101) {
                // Crop pick: free crop in the saving mode of 5110 (5300), then the gallery.
                CropBuilder.startCropMax(this, intent.getData(), 5110);
            } else if (requestCode == 6110) {
                // Frames pick: one picture to the crop (5200), then the editor; several to the
                // batch editor, and the next batch once it returns RESULT_OK.
                WelcomeFlow.handlePickedImages(this, intent, this::restartAuxTask);
            }
        } else if (resultCode == 404) {
            // Result code 404 is a failed crop, shown as a toast; intent may be null here.
            showCropError(this, intent);
        }
    }

    private void restartAuxTask() {
        startAuxTask();
    }


    public static void showCropError(final Context context, final Intent intent) {
        Throwable error = CropBuilder.getError(intent);
        // A message "boom" gives the crop error text plus ":boom"; with no error the toast shows
        // the bare text.
        String msg = error == null ? "" : ":" + error.getMessage();
        ToastUtils.show(context.getString(R.string.crop_error_msg) + msg);
    }


    @Override
    public void onClick(View v) {
        // Taps are ignored while feature 131 is blocked.
        if (AppPreferences.isFeatureBlocked(this, new int[]{131})) {
            return;
        }
        // The actual click handling runs inside the permission subscription; errors go to
        // PermissionHelper.handleError.
        PermissionHelper.of(this).request(PermissionUtils.getRequiredPermissions(this))
                .subscribe(granted -> onPermissionResult(v, granted), e -> onPermissionError(e));
    }

    private void onPermissionResult(View view, Boolean granted) {
        handleClick(view);
    }

    private static void onPermissionError(Throwable e) {
        PermissionHelper.handleError(e);
    }

    private void handleClick(View view) {
        // Buttons without an analytics code keep -1, and that value is still tracked at the end.
        int sign = -1;
        switch (view.getId()) {
            case R.id.poster:
                WelcomeFlow.startCropPickType16(this);
                break;
            case R.id.frames:
                sign = 101;
                WelcomeFlow.startCropPickType13(this);
                break;
            case R.id.moon_tag_view_id:
                sign = 104;
                // Only a rapid repeat click toggles the animation scale and shows the new value in
                // a toast.
                if (ClickThrottle.getInstance().isRapidClick(R.id.moon_tag_view_id)) {
                    ToastUtils.show(this, "Animation base:" + ScaledSizes.toggleScale());
                }
                break;
            case R.id.crop:
                sign = 100;
                WelcomeFlow.startCropPickType12(this);
                break;
            case R.id.comment:
                FakeCommentActivity.start(this);
                break;
            case R.id.wel_setting:
                sign = 111;
                SettingActivity.start(this);
                break;
            case R.id.snow_layout:
                sign = 103;
                if (physicsWorld != null) {
                    physicsWorld.shake();
                }
                break;
            case R.id.wel_vip:
                // Users who are not logged in are stopped here, before anything is tracked.
                if (!LoginChecker.isLoggedIn()) {
                    return;
                }
                PayActivity.start(this);
                sign = 110;
                break;
            case R.id.stamp:
                WelcomeFlow.startStampPick(this);
                sign = 109;
                break;
            case R.id.mosaic:
                PuzzlePickActivity.start(this);
                break;
            case R.id.auspicious:
                AuspiciousActivity.start(this);
                break;
            case R.id.days:
                DayListActivity.start(this);
                break;
        }
        // Reached by every case except the logged-out VIP return.
        EventTracker.track(this, sign);
    }

    @Override
    public Observable<Boolean> observeReady() {
        return startSubject;
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onReadyError(Throwable throwable) {
        maybeShowSnow(AppPreferences.getLastTemperature(this));
    }

    private void maybeShowSnow(int currentTemperature) {
        // Once the layout exists, later calls return before startSnowing, so snow starts only on
        // the first inflation.
        if (snowLayout != null) {
            return;
        } else {
            boolean shouldShow = true;
            int lastTemperature = AppPreferences.getLastTemperature(this);
            // Snow is skipped only when it is at least 10 and has not dropped more than 3 below
            // the stored value. For example, 15 after 16 is skipped, 15 after 20 shows, and 5
            // always shows. triggerSnow's -2 always passes.
            if (currentTemperature >= 10 && currentTemperature >= (lastTemperature - 3)) {
                shouldShow = false;
            }
            if (!shouldShow) return;
            ViewStub stub = (ViewStub) findViewById(R.id.view_stub_snow);
            if (stub == null) return;
            stub.inflate();
            snowLayout = (SnowFlakesLayout) findViewById(R.id.snow_layout);
        }
        snowLayout.startSnowing();
    }

    /**
     * gravity tags enabled
     *
     * @return always true.
     */
    public boolean enableGravityTags() {
        // Starts the tracker now and sets the flag so that later resumes start it again.
        TiltTracker.getInstance(getApplicationContext()).start();
        gravityTagShown = true;
        return true;
    }

    private void handleAuxResult(int resultCode) {
        // On RESULT_OK a reselect broadcast is sent; otherwise the receiver is unregistered so no
        // reselect follows.
        if (resultCode == RESULT_OK) {
            ReselectReceiver.sendReselectBroadcast();
        } else {
            if (auxTask != null) {
                auxTask.unregister();
            }
        }
    }

    private void startAuxTask() {
        // One receiver is reused across picks and registered again each time.
        if (auxTask == null) {
            auxTask = new ReselectReceiver(this);
        }
        auxTask.register();
    }

    @Override
    public void onReselect() {
        // Despite its name, this is the frames button. performClick goes through onClick,
        // including the permission request.
        View stamp = findViewById(R.id.frames);
        if (stamp == null) return;
        stamp.performClick();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first tries to close the social menu; only if none was open does the entry
        // transition play in reverse.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (socialHelper.closeMenu()) {
                return super.onKeyDown(true, keyCode, event);
            } else {
                TransitionManager.playReverse(this, "welcome_transition");
                return super.onKeyDown(true, keyCode, event);
            }
        }
        return super.onKeyDown(false, keyCode, event);
    }

    public static void startWithTransition(Activity activity, View view) {
        // Uses the same "welcome_transition" name that playWelcomeTransition and playReverse use.
        TransitionManager.startActivityWithTransition(activity, WelcomeActivity.class, view, "welcome_transition");
    }

    /**
     * The only launcher here that adds the splash extra, which shows the setting and VIP buttons
     * and changes the logo margin.
     */
    public static void startFromSplash(Activity activity) {
        Intent i = new Intent(activity, WelcomeActivity.class);
        i.putExtra(SPLASH_EXTRA_KEY, true);
        activity.startActivity(i);
    }

    private class FireworkBridge {
        @JavascriptInterface
        public void trace(float score) {
            EventTracker.track(FuiApplication.getInstance(), ButtonType.Firework);
        }
    }
}
