/*
 * Static helpers for day cards: they sort a timestamp into past, today or future and pick title
 * strings from that state, count whole days between two instants, and convert between "yyyy-MM-dd"
 * text and milliseconds in the default time zone. They also wrap button tracking, a showcase
 * tutorial over given views and the gallery image picker.
 */
package com.privetra.days;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;

import com.privetra.common.image.DateUtil;
import com.privetra.common.util.ContextHolder;
import com.privetra.localoger.ViewTracker;
import com.privetra.track.ButtonType;
import com.privetra.track.analytics.EventTracker;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 卡片的计算相关
 */
public class DayHelper {

    /**
     * Both constants are read once, when the class loads, so ContextHolder must already hold a
     * context by then.
     */
    public static final String defaultCardTitle = ContextHolder.getContext().getString(R.string.card_title_default);
    public static final String[] weekDays = ContextHolder.getContext().getResources().getStringArray(R.array.week);

    /**
     * 记录按钮点击
     */
    public static void trackButton(@ButtonType int buttonType) {
        // Each click goes to both trackers; the second one gets the ButtonType constant's name
        // from EventTracker.nameOf.
        EventTracker.trackButton(ContextHolder.getContext(), buttonType);
        ViewTracker.trackAsync(false, EventTracker.nameOf(buttonType, ButtonType.class));
    }


    /**
     * 显示简单教程
     */
    public static void showTutorial(Activity target, List<Pair<Integer, Integer>> data) {
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(target, String.valueOf(System.currentTimeMillis()));
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(200L);
        config.setFadeDuration(1L);
        config.setRenderOverNavigationBar(false);
        config.setDismissOnTouch(true);
        config.setDismissOnTargetTouch(true);
        config.setContentTextColor(Color.parseColor("#cccccc"));
        config.setMaskColor(Color.parseColor("#cc000000"));
        sequence.setConfig(config);
        String buttonText = target.getString(R.string.got_it);
        for (Pair<Integer, Integer> tip : data) {
            View view = target.findViewById(tip.first);
            // Pairs are (view id, string id); a view absent from the activity's layout is skipped,
            // so its tip is simply not shown.
            if (view == null) continue;
            sequence.addSequenceItem(view, target.getString(tip.second), buttonText);
        }
        sequence.start();
    }


    /**
     * 计算2个日期间隔的天数
     */
    public static int daysBetween(long millis, long date) {
        // The result drops the sign of the difference, but the sign decides the rounding: when
        // millis is later the whole days are floored, when earlier they are ceiled, so +1.5 days
        // gives 1 and -1.5 days gives 2.
        long diff = millis - date;
        float v = Math.abs(diff);
        if (diff >= 0) return (int) Math.floor(v / DateUtil.DAY);
        else return (int) Math.ceil(v / DateUtil.DAY);
    }

    /**
     * 找到超过多少天后的卡片标题
     */
    public static String postTitle(Context context, long date) {
        int state = relativeState(date);
        if (state == 2) {//今天
            return context.getString(R.string.post_title_ing);
        }
        if (state == 1) {//过去
            return context.getString(R.string.post_title_ed);
        }
        return context.getString(R.string.post_title_will);//未来
    }

    public static String preTitle(Context context, long date) {
        int state = relativeState(date);
        // Only a past date gets the "ed" prefix; today and future dates share the "ing" one.
        if (state == 1) {
            return context.getString(R.string.pre_target_ed);
        }
        return context.getString(R.string.pre_target_ing);
    }

    /**
     * 相对今天的状态：1过去，2今天，3未来
     */
    public static int relativeState(long date) {
        // Today is the half-open range from the start of today up to that start plus DateUtil.DAY,
        // so a date exactly at the next midnight already counts as future (3).
        long todayStart = DateUtil.startOfToday();
        if (date < todayStart) return 1;
        if (date >= todayStart + DateUtil.DAY) return 3;
        return 2;
    }


    public static long dateToMillis(String date, long defaultMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        long todayStart = 0;
        try {
            // The parsed value is midnight of that date in the default time zone; adding
            // defaultMillis minus today's start carries over defaultMillis's time of day, e.g.
            // defaultMillis at 09:30 today yields 09:30 on the parsed date.
            long target = format.parse(date).getTime();
            todayStart = DateUtil.startOfToday();

            return (target + (defaultMillis - todayStart));
        } catch (ParseException e) {
        }
        // Text that fails to parse yields 0, not defaultMillis.
        return 0;
    }

    public static int[] toYearMonthDay(long millis) {
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date date = new Date(millis);
        // Formatting in the default time zone and splitting on "-" gives year, month from 1 to 12
        // (not Calendar's 0-based month) and day of month.
        String replace = ft.format(date);
        String[] split = replace.split("-");
        return new int[]{Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2])};
    }

    /**
     * 拿个意图选图片
     */
    public static void pickImage(Activity startFrom, int requestCode) {
        Intent cintent = new Intent(Intent.ACTION_PICK);
        cintent.setDataAndType(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The chosen image comes back through the activity's onActivityResult under requestCode.
        startFrom.startActivityForResult(cintent, requestCode);
    }


}
