// Stand-in for the QQ open SDK's com.tencent.connect.UnionInfo, which no served registry has.
// Without the SDK there is no QQ server to ask, so the request ends in onError.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UnionInfo {
    public UnionInfo(Context context, QQToken token) {
    }

    public void getUnionId(IUiListener listener) {
        listener.onError(new UiError(-1, "QQ SDK not available", null));
    }
}
