/*
 * Keeps one shared WeChat API object, created and registered with the app id when the class is
 * first loaded. getApi probes the object and rebuilds it if the probe throws. release unregisters
 * and detaches it but keeps the reference, so later callers still receive that same object.
 */
package com.privetra.account.b;

import com.privetra.account.AccountManager;
import com.privetra.track.Logger;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxApiHolder {

    private static IWXAPI api;

    static {
        initApi();
    }

    private static void initApi() {
        api = WXAPIFactory.createWXAPI(AccountManager.getContext(), AccountManager.getWxAppId());
        api.registerApp(AccountManager.getWxAppId());
    }

    public static boolean isAppInstalled() {
        return getApi().isWXAppInstalled();
    }

    public static IWXAPI getApi() {
        try {
            api.isWXAppInstalled();
        } catch (Exception e) {
            Logger.log("AppLog", e, "");
            initApi();
        }
        return api;
    }

    public static void release() {
        if (null == api) {
            return;
        }
        try {
            api.unregisterApp();
            api.detach();
        } catch (Exception ignore) {
        }
    }

    public static boolean openApp() {
        return getApi().openWXApp();
    }

    public static boolean isInstalled() {
        return getApi().isWXAppInstalled();
    }
}
