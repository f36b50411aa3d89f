package com.privetra.account.b;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Test-only: the WeChat app on the device. It counts as installed and keeps the requests handed
 * to it, which a test clears; it pays nothing (the test answers for it through WXPayEntryActivity).
 */
@Implements(WxApiHolder.class)
public class ShadowWxApiHolder {
    public static final List<BaseReq> sent = new ArrayList<>();

    private static final IWXAPI WECHAT = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
            new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
                if ("sendReq".equals(method.getName())) {
                    sent.add((BaseReq) args[0]);
                    return true;
                }
                if ("isWXAppInstalled".equals(method.getName())) {
                    return true;
                }
                Class<?> type = method.getReturnType();
                return type == boolean.class ? false : type == int.class ? 0 : null;
            });

    @Implementation
    public static IWXAPI getApi() {
        return WECHAT;
    }

    @Implementation
    public static boolean isInstalled() {
        return true;
    }
}
