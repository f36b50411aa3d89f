package com.privetra.fui.lite.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.net.FuiApi;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.net.entity.pay.OrderParam;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.utils.ShadowSecureConfig;
import com.privetra.net.ResultCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Buying VIP: the order placed with the server stays unpaid until billing says otherwise, so
 * WeChat's own "paid" answer ends in a failed pay-finished broadcast; once the test marks the
 * order paid, the same answer brings the plan and a successful broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class WXPayEntryActivityTest {
    private FuiApplication app;
    private final List<Intent> finished = new ArrayList<>();

    @Before
    public void setUp() {
        app = StandIn.signIn("20002");
        ProductManager.getInstance().clearCache(app);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished.add(intent);
            }
        }, new IntentFilter("pay_finish_action"));
    }

    private String placeOrder() {
        String[] answer = {null};
        FuiApi.getInstance().createOrder(app, new OrderParam(600, "", "", 0, 1, 1), new ResultCallback() {
            @Override
            public void onSuccess(String json) {
                answer[0] = json;
            }

            @Override
            public void onError(Throwable e) {
                answer[0] = "error:" + e;
            }
        });
        assertTrue(StandIn.await(() -> answer[0] != null));
        assertTrue(answer[0], answer[0].contains("prepayid"));
        return StandIn.server().getLastOrderId();
    }

    private void wechatAnswers(int errCode, String outTradeNo) {
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.extData = outTradeNo;
        activity.onResp(resp);
    }

    @Test
    public void anOrderStaysUnpaidUntilBillingSaysPaid() {
        String order = placeOrder();

        wechatAnswers(BaseResp.ErrCode.ERR_OK, order);
        assertTrue(StandIn.await(() -> finished.size() == 1));
        assertFalse(finished.get(0).getBooleanExtra("pay_finish_success", true));
        assertFalse(ProductManager.getInstance().hasActivePlan());

        assertTrue(StandIn.server().markPaid(order));
        wechatAnswers(BaseResp.ErrCode.ERR_OK, order);
        assertTrue(StandIn.await(() -> finished.size() == 2));
        assertTrue(finished.get(1).getBooleanExtra("pay_finish_success", false));
        assertEquals(order, finished.get(1).getStringExtra("pay_transition_id"));
        assertTrue(ProductManager.getInstance().hasActiveStandard());
    }

    @Test
    public void aCancelledPaymentAsksNothingAndFails() {
        String order = placeOrder();
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, order);
        // local broadcasts arrive through the main looper; an order query would add a second one
        assertTrue(StandIn.await(() -> finished.size() == 1));
        assertFalse(StandIn.await(() -> finished.size() > 1, 300));
        assertFalse(finished.get(0).getBooleanExtra("pay_finish_success", true));
    }
}
