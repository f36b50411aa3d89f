/*
 * Builds a private-message request with a fresh id and the signed-in user as sender, then sends it
 * from the constructor through FuiApi.
 */
package com.privetra.fui.bz.social.entity.comment;

import com.privetra.account.AccountManager;
import com.privetra.base.IdGenerator;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.net.FuiApi;
import com.privetra.net.ResultCallback;

public class CreatePM extends CreateParam {

    public CreatePM(String toUid, String content) {
        // All fields are set before createPm, so the request is handed a completed object.
        id = IdGenerator.nextId();
        fromUID = AccountManager.getInstance().getUidString();
        this.toUID = toUid;
        this.content = content;
        // A failed send is told to the user; success needs no word.
        FuiApi.getInstance().createPm(FuiApplication.getInstance(), this, new ResultCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils.show(R.string.pm_failed);
            }
        });
    }

}
