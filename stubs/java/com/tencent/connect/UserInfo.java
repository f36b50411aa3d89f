// Stand-in for the QQ open SDK's com.tencent.connect.UserInfo, which no served registry has.
// Without the SDK there is no QQ server to ask, so the request ends in onError.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "QQ SDK not available", null));
    }
}
