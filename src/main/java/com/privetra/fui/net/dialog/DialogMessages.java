/*
 * Maps integer dialog types to string resource ids for a dialog's OK button, title and message,
 * and builds the final message text. The title and message lookups throw a RuntimeException for a
 * type they do not list, while the OK text falls back to ok_common. Two types need runtime data:
 * 9999 reads WelcomeFlow.getTopActivityAccess for both its button and its message, and 7002 fills
 * its message with point figures from PointManager and a hint worked out from ProductManager and
 * the earn rules.
 */
package com.privetra.fui.net.dialog;

import android.content.Context;

import com.privetra.fui.R;
import com.privetra.fui.splash.welcome.WelcomeFlow;
import com.privetra.fui.net.entity.point.PointManager;
import com.privetra.fui.net.entity.product.ProductManager;

import java.util.Map;

public class DialogMessages {
    /**
     * With showOkButton false every type gets ok_common; only with true does the type pick the
     * text.
     */
    public static int getOkButtonText(int dialogType, boolean showOkButton) {
        if (showOkButton) {
            return getOkTextForType(dialogType);
        } else {
            return R.string.ok_common;
        }
    }

    /**
     * Types not listed here, such as 6000, 10000 and 10011, get ok_common instead of throwing the
     * way the title and message lookups do.
     */
    private static int getOkTextForType(int dialogType) {
        if (dialogType == 1000) {
            return R.string.ok_pay;
        } else if (dialogType == 5500) {
            return R.string.ok_profile;
        } else if (dialogType == 5000) {
            return R.string.ok_login;
        } else if (dialogType == 4500) {
            return R.string.ok_commit;
        } else if (dialogType == 7001 || dialogType == 7002) {
            return R.string.ok_coupon_use;
        } else if (dialogType == 10010
                || dialogType == 10030
                || dialogType == 10040) {
            return R.string.confirm_text;
        } else if (dialogType == 7000) {
            return R.string.ok_coupon_send;
        } else if (dialogType == 9999) {
            // A value at or below 0 picks ok_batch_pay, anything above it picks ok_batch_trial.
            if (WelcomeFlow.getTopActivityAccess() <= 0) {
                return R.string.ok_batch_pay;
            } else {
                return R.string.ok_batch_trial;
            }
        }
        return R.string.ok_common;
    }

    /**
     * Any type a dialog uses must appear here, since an unlisted one reaches the throw below.
     */
    public static int getTitleRes(int dialogType) {
        if (dialogType == 9999) {
            return R.string.setting_t_dialog_title_batch_entry;
        } else if (dialogType == 10040) {
            return R.string.cover_open_button_txt;
        } else if (dialogType == 10030) {
            return R.string.setting_t_dialog_title_res_manage;
        } else if (dialogType == 10000) {
            return R.string.setting_t_dialog_title_hint;
        } else if (dialogType == 5500) {
            return R.string.setting_t_dialog_title_notice;
        } else if (dialogType == 5000) {
            return R.string.setting_t_dialog_title_login;
        } else if (dialogType == 1000) {
            return R.string.setting_t_dialog_title_donate;
        } else if (dialogType == 10011) {
            return R.string.app_short_name;
        } else if (dialogType == 6000) {
            return R.string.setting_t_dialog_title_pay;
        } else if (dialogType == 10020) {
            return R.string.setting_t_dialog_title_saving;
        } else if (dialogType == 4000) {
            return R.string.feedback_t_dialog_title_error;
        } else if (dialogType == 7001) {
            return R.string.setting_t_dialog_title_coupon_use;
        } else if (dialogType == 10010) {
            return R.string.vip_privilege;
        } else if (dialogType == 7000) {
            return R.string.setting_t_dialog_title_coupon_ask;
        } else if (dialogType == 4500) {
            return R.string.setting_t_dialog_title_feedback_multi;
        } else if (dialogType == 7002) {
            return R.string.setting_t_dialog_title_point_exchange;
        }

        throw new RuntimeException("Unknown dialogType in getting title.");
    }

    public static String getMessage(Context context, int dialogType) {
        // 10020 returns an empty message before getMessageRes is consulted, because that lookup
        // has no entry for it and would throw.
        if (dialogType == 10020) {
            return "";
        } else if (dialogType == 7002) {
            // The format string receives five arguments in order: remaining points, completion
            // days, the constants 4 and 5, then rounds.
            long[] dayCount = computePointHint(context);
            long pointsRemaining = PointManager.getInstance().getPointAll(context);
            return String.format(context.getString(getMessageRes(dialogType)), pointsRemaining,
                    dayCount[0], 4, 5, dayCount[1]);
        } else if (dialogType == 9999) {
            // The same access value that chose the OK text is filled into the batch-entry message.
            return String.format(context.getString(getMessageRes(dialogType)), WelcomeFlow.getTopActivityAccess());
        } else {
            // Plain lookup; an unknown type throws from getMessageRes.
            return context.getString(getMessageRes(dialogType));
        }
    }

    /**
     * Returns {completionDays, rounds}, falling back to {1, 1} when getPointsForMonthOne is below
     * 1 or no earn rules exist. Example: 300 points with rules {1: 10, 2: 20, 3: 30} gives a round
     * of 10 + 4 * 20 + 30 = 120, so rounds = 300 / 120 = 2 and completionDays = 30.
     */
    private static long[] computePointHint(Context context) {
        long pointsEachMonth = ProductManager.getInstance().getPointsForMonthOne();
        if (pointsEachMonth < 1) {
            return new long[]{1, 1};
        }
        Map<Integer, Integer> rules = PointManager.getInstance().getEarnRuler(context);
        if (rules == null) {
            return new long[]{1, 1};
        }
        Integer gifted = rules.get(3);
        Integer converted = rules.get(2);
        Integer welcome = rules.get(1);

        // A missing rule counts as 1, so a partial map still yields a result.
        long giftedL = gifted == null ? 1 : gifted;
        long convertedL = converted == null ? 1 : converted;
        long welcomeL = welcome == null ? 1 : welcome;

        long completionDays = giftedL;
        long earnEveryRound = welcomeL + 4 * convertedL + giftedL;
        // Integer division truncates, so a monthly amount smaller than one round gives 0 rounds.
        long rounds = pointsEachMonth / earnEveryRound;
        return new long[]{completionDays, rounds};
    }

    /**
     * 10010, 10011 and 4500 all reuse app_short_name as their message; unlisted types, 10020 among
     * them, reach the throw below.
     */
    private static int getMessageRes(int dialogType) {
        if (dialogType == 9999) {
            return R.string.setting_t_dialog_message_batch_entry;
        } else if (dialogType == 10040) {
            return R.string.setting_t_dialog_message_poster_image_selector;
        } else if (dialogType == 10030) {
            return R.string.setting_t_dialog_message_res_manage;
        } else if (dialogType == 10000) {
            return R.string.setting_t_dialog_message_batch_save;
        } else if (dialogType == 5500) {
            return R.string.setting_t_dialog_product_profile;
        } else if (dialogType == 5000) {
            return R.string.setting_t_dialog_product_login;
        } else if (dialogType == 6000) {
            return R.string.setting_t_dialog_product_pay;
        } else if (dialogType == 1000) {
            return R.string.setting_t_dialog_message_donate;
        } else if (dialogType == 4000) {
            return R.string.setting_t_dialog_message_feedback;
        } else if (dialogType == 7001) {
            return R.string.setting_t_dialog_message_coupon_use;
        } else if (dialogType == 7000) {
            return R.string.setting_t_dialog_message_coupon_ask;
        } else if (dialogType == 10010
                || dialogType == 10011
                || dialogType == 4500) {
            return R.string.app_short_name;
        } else if (dialogType == 7002) {
            return R.string.setting_t_dialog_message_point_exchange;
        }
        throw new RuntimeException("Getting content with unknown dialogType:" + dialogType);
    }

}
