package com.privetra.fui.lite.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.privetra.account.AccountManager;
import com.privetra.account.b.WxApiHolder;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.R;
import com.privetra.fui.net.FuiApi;
import com.privetra.fui.net.entity.product.IDBundle;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.pay.PayActivity;
import com.privetra.fui.pay.entity.PayQueryResult;
import com.privetra.net.ResultCallback;
import com.privetra.net.result.Result;
import com.privetra.net.result.ResultCodeHandler;
import com.privetra.track.Logger;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.lang.reflect.Type;

/**
 * WeChat returns here after a payment (the SDK wants <application id>.wxapi.WXPayEntryActivity).
 * WeChat's answer alone proves nothing: the order is asked of the server, and only an order the
 * server reports paid is broadcast as a finished payment, with the products it now grants.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxApiHolder.getApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WxApiHolder.getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            finish();
            return;
        }
        String outTradeNo = resp instanceof PayResp ? ((PayResp) resp).extData : null;
        if (resp.errCode != BaseResp.ErrCode.ERR_OK || outTradeNo == null) {
            ToastUtils.show(this, R.string.pay_wx_cancel);
            PayActivity.sendPayFinishBroadcast(this, false, null, outTradeNo, null);
            finish();
            return;
        }
        queryOrder(getApplicationContext(), outTradeNo);
        finish();
    }

    static void queryOrder(final Context context, final String outTradeNo) {
        FuiApi.getInstance().queryOrder(context, outTradeNo, new ResultCallback() {
            @Override
            public void onSuccess(String json) {
                Type type = new TypeToken<Result<PayQueryResult>>() {
                }.getType();
                Result<PayQueryResult> result = PersistUtil.gson.fromJson(json, type);
                if (result == null || result.getCode() != 0 || result.getData() == null) {
                    if (result != null) {
                        ResultCodeHandler.handleResultCode(result.getCode());
                    }
                    PayActivity.sendPayFinishBroadcast(context, false, null, outTradeNo, null);
                    return;
                }
                PayQueryResult paid = result.getData();
                IDBundle ids = new IDBundle("", AccountManager.getInstance().getUserSourceId(),
                        AccountManager.getInstance().getUnionId());
                ProductManager.getInstance().saveProducts(context, paid.getProducts(), ids.hashCode());
                PayActivity.sendPayFinishBroadcast(context, true, null, outTradeNo, paid.getCoupons());
            }

            @Override
            public void onError(Throwable e) {
                Logger.logError("WXPay", e, "");
                PayActivity.sendPayFinishBroadcast(context, false, null, outTradeNo, null);
            }
        });
    }
}
