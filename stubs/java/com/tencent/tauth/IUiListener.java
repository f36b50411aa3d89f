// Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener, which no served registry has.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
