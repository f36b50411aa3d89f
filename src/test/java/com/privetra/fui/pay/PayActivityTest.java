package com.privetra.fui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.net.dialog.DialogHelper;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The pay screen shows the chosen plan's price; a coupon code redeemed with the server takes its
 * money off the plan it is for, while an expired code leaves the price alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class PayActivityTest {
    private static final long DAY = 24L * 3600 * 1000;
    private PayActivity activity;

    @Before
    public void setUp() {
        FuiApplication app = StandIn.signIn("20010");
        ProductManager.getInstance().clearCache(app);
        boolean[] done = {false};
        ProductManager.getInstance().fetchProducts(app, true, () -> done[0] = true);
        assertTrue(StandIn.await(() -> done[0]));
        activity = Robolectric.buildActivity(PayActivity.class).setup().get();
        activity.findViewById(R.id.pay_item_1).performClick();
    }

    private String price() {
        return ((TextView) activity.findViewById(R.id.pay_main_price)).getText().toString()
                + ((TextView) activity.findViewById(R.id.pay_sub_price)).getText().toString();
    }

    private void redeem(String code) {
        activity.findViewById(R.id.coupon_use).performClick();
        Intent result = new Intent().putExtra("dialog_type_key", 7001).putExtra("dia_input", new String[]{code});
        DialogHelper.getInstance().onActivityResult(activity, 100, Activity.RESULT_OK, result);
    }

    @Test
    public void aCouponTakesItsMoneyOffItsPlan() {
        assertEquals("6", price());
        StandIn.server().addCoupon("SAVE30001", 0, 300, 1, 1, System.currentTimeMillis() + DAY);
        redeem("SAVE30001");
        assertTrue(StandIn.await(() -> "3".equals(price())));
        assertEquals("-3", ((TextView) activity.findViewById(R.id.pay_discount)).getText().toString());
    }

    @Test
    public void anExpiredCouponChangesNothing() {
        StandIn.server().addCoupon("OLD300001", 0, 300, 1, 1, System.currentTimeMillis() - DAY);
        redeem("OLD300001");
        StandIn.await(() -> false, 1000);
        assertEquals("6", price());
    }

    @Test
    public void aPrivilegeCodeGrantsThePlanAtOnce() {
        StandIn.server().addCoupon("GIFT10001", 2, 0, 1, 1, System.currentTimeMillis() + DAY);
        redeem("GIFT10001");
        assertTrue(StandIn.await(() -> ProductManager.getInstance().hasActiveStandard()));
    }
}
