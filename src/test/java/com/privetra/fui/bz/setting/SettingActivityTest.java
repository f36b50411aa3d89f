package com.privetra.fui.bz.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.privetra.account.AccountManager2;
import com.privetra.account.b.ShadowWxApiHolder;
import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.utils.ShadowSecureConfig;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The settings screen: sign-in and sign-out follow whichever account is signed in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class SettingActivityTest {

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static String label(SettingActivity settings) {
        return ((TextView) settings.findViewById(R.id.setting_login)).getText().toString();
    }

    @Test
    @Config(shadows = ShadowWxApiHolder.class)
    public void aWechatUserSignsInAndOutHere() {
        FuiApplication app = FuiApplication.getInstance();
        AccountManager2.getInstance().getSession().logout(app);
        ShadowWxApiHolder.sent.clear();
        SettingActivity settings = open();
        assertEquals(app.getString(R.string.setting_login), label(settings));
        settings.findViewById(R.id.setting_login_wx).performClick();
        assertEquals("snsapi_userinfo", ((SendAuth.Req) ShadowWxApiHolder.sent.get(0)).scope);

        StandIn.signIn("21001");
        settings = open();
        assertEquals(app.getString(R.string.setting_logout), label(settings));
        assertEquals(View.GONE, settings.findViewById(R.id.setting_login_wx).getVisibility());
        settings.findViewById(R.id.setting_login).performClick();
        assertFalse(AccountManager2.getInstance().isLoggedIn());
        assertEquals(app.getString(R.string.setting_login), label(settings));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_login_wx).getVisibility());
    }
}
