package com.privetra.fui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.widget.TextView;

import com.privetra.account.AccountManager;
import com.privetra.account.b.ShadowWxApiHolder;
import com.privetra.common.image.DateUtil;
import com.privetra.common.image.Throttle;
import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.lite.wxapi.WXPayEntryActivity;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.net.dialog.DialogHelper;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.utils.ShadowSecureConfig;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * The pay screen places an order for the chosen plan with the server and hands it to WeChat; the
 * order stays unpaid whatever WeChat answers until billing takes money. A new user pays one fen.
 * The agreement opens from its title.
 * A coupon code redeemed with the server takes its money off the plan it is for and is unlocked
 * again when the user leaves unpaid, while an expired code leaves the price alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class PayActivityTest {
    private static final long DAY = 24L * 3600 * 1000;
    private PayActivity activity;

    @Before
    public void setUp() throws Exception {
        FuiApplication app = StandIn.signIn("20010");
        // the pay button's throttle is process-wide: forget the taps of earlier tests
        Field taps = Throttle.class.getDeclaredField("lastTimes");
        taps.setAccessible(true);
        ((SparseArray<?>) taps.get(Throttle.getInstance())).clear();
        ShadowWxApiHolder.sent.clear();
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
    @Config(shadows = ShadowWxApiHolder.class)
    public void anOrderIsPlacedAndStaysUnpaid() {
        activity.findViewById(R.id.pay_go).performClick();
        assertTrue(StandIn.await(() -> ShadowWxApiHolder.sent.size() == 1));
        String order = StandIn.server().getLastOrderId();
        PayReq request = (PayReq) ShadowWxApiHolder.sent.get(0);
        assertEquals("wx" + order, request.prepayId);
        assertEquals(600, StandIn.server().getOrder(order).get("totalFee").getAsInt());

        // WeChat says paid, but billing took no money: the server's order decides
        PayResp answer = new PayResp();
        answer.errCode = BaseResp.ErrCode.ERR_OK;
        answer.extData = request.extData;
        Robolectric.buildActivity(WXPayEntryActivity.class).get().onResp(answer);
        StandIn.await(() -> false, 1000);
        assertFalse(ProductManager.getInstance().hasActivePlan());
    }

    @Test
    @Config(shadows = ShadowWxApiHolder.class)
    public void aNewUserPaysOneFen() {
        AccountManager.getInstance().getUser().newUser = true;
        activity.findViewById(R.id.pay_go).performClick();
        assertTrue(StandIn.await(() -> ShadowWxApiHolder.sent.size() == 1));
        assertEquals(1, StandIn.server().getOrder(StandIn.server().getLastOrderId()).get("totalFee").getAsInt());
    }

    @Test
    public void theAgreementOpensWithTodaysDate() {
        activity.findViewById(R.id.agreement_title).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), started.getComponent().getClassName());
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, started).setup().get();
        assertTrue(((TextView) agreement.findViewById(R.id.agreement_content)).getText().length() > 0);
        assertEquals(DateUtil.todayDotted(), ((TextView) agreement.findViewById(R.id.agreement_time)).getText().toString());
    }

    @Test
    public void aLockedCouponIsUnlockedOnLeaving() {
        StandIn.server().addCoupon("KEEP30001", 0, 300, 1, 1, System.currentTimeMillis() + DAY);
        redeem("KEEP30001");
        assertTrue(StandIn.await(() -> AppPreferences.getLockedCoupons(activity).contains("KEEP30001")));
        activity.onBackPressed();
        assertTrue(StandIn.await(() -> AppPreferences.getLockedCoupons(activity).isEmpty()));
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
