// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata.TCAgent), which no registry
// serves. It keeps only the calls the app makes and sends nothing anywhere: events are dropped.
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.Map;

public class TCAgent {

    public static boolean LOG_ON = true;

    private TCAgent() {
    }

    public static void init(Context context, String appId, String channel) {
    }

    public static void setReportUncaughtExceptions(boolean report) {
    }

    public static void onPageStart(Context context, String page) {
    }

    public static void onPageEnd(Context context, String page) {
    }

    public static void onError(Context context, Throwable throwable) {
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, Object> params) {
    }
}
