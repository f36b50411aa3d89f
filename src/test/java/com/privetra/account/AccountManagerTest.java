package com.privetra.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.privetra.account.b.WxAccount;
import com.privetra.account.entity.UserEntity;
import com.privetra.common.util.ContextHolder;
import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A sign-in the server accepted is kept across a reload; a refused one is not; logout clears it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class AccountManagerTest {

    @Test
    public void loginStateIsKeptAndCleared() {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(app);
        WxAccount wx = WxAccount.getInstance();
        // the singleton outlives tests: forget a sign-in another test made
        AccountManager.getInstance().getSession().logout(app);
        assertFalse(AccountManager.getInstance().isLoggedIn());

        UserEntity refused = new UserEntity("open-1", "token-1", "7200").setSource(2);
        assertFalse(wx.handleLoginResponse(app, refused, "{\"code\":7,\"msg\":\"no\"}"));
        assertNull(AccountStorage.getWxUser(app));

        UserEntity user = new UserEntity("open-1", "token-1", "7200").setSource(2);
        assertTrue(wx.handleLoginResponse(app, user,
                "{\"code\":0,\"data\":{\"inviteCode\":\"1234\",\"nickName\":\"Ann\",\"followerCount\":3}}"));
        wx.loadUser();
        AccountManager manager = AccountManager.getInstance();
        assertTrue(manager.isLoggedIn());
        assertEquals(1234L, manager.getUid());
        assertEquals("1234", manager.getUidString());
        assertEquals("open-1", manager.getUserSourceId());
        assertEquals("Ann", manager.getUser().nickName);

        manager.getSession().logout(app);
        assertFalse(manager.isLoggedIn());
        assertNull(AccountStorage.getWxUser(app));
        wx.loadUser();
        assertFalse(manager.isLoggedIn());
    }
}
