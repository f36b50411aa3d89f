package com.privetra.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in users as JSON, one per sign-in service, in the prefs file "account".
 */
public class AccountStorage {
    private static final String FILE = "account";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void saveQqUser(Context context, String userJson) {
        prefs(context).edit().putString("qq_user", userJson).apply();
    }

    public static String getQqUser(Context context) {
        return prefs(context).getString("qq_user", null);
    }

    public static void saveWxUser(Context context, String userJson) {
        prefs(context).edit().putString("wx_user", userJson).apply();
    }

    public static String getWxUser(Context context) {
        return prefs(context).getString("wx_user", null);
    }

    /**
     * The account that early versions stored; null removes it.
     */
    public static void setAccount(Context context, String account) {
        prefs(context).edit().putString("account", account).apply();
    }
}
