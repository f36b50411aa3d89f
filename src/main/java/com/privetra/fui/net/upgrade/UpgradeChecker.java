/*
 * Asks the server, at most once per hour stamp, whether the logged-in account must sign in again,
 * and logs it out when told to. checkForUpdate compares the current stamp with the one stored in
 * preferences and stores the new one. Only after that does it check the login state and call
 * checkRelogin. A result code of 4000 from that call triggers logout.
 */
package com.privetra.fui.net.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.privetra.account.AccountManager;
import com.privetra.account.AccountSession;
import com.privetra.common.image.DateUtil;
import com.privetra.common.util.NetworkUtil;
import com.privetra.common.util.PersistUtil;
import com.privetra.fui.net.FuiApi;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.net.ResultCallback;
import com.privetra.net.result.Result;
import com.privetra.track.Logger;

public class UpgradeChecker {

    private static class Holder {
        private static final UpgradeChecker instance = new UpgradeChecker();
    }

    private UpgradeChecker() {
    }

    public static UpgradeChecker getInstance() {
        return Holder.instance;
    }

    public void checkForUpdate(final Context context) {
        if (!NetworkUtil.isNetworkConnected(context)) {
            return;
        }

        final String lastHour = AppPreferences.getLogoutCheckHour(context);
        final String nowHour = DateUtil.formatHourStamp();
        if (!TextUtils.isEmpty(lastHour)) {
            // A stamp that is not later than the stored one, e.g. the same hour again, skips the
            // check; this relies on stamps comparing as strings in time order.
            if (nowHour.compareTo(lastHour) <= 0) {
                return;
            }
        }

        // Stored before the login check, so an hour in which the user was logged out also counts
        // as checked.
        AppPreferences.setLogoutCheckHour(context, nowHour);

        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }

        final FuiApi impl = FuiApi.getInstance();
        final String account = AccountManager.getInstance().getAccount();
        impl.checkRelogin(context, account, new ResultCallback() {
            @Override
            public void onSuccess(String json) {
                if (TextUtils.isEmpty(json)) {
                    return;
                }

                Result result = PersistUtil.gson.fromJson(json, Result.class);
                if (result == null) {
                    return;
                }

                int resCode = result.getCode();
                // Only code 4000 logs the user out; any other code is ignored.
                if (resCode == 4000) {
                    logout(context);
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.error("JoeyFui", e, "");
            }
        });
    }

    /**
     * Does nothing when the user is not logged in or has no session.
     */
    public static void logout(Context context) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        AccountSession as = AccountManager.getInstance().getSession();
        if (as == null) {
            return;
        }

        as.logout(context);
    }
}
