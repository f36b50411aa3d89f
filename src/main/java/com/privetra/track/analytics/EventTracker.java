/*
 * Starts the Umeng analytics, Umeng push and TalkingData SDKs, then sends each event or error to
 * both analytics services. Integer codes from ApiType, ButtonType and NoticeJumpType become
 * constant names through reflection in nameOf. Each name is sent as the label of a fixed event id.
 * Most track, onEvent and report methods are aliases that forward to trackButton, trackEvent or
 * reportError. The other methods depend on SDKs that init sets up.
 */
package com.privetra.track.analytics;

import android.content.Context;

import com.privetra.track.ApiType;
import com.privetra.track.ButtonType;
import com.privetra.track.Logger;
import com.privetra.track.NoticeJumpType;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class EventTracker {

    public static final String TAG = EventTracker.class.getSimpleName();

    /**
     * Push setup runs first, so UMConfigure.init has already been called by the time
     * initTalkingData reads UMConfigure.sChannel.
     */
    public static void init(Context c, final PushRegisterCallback callback) {
        initPush(c, callback);
        initTalkingData(c);
    }

    private static void initPush(final Context c, final PushRegisterCallback callback) {
        UMConfigure.init(
                c,
                UMConfigure.DEVICE_TYPE_PHONE,
                null
        );
        MobclickAgent.setPageCollectionMode(
                MobclickAgent.PageMode.AUTO
        );

        PushAgent pushAgent = PushAgent.getInstance(c);
        pushAgent.setResourcePackageName(c.getPackageName());

        // A null callback is allowed. Only a successful registration forwards the device token to
        // it.
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Logger.log(TAG, "Get :" + deviceToken);
                if (callback != null) {
                    callback.onSuccess(deviceToken);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                // Failure is only logged, and the caller's callback hears nothing.
                Logger.log(TAG, "Fa %s, %s:", code, message);
            }
        });
    }

    private static void initTalkingData(Context c) {
        // SDK logging is switched off before TCAgent.init runs.
        TCAgent.LOG_ON = false;
        String channel = UMConfigure.sChannel;
        Logger.log(TAG, "channel: %s", channel);
        TCAgent.init(c, "YOUR_TALKINGDATA_APP_ID", channel);
        TCAgent.setReportUncaughtExceptions(true);
    }

    public static void onAppStart(Context c) {
        // Any Throwable is swallowed, so a push SDK error cannot stop app start.
        try {
            PushAgent.getInstance(c).onAppStart();
        } catch (Throwable ignored) {
        }
    }

    public static void trackEvent(Context c, String tag, Map<String, String> param) {
        Logger.log(TAG, "id:%s, p:%s", tag, param);
        // The log line runs before this check. A null or empty map still appears in the log but
        // reaches neither SDK.
        if (param == null || param.isEmpty()) {
            return;
        }
        // 友盟
        MobclickAgent.onEvent(c, tag, param);
        // The map is copied because TalkingDataTracker takes Object values. The caller's map is
        // left untouched.
        Map<String, Object> temp = new HashMap<>(param);
        TalkingDataTracker.trackEvent(c, tag, temp);
    }


    public static void reportEmptyApi(Context c, String apiSign) {
        // For example, apiSign "user" is reported as the message "api empty:user".
        reportError(c, "api empty:" + apiSign);
    }

    public static void reportError(Context c, String param) {
        Logger.log(TAG, "p:%s", param);
        MobclickAgent.reportError(c, param);
        TalkingDataTracker.trackError(c, param);
    }

    /**
     * Unlike the map overload, this one has no empty check, so a "" label from nameOf is still
     * sent.
     */
    public static void trackEvent(Context c, String tag, String param) {
        Logger.log(TAG, "id:%s, p:%s", tag, param);
        // 友盟
        MobclickAgent.onEvent(c, tag, param);
        TalkingDataTracker.trackEvent(c, tag, param);
    }

    public static void trackButton(Context c, @ButtonType int param) {
        // Example: Crop (100) is looked up as "Crop", then sent as event "button_clicked" with
        // label "Crop".
        if (param == -1)return;
        EventTracker.trackEvent(c, "button_clicked", nameOf(param, ButtonType.class));
    }

    public static void trackApiCall(Context c, @ApiType int param) {
        if (param == -1)return;
        EventTracker.trackEvent(c, "api_call", nameOf(param, ApiType.class));
    }

    public static void trackNoticeJump(Context c, @NoticeJumpType int param) {
        // There is no -1 check here. For example, 10 is reported as "Others", and a value with no
        // matching constant is sent with label "".
        EventTracker.trackEvent(c, "notice_jump", nameOf(param, NoticeJumpType.class));
    }

    /**
     * From here on, each overload forwards unchanged to trackButton, trackEvent or reportError.
     */
    public static void track(Context c, @ButtonType int param) {
        trackButton(c, param);
    }

    public static void track(Context c, String tag, String param) {
        trackEvent(c, tag, param);
    }

    public static void track(Context c, String tag, Map<String, String> param) {
        trackEvent(c, tag, param);
    }

    public static void onEvent(Context c, @ButtonType int param) {
        trackButton(c, param);
    }

    public static void onEvent(Context c, String tag, String param) {
        trackEvent(c, tag, param);
    }

    public static void onEventId(Context c, @ButtonType int param) {
        trackButton(c, param);
    }

    public static void trackClick(Context c, @ButtonType int param) {
        trackButton(c, param);
    }

    public static void trackValue(Context c, String tag, String param) {
        trackEvent(c, tag, param);
    }

    public static void trackParams(Context c, String tag, Map<String, String> param) {
        trackEvent(c, tag, param);
    }

    public static void report(Context c, String param) {
        reportError(c, param);
    }

    public static void trackText(Context c, String param) {
        reportError(c, param);
    }

    public static void trackError(Context c, String param) {
        reportError(c, param);
    }

    public static void trackCrash(Context c, String param) {
        reportError(c, param);
    }

    // Looks up the name of the int constant with the given value, or "" if none matches
    public static String nameOf(int value, Class t) {
        // If nothing matches, or if reflection throws, the method returns this initial "".
        String name = "";
        try {
            // The order of getDeclaredFields is not fixed, so duplicate values would give an
            // unpredictable name.
            for (Field i : t.getDeclaredFields()) {
                Class fieldType = i.getType();
                // get ignores its argument for static fields. Only int fields are compared, so for
                // example 2102 in ButtonType gives "FCSwitch".
                if (int.class.equals(fieldType) && (int) i.get(t) == value) {
                    name = i.getName();
                    break;
                }
            }
        } catch (IllegalAccessException ignored) {
        }
        return name;
    }
}
