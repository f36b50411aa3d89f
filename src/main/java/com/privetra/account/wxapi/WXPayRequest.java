package com.privetra.account.wxapi;

import com.privetra.account.b.WxApiHolder;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the server's unified order to the WeChat app.
 */
public class WXPayRequest {

    public static void sendPayRequest(String orderJson) throws JSONException {
        JSONObject json = new JSONObject(orderJson);
        PayReq req = new PayReq();
        req.appId = json.getString("appid");
        req.partnerId = json.getString("partnerid");
        req.prepayId = json.getString("prepayid");
        req.packageValue = json.getString("package");
        req.nonceStr = json.getString("noncestr");
        req.timeStamp = json.getString("timestamp");
        req.sign = json.getString("sign");
        req.extData = json.optString("extData", null);
        WxApiHolder.getApi().sendReq(req);
    }
}
