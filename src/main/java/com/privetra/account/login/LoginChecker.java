package com.privetra.account.login;

import com.privetra.account.AccountManager;
import com.privetra.account.R;
import com.privetra.common.util.ui.ToastUtils;

/**
 * Gate for actions that need a signed-in user.
 */
public class LoginChecker {

    /**
     * Loads the stored sign-in once, at start.
     */
    public static void init() {
        AccountManager.getInstance().getSession();
    }

    public static boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    /**
     * Like isLoggedIn, and asks the user to sign in when not.
     */
    public static boolean checkLogin() {
        if (isLoggedIn()) {
            return true;
        }
        ToastUtils.show(R.string.login_first);
        return false;
    }

    public static boolean check() {
        return checkLogin();
    }
}
