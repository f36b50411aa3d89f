/*
 * Receives QQ share outcomes: a completed share is reported through AccountManager.notifyShared,
 * and an error or cancel only shows the matching toast.
 */
package com.privetra.account.a;

import com.privetra.account.AccountManager;
import com.privetra.account.R;
import com.privetra.common.util.ui.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QqShareListener implements IUiListener {
    @Override
    public void onComplete(Object o) {
        AccountManager.notifyShared();
    }

    @Override
    public void onError(UiError uiError) {
        showToast(R.string.share_error);
    }

    @Override
    public void onCancel() {
        showToast(R.string.share_cancel);
    }

    private void showToast(int resId) {
        ToastUtils.show(resId);
    }
}
