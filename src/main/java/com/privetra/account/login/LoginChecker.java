package com.privetra.account.login;

import com.privetra.account.AccountManager2;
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
        AccountManager2.getInstance().getSession();
    }

    public static boolean isLoggedIn() {
        return AccountManager2.getInstance().isLoggedIn();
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
