/*
 * Shows server-provided notices in a horizontal banner, one at a time, with a fade in and out and
 * a bell that rings while the banner is visible. fetchNotices decides whether to call FuiApi or
 * reuse the JSON kept in AppPreferences. Either way, scheduleCachedNotices reads that stored JSON,
 * drops notices whose decreaseFrequency() result is not above zero, posts each remaining notice at
 * 20-second steps followed by a final hide, and writes the shortened list back. fadeIn and fadeOut
 * start and stop the ringing loop in run, which reposts itself until stopRinging removes it.
 * Tapping the banner opens the current notice's jumpUrl as a web page or an activity, or else runs
 * a share action.
 */
package com.privetra.fui.bz.welcome.message;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.privetra.account.AccountManager;
import com.privetra.common.graphics.ScaledSizes;
import com.privetra.common.image.DateUtil;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.AnimationHelper;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.NetworkUtil;
import com.privetra.common.util.PersistUtil;
import com.privetra.fui.R;
import com.privetra.fui.bz.setting.SettingActivity;
import com.privetra.fui.net.FuiApi;
import com.privetra.fui.pay.PayActivity;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.net.ResultCallback;
import com.privetra.net.result.Result;
import com.privetra.share.ShareIntents;
import com.privetra.track.ButtonType;
import com.privetra.track.analytics.EventTracker;

import java.util.List;
import java.util.ListIterator;

/**
 * Shows the cached notices one after another, each for {@link #rotateIntervalMs} ms.
 */
public class NoticePanel extends LinearLayout implements View.OnClickListener, Runnable{
    /**
     * Delay between one notice and the next, and between the last notice and the hide: 20 * 1000 =
     * 20000 ms.
     */
    private final int rotateIntervalMs = 20 * 1000;
    /**
     * Length of the alpha animation, and also the delay before fadeIn and fadeOut switch the
     * visibility.
     */
    private final int fadeDuration;
    /**
     * Target of the notice now on screen; setMessage replaces it and onClick reads it.
     */
    private String jumpUrl;

    public NoticePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.fadeDuration = ScaledSizes.scaled300Seventh();

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_welcome_notice_panel, this, true);
        setOrientation(HORIZONTAL);
    }

    /**
     * Put the date of the last fetch, we fetch at most once a day
     */
    private void putLastFetch() {
        // Written before the request goes out, so a request that fails still counts as today's
        // fetch and no retry happens until the date changes.
        AppPreferences.setMessageCheckDay(getContext(), DateUtil.today());
    }

    private boolean isFetchedToday() {
        final String lastDate = AppPreferences.getMessageCheckDay(getContext());
        // Plain string comparison of the two dates: a stored date equal to or later than today
        // means a fetch has already happened.
        return DateUtil.today().compareTo(lastDate) <= 0;
    }

    private void stopRinging() {
        // Removes only queued posts of this panel as a Runnable, that is the ringing loop in run;
        // the lambdas posted to show and hide notices stay queued.
        removeCallbacks(this);
    }

    /**
     * Fetches the notices at most once a day, otherwise shows the cached ones
     */
    public void fetchNotices() {
        final boolean availableNetwork = NetworkUtil.isNetworkAvailable(getContext());
        // With no network, or after today's fetch, the stored list is shown instead; when
        // isFetchAllowed returns false, nothing is fetched and nothing is shown.
        if (isFetchedToday() || !availableNetwork) {
            scheduleCachedNotices();
        } else {
            if (UiHelper.isFetchAllowed()) {
                putLastFetch();
                FuiApi.getInstance().fetchMessages(getContext(), new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // Parses the whole response body into a Result wrapping the notice list; a
                        // null parse leaves both the cache and the screen unchanged.
                        final Result<List<Message>> result = PersistUtil.gson.fromJson(response, new TypeToken<Result<List<Message>>>() {}.getType());
                        if (result == null) {
                            return;
                        }

                        final List<Message> messages = result.getData();
                        // Caching first lets scheduleCachedNotices work from the stored JSON, the
                        // same path used when no fetch is made.
                        cacheNotices(messages);
                        scheduleCachedNotices();
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                });
            }
        }
    }

    /**
     * Save the notices to the preferences, or clear them when there is none
     */
    private void cacheNotices(List<Message> messages) {
        // A null or empty list is stored as null, which makes scheduleCachedNotices return at its
        // empty-string check.
        String jsonString = AppUtils.isEmpty(messages) ? null : PersistUtil.gson.toJson(messages);
        AppPreferences.setNoticeMessage(getContext(), jsonString);
    }

    /**
     * Schedule show the notices on screen
     */
    private void scheduleCachedNotices() {
        final String jsonString = AppPreferences.getNoticeMessage(getContext());
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }

        final List<Message> messages = PersistUtil.gson.fromJson(jsonString, new TypeToken<List<Message>>() {}.getType());
        if (AppUtils.isEmpty(messages)) {
            return;
        }

        // i counts only the notices that are kept, so null or removed entries leave no gap in the
        // timing.
        int i = 0;
        Message message;
        final ListIterator<Message> iterator = messages.listIterator();
        while (iterator.hasNext()) {
            message = iterator.next();
            if (message == null) {
                continue;
            }

            // Each scheduling pass calls decreaseFrequency once per notice; a result above zero
            // keeps and queues the notice, any other result removes it. Example: results 2, 0, 1
            // show the first notice at 0 ms and the third at 20000 ms, hide at 40000 ms, and store
            // only those two.
            int decreasedFrequency = message.decreaseFrequency();
            if (decreasedFrequency > 0) {
                final Message finalMessage = message;
                postDelayed(() -> showMessage(finalMessage), i * rotateIntervalMs);
                ++i;
            } else {
                iterator.remove();
            }
        }

        // Queued after every kept notice; with none kept, i is 0 and the hide runs at once.
        postDelayed(() -> hideNotice(), i * rotateIntervalMs);
        // Writes back the list after removals, as its Message objects now stand, so the next pass
        // starts from them; an emptied list clears the cache.
        cacheNotices(messages);
    }

    /**
     * Show the notice
     */
    private void showMessage(Message message) {
        setMessage(message);
    }

    /**
     * Hide the notice
     */
    private void hideNotice() {
        fadeOut();
    }

    private void setMessage(Message message) {
        if (message == null) {
            return;
        }

        // fadeIn returns early when the panel is already visible, so between consecutive notices
        // only the text and the click target change.
        fadeIn();
        setText(message.getContent());
        jumpUrl = message.getJumpUrl();
        // The listener is attached only when there is a target, so taps on a notice without one
        // are not tracked either.
        if (!TextUtils.isEmpty(jumpUrl)) {
            setOnClickListener(this);
        } else {
            setOnClickListener(null);
        }
    }

    private void setText(String text) {
        final TextView view = findViewById(R.id.notice_text);
        view.setText(text);
    }

    @Override
    public void run() {
        // Rings the bell view, then reposts itself 800 ms plus UiHelper.random.nextInt(3000)
        // later, and keeps ringing until stopRinging removes it.
        AnimationHelper.ring(findViewById(R.id.bell));
        postDelayed(this, UiHelper.random.nextInt(3000) + 800);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the ringing loop once the panel leaves the window.
        stopRinging();
    }

    /**
     * Fades the panel in and starts ringing the bell
     */
    private void fadeIn() {
        if (getVisibility() == VISIBLE) {
            return;
        }

        // The visibility switch waits for the animation, so the panel becomes VISIBLE and starts
        // ringing only fadeDuration ms later.
        animate().alpha(1f).setDuration(fadeDuration).start();
        postDelayed(() -> revealAndRing(), fadeDuration);
    }

    private void revealAndRing() {
        // Removing any queued ring first keeps a single ringing loop even when fades overlap.
        stopRinging();
        post(this);
        setVisibility(VISIBLE);
    }

    /**
     * Fades the panel out and stops ringing the bell
     */
    private void fadeOut() {
        if (getVisibility() == GONE) {
            return;
        }

        // The panel keeps its space until hideAndStop sets it to GONE fadeDuration ms later.
        animate().alpha(0f).setDuration(fadeDuration).start();
        postDelayed(this::hideAndStop, fadeDuration);
    }

    private void hideAndStop() {
        stopRinging();
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Every tap is counted, before the target is checked.
        EventTracker.trackButton(getContext(), ButtonType.Notice);

        if (TextUtils.isEmpty(jumpUrl)) {
            return;
        }

        // Any target starting with "http" is opened as a URL and tracked with 1.
        if (jumpUrl.startsWith("http")) {
            EventTracker.trackNoticeJump(getContext(), 1);
            ActivityUtils.openUrl(getContext(), jumpUrl);
        } else {
            int index = jumpUrl.indexOf("/");
            // Needs exactly one slash, not at the start: "a/b" has the slash at index 1 from both
            // ends and opens with "a" and "b"; "a/b/c", "/b" or "ab" fall to the share branch,
            // which is tracked with 10.
            if (index > 0 && index == jumpUrl.lastIndexOf("/")) {
                EventTracker.trackNoticeJump(getContext(), 2);

                // A target ending in PayActivity's simple name opens SettingActivity instead while
                // no account is logged in.
                if (jumpUrl.endsWith(PayActivity.class.getSimpleName()) && !AccountManager.getInstance().isLoggedIn()) {
                    SettingActivity.start(getContext());
                } else {
                    // The cast requires the panel's context to be an Activity.
                    ActivityUtils.openActivity((Activity) getContext(), jumpUrl.substring(0, index), jumpUrl.substring(index + 1));
                }
            } else {
                EventTracker.trackNoticeJump(getContext(), 10);
                ShareIntents.shareArticleToWeChat(getContext());
            }
        }
    }
}
