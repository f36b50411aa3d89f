/*
 * Caps how often named events may happen by keeping, per key, a "time_count" string in the
 * "pcount" shared preferences. Each key maps to a Limit of an interval, turned into a window by
 * DateUtil.daysToMillis, and a maximum count. tryConsume and tryConsumeAt raise the count when
 * allowed and write the record, while canConsume runs the same test without writing. The count
 * resets once the gap since the stored time reaches the window, and the stored time moves to every
 * attempt, so calls that keep coming sooner than the window never reset it. Keys with no Limit
 * entry, such as DeleteHintScene, are always refused.
 */
package com.privetra.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.privetra.common.image.DateUtil;

import java.util.HashMap;
import java.util.Map;

public class FrequencyLimiter {
    private final int defaultLimit = 500;
    private final int defaultPeriod = 3;
    private final int defaultCount = 5;

    private final Map<LimitKey, Limit> limits;
    private final SharedPreferences prefs;

    private FrequencyLimiter(Context ctx) {
        // Mode 0 keeps the file private to the app; each key name gets one entry in it.
        prefs = ctx.getSharedPreferences("pcount", 0);

        limits = new HashMap<>();
        limits.put(LimitKey.Install, new Limit(Integer.MAX_VALUE, 1));
        // Arguments are (interval, count): ReClickFrameHint allows 8 successes before a gap of
        // daysToMillis(15) is needed.
        limits.put(LimitKey.ReClickFrameHint, new Limit(15, 8));
        limits.put(LimitKey.BatchQuickSaveHint, new Limit(30, 1));
        limits.put(LimitKey.MainScaleHint, new Limit(5, 2));
        limits.put(LimitKey.WelcomeBtnText, new Limit(5, 500));
        limits.put(LimitKey.SocialNavigationText, new Limit(5, 500));
        limits.put(LimitKey.ProfileTabText, new Limit(5, 500));
        limits.put(LimitKey.BatchTryText, new Limit(5, 500));
        limits.put(LimitKey.CropBtnText, new Limit(2, 500));
        limits.put(LimitKey.ResetTrial, new Limit(15, 1));

        limits.put(LimitKey.ReClickTemplateMultiColorHint, new Limit(5, 3));
        limits.put(LimitKey.ReColorPickerHint, new Limit(5, 3));
        limits.put(LimitKey.ReClickSpecialImageBgHint, new Limit(5, 3));
        limits.put(LimitKey.ReClickBlurBgHint, new Limit(5, 3));
        limits.put(LimitKey.ReClickBgColorChangeHint, new Limit(5, 3));

        limits.put(LimitKey.ReClickStampRevertHint, new Limit(1, 6));
        limits.put(LimitKey.ReClickLampHint, new Limit(3, 2));
        limits.put(LimitKey.ReClickGradientColorHint, new Limit(2,3));
        limits.put(LimitKey.StatusImageApplyHint, new Limit(5,3));
        limits.put(LimitKey.PaletteSeekHint, new Limit(5,2));
        limits.put(LimitKey.StatusPinchHint, new Limit(15, 1));
        limits.put(LimitKey.StatusTimeFresh, new Limit(5, 10));

        limits.put(LimitKey.FrameBubbleHint, new Limit(20, 1));
        limits.put(LimitKey.FrameToastHint, new Limit(20, 2));
        limits.put(LimitKey.BatchFrameHint, new Limit(10, 1));

        limits.put(LimitKey.ResManagerRecruit, new Limit(15, 1));
        limits.put(LimitKey.StampQRCodeCreateHint, new Limit(10, 3));
        limits.put(LimitKey.TemplatePayHint, new Limit(1, 2));
        limits.put(LimitKey.ShowCaseSocial, new Limit(5, 1));
        limits.put(LimitKey.ShowCaseMain, new Limit(5, 1));

        limits.put(LimitKey.AddSignatureHint, new Limit(5, 1));
        limits.put(LimitKey.DaysCardColorBackHint, new Limit(5, 2));

    }

    private static FrequencyLimiter getInstance() {
        // The JVM initialises the holder class only on first access, so the preferences open when
        // a limit is first used, with whatever context ContextHolder returns then.
        return InstanceHolder.INSTANCE;
    }

    public static boolean tryConsumeAt(LimitKey key, long time) {
        // Times below 1 are refused without touching storage.
        if (time < 1) {
            return false;
        }
        return consume(key, time);
    }

    public static boolean tryConsume(LimitKey key) {
        return consume(key, System.currentTimeMillis());
    }

    private static boolean consume(LimitKey key, long time) {
        FrequencyLimiter instance = getInstance();
        Limit limit = instance.limits.get(key);
        if (limit == null) {
            return false;
        }

        String name = key.name();
        // A missing entry defaults to this call's time with count 0, so the first call starts a
        // fresh window.
        long[] components = parseRecord(instance.prefs.getString(name, formatRecord(time, 0)));
        long lastTime = components[0];
        long count = components[1];

        // Limit(5, 3) example: three calls close together store counts 1, 2 and 3; a fourth fails
        // since 3 + 1 > 3; a later call succeeds again only once its gap from the previous attempt
        // reaches daysToMillis(5).
        if (time - lastTime >= DateUtil.daysToMillis(limit.interval)) {
            count = 0;
        }
        boolean result = limit.count >= count + 1;
        // On refusal the count is kept but the time is still replaced by this attempt, which
        // pushes the reset back.
        instance.prefs.edit().putString(name, formatRecord(time, result ? count + 1 : count)).apply();
        return result;
    }

    /**
     * Applies consume's window test at the current time; limit.count > count equals limit.count >=
     * count + 1, so it predicts the next tryConsume.
     */
    public static boolean canConsume(LimitKey key) {
        FrequencyLimiter instance = getInstance();
        Limit limit = instance.limits.get(key);
        if (limit == null) {
            return false;
        }

        String name = key.name();
        long now = System.currentTimeMillis();
        long[] components = parseRecord(instance.prefs.getString(name, formatRecord(now, 0)));
        long count = components[1];
        if (now - components[0] >= DateUtil.daysToMillis(limit.interval)) {
            count = 0;
        }
        // Reads the stored record without updating it.
        return limit.count > count ? true : false;
    }

    private static String formatRecord(long time, long count) {
        return time + "_" + count;
    }

    /**
     * Expects the "time_count" form written by formatRecord and splits at the first underscore.
     */
    private static long[] parseRecord(String record) {
        String time = record.substring(0, record.indexOf("_"));
        String count = record.substring(record.indexOf("_") + 1);
        return new long[] {Long.valueOf(time), Long.valueOf(count)};
    }

    /**
     * Constants serve by name as preference keys, so renaming one abandons its stored record.
     */
    public static enum LimitKey {
        Install,
        ReClickFrameHint,
        DeleteHintScene,
        BatchQuickSaveHint,
        MainScaleHint,
        WelcomeBtnText,
        CropBtnText,
        ResetTrial,

        ReClickGradientColorHint,
        ReClickTemplateMultiColorHint,
        ReClickSpecialImageBgHint,
        ReClickLampHint,
        StatusImageApplyHint,
        PaletteSeekHint,
        StatusPinchHint,
        StatusTimeFresh,
        ReColorPickerHint,

        FrameBubbleHint,
        FrameToastHint,

        BatchFrameHint,
        ReClickBlurBgHint,
        SocialNavigationText,
        ProfileTabText,
        BatchTryText,
        ReClickStampRevertHint,
        ResManagerRecruit,
        StampQRCodeCreateHint,
        TemplatePayHint,
        ReClickBgColorChangeHint,
        ShowCaseSocial, ShowCaseMain,
        AddSignatureHint, DaysCardColorBackHint
    }

    /**
     * interval sets the reset window through DateUtil.daysToMillis; count is how many successes
     * fit in it.
     */
    private final class Limit {
        private final int interval; // 天.
        private final int count;

        private Limit(int interval, int count) {
            this.interval = interval;
            this.count = count;
        }
    }

    private static class InstanceHolder {
        private static final FrequencyLimiter INSTANCE = new FrequencyLimiter(ContextHolder.getContext());
    }
}
