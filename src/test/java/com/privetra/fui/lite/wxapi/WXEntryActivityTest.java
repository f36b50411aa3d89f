package com.privetra.fui.lite.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privetra.account.AccountManager;
import com.privetra.account.b.ShadowWxApiHolder;
import com.privetra.account.b.WxAccount;
import com.privetra.account.entity.UserEntity;
import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.utils.ShadowSecureConfig;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Signing in with WeChat: WeChat's answer comes to WXEntryActivity, which hands an agreed
 * sign-in's code to WxAccount. WeChat's servers are out of reach (the device is offline here), so
 * WxAccount answers at once, still signed out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class, ShadowWxApiHolder.class})
public class WXEntryActivityTest {

    private static void wechatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Robolectric.buildActivity(WXEntryActivity.class).get().onResp(resp);
    }

    @Test
    public void anAgreedSignInsCodeReachesWxAccount() {
        FuiApplication app = FuiApplication.getInstance();
        AccountManager.getInstance().getSession().logout(app);
        List<UserEntity> answers = new ArrayList<>();
        WxAccount.getInstance().login(app, answers::add);
        StandIn.setOnline(app, false);

        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertTrue(answers.isEmpty());
        wechatAnswers(BaseResp.ErrCode.ERR_OK, "code-1");
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }
}
