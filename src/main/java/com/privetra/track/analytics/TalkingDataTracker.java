/*
 * Logs each call, then forwards it to TCAgent. The error and event methods are package-private and
 * used by EventTracker. trackPage is public.
 */
package com.privetra.track.analytics;

import android.content.Context;

import com.privetra.track.Logger;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

public class TalkingDataTracker {
    public static final String TAG = TalkingDataTracker.class.getSimpleName();

    public static void trackPage(Context c, boolean start, String page) {
        Logger.log(TAG, "page: %s, start?: %b", page, start);
        // The start flag decides between a page-start report and a page-end report.
        if (start) {
            TCAgent.onPageStart(c, page);
        } else {
            TCAgent.onPageEnd(c, page);
        }
    }

    static void trackError(Context c, String message) {
        Logger.log(TAG, "error: %s", message);
        // The Throwable records its stack trace here, not at the original caller.
        TCAgent.onError(c, new Throwable(message));
    }

    static void trackEvent(Context c, String event, String param) {
        Logger.log(TAG, "track id: %s, label: %s", event, param);

        Map<String, Object> map = new HashMap<String, Object>();
        // For example, ("api_call", "User") sends label "User" together with the map {"api_call":
        // "User"}.
        map.put(event, param);
        TCAgent.onEvent(c, event, param, map);
    }

    static void trackEvent(Context c, String event, Map<String, Object> values) {
        Logger.log(TAG, "track id: %s, param: %s", event, values);
        // The label is always "" here, so the values map is the only payload.
        TCAgent.onEvent(c, event, "", values);
    }
}
