/*
 * Decides whether one more item of a given type may be added, against the tiered LimitConfig that
 * VipCounter holds for that type. At or above standardLimit the add is always refused. At or above
 * premiumLimit it needs an active standard plan. At or above basicLimit it needs any active plan.
 * A count above several thresholds must meet every matching condition. checkLimitWithHint prefixes
 * each refusal with the add_success_delete_hint text and shows that text alone on success.
 * checkLimit shows its own try_ messages and nothing on success.
 */
package com.privetra.fui.pay.limit;

import android.content.Context;

import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.track.Logger;

public class LimitChecker {
    private static String TAG = LimitChecker.class.getSimpleName();

    public static boolean checkLimitWithHint(int type, int editFileCounter, boolean check) {
        final Context appContext = FuiApplication.getInstance();
        // A type with no entry in the table gives null, and the first field read below throws
        // NullPointerException.
        LimitConfig l = VipCounter.getLimit(type);
        Logger.log(TAG, "c %s:", l);
        // A hard cap that no plan lifts.
        if (editFileCounter >= l.standardLimit) {
            String hint = String.format(appContext.getString(R.string.add_d_limit), l.standardLimit);
            ToastUtils.showWarning(appContext.getString(R.string.add_success_delete_hint) + hint);
            return false;
        }
        if (editFileCounter >= l.premiumLimit) {
            if (!ProductManager.getInstance().hasActiveStandard()) {
                String hint = String.format(appContext.getString(R.string.add_g_limit), l.premiumLimit);
                ToastUtils.showWarning(appContext.getString(R.string.add_success_delete_hint) + hint);
                return false;
            }
        }
        // With basicLimit 3 and premiumLimit 6, a count of 4 passes only when hasActivePlan is
        // true. A count of 6 must also pass the hasActiveStandard check above.
        if (editFileCounter >= l.basicLimit) {
            if (!ProductManager.getInstance().hasActivePlan()) {
                String hint = String.format(appContext.getString(R.string.add_n_limit), l.basicLimit);
                ToastUtils.showWarning(appContext.getString(R.string.add_success_delete_hint) + hint);
                return false;
            }
        }
        ToastUtils.show(appContext.getString(R.string.add_success_delete_hint));
        return true;
    }

    public static boolean checkLimit(int type, int editFileCounter) {
        final Context appContext = FuiApplication.getInstance();
        LimitConfig l = VipCounter.getLimit(type);
        Logger.log(TAG, "c %s:", l);
        if (editFileCounter >= l.standardLimit) {
            String hint = String.format(appContext.getString(R.string.try_add_d_limit), l.standardLimit);
            ToastUtils.showWarning(hint);
            return false;
        }
        if (editFileCounter >= l.premiumLimit) {
            if (!ProductManager.getInstance().hasActiveStandard()) {
                String hint = String.format(appContext.getString(R.string.try_add_g_limit), l.premiumLimit);
                ToastUtils.showWarning(hint);
                return false;
            }
        }
        if (editFileCounter >= l.basicLimit) {
            if (!ProductManager.getInstance().hasActivePlan()) {
                String hint = String.format(appContext.getString(R.string.try_add_n_limit), l.basicLimit);
                ToastUtils.showWarning(hint);
                return false;
            }
        }
        return true;
    }
}
