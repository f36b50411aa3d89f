package com.privetra.fui.net.entity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.net.dialog.DialogHelper;
import com.privetra.fui.net.dialog.DialogUtil;
import com.privetra.fui.pay.PayActivity;
import com.privetra.fui.pay.limit.LimitChecker;
import com.privetra.fui.pay.limit.VipCounter;
import com.privetra.fui.utils.ShadowSecureConfig;
import com.privetra.net.ApiClient;
import com.privetra.net.TextCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The product list comes from the server and decides what the user may use: an item on sale is
 * refused without a plan, online or offline, and the basic caps apply; a bought plan opens it and
 * lifts the caps; and, as written, a server that keeps failing makes the gate fail open. In China a
 * locked item is first on trial, then its prompt leads to the pay screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class ProductManagerTest {
    private FuiApplication app;

    @Before
    public void setUp() throws Exception {
        app = StandIn.signIn("20001");
        StandIn.resetNetToggle();
        ProductManager.getInstance().clearCache(app);
    }

    @After
    public void tearDown() throws Exception {
        StandIn.resetNetToggle();
        StandIn.setOnline(app, true);
    }

    private void fetch() {
        boolean[] done = {false};
        ProductManager.getInstance().fetchProducts(app, true, () -> done[0] = true);
        assertTrue("products", StandIn.await(() -> done[0]));
    }

    @Test
    public void vipGateAnswersOnlineOfflineAndAfterFailedCalls() {
        ProductManager products = ProductManager.getInstance();
        fetch();
        assertFalse(products.hasActivePlan());
        assertTrue(products.canUse(0));
        assertFalse(products.canUse(2500));
        assertEquals(3, VipCounter.getLimit());
        assertFalse(LimitChecker.checkLimit(1, 3));

        StandIn.setOnline(app, false);
        assertFalse(products.canUse(2500));

        StandIn.setOnline(app, true);
        int[] failed = {0};
        for (int i = 0; i < 6; i++) {
            ApiClient.getAsync(app, StandIn.url() + "/missing/" + i, 1, null, new TextCallback() {
                @Override
                public void onText(String text) {
                }

                @Override
                public void onThrowable(Throwable throwable) {
                    failed[0]++;
                }
            });
            int expected = i + 1;
            assertTrue(StandIn.await(() -> failed[0] == expected));
        }
        assertTrue(products.canUse(2500));
    }

    @Test
    public void aBoughtPlanOpensItemsOnSale() {
        // a user of its own, so the other tests here meet no plan whatever their order
        app = StandIn.signIn("20012");
        StandIn.server().markPaid(StandIn.placeOrder(app, 600, 1));
        ProductManager.getInstance().clearCache(app);
        fetch();
        assertTrue(ProductManager.getInstance().hasActiveStandard());
        assertTrue(ProductManager.getInstance().canUse(2500));
        assertEquals(666, VipCounter.getLimit());
        assertTrue(LimitChecker.checkLimit(1, 10));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void aLockedItemIsOnTrialThenOpensThePayScreen() {
        // a user of its own: another test here buys a plan
        app = StandIn.signIn("20011");
        ProductManager.getInstance().clearCache(app);
        fetch();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DialogUtil.clearOrderDir(app, 2500);
        assertEquals(4, ProductManager.getInstance().checkAndPrompt(activity, 2500, DialogHelper.getInstance()));
        for (int i = 0; i < 5; i++) {
            DialogUtil.onProductChecked(activity, 2500);
        }
        assertEquals(-3, ProductManager.getInstance().checkAndPrompt(activity, 2500, DialogHelper.getInstance()));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent[] next = {null};
        assertTrue(StandIn.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(PayActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
