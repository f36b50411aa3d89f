package com.privetra.account.a;

import com.privetra.track.Logger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QqLoginListener implements IUiListener {
    @Override
    public void onComplete(Object o) {
        // the response may carry the access token, so only its type is logged
        Logger.log("AppLog", null == o ? "null" : o.getClass().getSimpleName());
    }

    @Override
    public void onError(UiError uiError) {
        Logger.log("AppLog", "", uiError);
    }

    @Override
    public void onCancel() {
        Logger.log("AppLog", "");
    }
}
