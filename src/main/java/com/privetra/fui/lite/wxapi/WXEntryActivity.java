package com.privetra.fui.lite.wxapi;

import com.privetra.account.b.WxAccount;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * WeChat returns here after a sign-in (the SDK wants <application id>.wxapi.WXEntryActivity); the
 * answer is taken from the intent as WXPayEntryActivity takes a payment's. An agreed sign-in's
 * code goes to WxAccount, which trades it for the user; any other answer ends the sign-in here.
 */
public class WXEntryActivity extends WXPayEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            WxAccount.getInstance().fetchToken(((SendAuth.Resp) resp).code);
        }
        finish();
    }
}
