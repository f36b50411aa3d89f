/*
 * Manages one QQ login session and also shares images through QQ. On construction it restores a
 * saved user and pushes that user's token into the SDK. It runs the QQ authorization, profile and
 * union-id requests as a chain of listener callbacks. It then uploads or stores the user and
 * reports a result code to the caller's LoginCallback. The Tencent instance and the user field are
 * the shared state: loadUser seeds the SDK, parseToken overwrites its token after a new
 * authorization, and logout clears both. onActivityResult hands activity results to the SDK so its
 * login listeners can fire.
 */
package com.privetra.account.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.privetra.account.AccountInfo;
import com.privetra.account.AccountManager;
import com.privetra.account.AccountSession;
import com.privetra.account.AccountStorage;
import com.privetra.account.LoginCallback;
import com.privetra.account.R;
import com.privetra.account.entity.UserEntity;
import com.privetra.common.util.NetworkUtil;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.ui.ToastUtils;
import com.privetra.net.ResultCallback;
import com.privetra.track.ButtonType;
import com.privetra.track.Logger;
import com.privetra.track.analytics.EventTracker;
import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QqAccount extends AccountSession {

    private static final String logTag = QqAccount.class.getSimpleName();

    /**
     * Current QQ user. It is restored from storage by loadUser and overwritten by every result the
     * login handler receives, including a null one. logout sets it back to null.
     */
    private UserEntity user;

    /**
     * Assigned on every loadUser call, so it is non-null once construction finishes. The login,
     * profile, union-id and share calls all go through this instance.
     */
    private Tencent tencent;

    /**
     * One listener shared by both share methods, so every share reports through the same
     * callbacks.
     */
    private QqShareListener shareListener;

    /**
     * Private, so the only instance is the one QqInstanceHolder builds. loadUser reads storage and
     * builds the SDK client here, so AccountManager.getContext() must be usable by then.
     */
    private QqAccount() {
        shareListener = new QqShareListener();
        loadUser();
    }

    @Override
    public UserEntity getUser() {
        return user;
    }

    @Override
    public void saveUser(UserEntity userEntity) {
        // Only the stored QQ copy changes; the in-memory user field and the SDK token are left as
        // they are.
        String userJson = PersistUtil.gson.toJson(userEntity);
        AccountStorage.saveQqUser(AccountManager.getContext(), userJson);
    }

    @Override
    public void loadUser() {
        String userJson = AccountStorage.getQqUser(AccountManager.getContext());
        // The client is reassigned on every call, whether or not a user is stored.
        tencent = Tencent.createInstance(AccountInfo.getQqAppId(), AccountManager.getContext());
        if (!TextUtils.isEmpty(userJson)) {
            user = PersistUtil.gson.fromJson(userJson, UserEntity.class);
            // The saved token and openid are pushed into the SDK so isLoggedIn can succeed without
            // a new authorization.
            tencent.setAccessToken(user.token, user.expires);
            tencent.setOpenId(user.sourceID);
        }
    }

    /**
     * Holder idiom: the instance, and with it the storage read, is created on the first
     * getInstance call, and class initialization makes that happen once.
     */
    public static QqAccount getInstance() {
        return QqInstanceHolder.INSTANCE;
    }

    private static class QqInstanceHolder {
        private static final QqAccount INSTANCE = new QqAccount();
    }

    /**
     * Every result is first handed to the SDK with a listener that only logs. A second delivery
     * through handleResultData happens only for request code 10100 paired with one of the three
     * listed result codes. Only that case returns true, telling the caller the result was
     * consumed.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        IUiListener listener = new QqLoginListener();
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        boolean ret = false;
        if (requestCode == 10100) {
            if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                Tencent.handleResultData(data, listener);
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public boolean isLoggedIn() {
        // All three checks are needed: a valid SDK session is not enough when no user was restored
        // or user.valid() rejects it.
        return tencent.isSessionValid() && null != user && user.valid();
    }

    @Override
    public boolean logout(Context context) {
        // The in-memory user is cleared first, then the SDK is released and logged out, then the
        // stored copy is erased and listeners are notified. The method returns true
        // unconditionally.
        if (user != null) {
            user.clear();
        }
        user = null;
        tencent.releaseResource();
        tencent.logout(context);
        AccountStorage.saveQqUser(AccountManager.getContext(), null);
        AccountManager.notifyLogout();
        return true;
    }

    /**
     * qq登陆
     *
     * @param context  context
     * @param callback result handler
     */
    @Override
    public void login(Context context, LoginCallback callback) {
        // The button event is tracked before the install check, so it is counted even when QQ is
        // missing. In that case 1050 is logged as the result and the auth flow never starts.
        EventTracker.onEvent(context, ButtonType.Login_QQ);
        if (!tencent.isQQInstalled(context)) {
            EventTracker.onEvent(context, "login_result", String.valueOf(1050));
            ToastUtils.show(context, context.getString(R.string.not_qq_hint));
            return;
        }
        // Receives every outcome of the chain below. On failure the user is null, yet it still
        // overwrites the user field and is passed to callback.onLogin.
        LoginResultHandler resultHandler = new LoginResultHandler() {
            @Override
            public void onResult(int errCode, UserEntity user) {
                EventTracker.onEvent(context, "login_result", String.valueOf(errCode));
                QqAccount.this.user = user;
                callback.onLogin(user);//this could be null
                // Code 0 maps to no message, so success shows no toast. For example, 2001 (the
                // profile request failed) shows auth_error even though a token-bearing user is
                // still passed along.
                int msgId = messageFor(errCode);
                if (msgId != 0) {
                    ToastUtils.show(context, context.getString(msgId));
                }
            }

            private int messageFor(int errCode) {
                switch (errCode) {
                    case 1000:
                    case 1001:
                        return R.string.auth_cancel;
                    case 2000:
                    case 2001:
                        return R.string.auth_error;
                    case 2100:
                    case 2101:
                        return R.string.auth_json_error;
                    case 3000:
                        return R.string.auth_code;
                }
                return 0;
            }
        };
        // When a session already exists, authorize only shows a toast and never calls
        // resultHandler, so the callback gets nothing. The login_action event is tracked either
        // way.
        authorize(context, tencent, resultHandler);
        EventTracker.onEvent(context, "login_action", "In");
    }

    /**
     * Starts the SDK login from the current activity with the "all" scope string. The anonymous
     * listener turns each SDK outcome into one handler code.
     */
    private void authorize(final Context context, final Tencent tencent, final LoginResultHandler handler) {
        if (!isLoggedIn()) {
            tencent.login(AccountManager.getCurrentActivity(), "all", new QqLoginListener() {
                @Override
                public void onComplete(Object authInfo) {
                    // The cast assumes the SDK delivers its successful auth payload as a
                    // JSONObject.
                    handleAuthResponse(context, tencent, (JSONObject) authInfo, handler);
                }

                @Override
                public void onError(UiError error) {
                    if (null != error) {
                        EventTracker.reportError(context, "qL:" + error);
                    }
                    // An SDK auth error maps to 2000 and a user cancel to 1000, both with a null
                    // user.
                    handler.onResult(2000, null);
                }

                @Override
                public void onCancel() {
                    handler.onResult(1000, null);
                }
            });
        } else {
            ToastUtils.show(context, context.getString(R.string.auth_login));
        }
    }

    /**
     * A "ret" of 0 continues to the profile request, any other value reports 3000, and a missing
     * "ret" reports 2101. parseToken can still return null here. fetchUserInfo then builds a fresh
     * UserEntity if the profile call succeeds, and that user carries no token.
     */
    private void handleAuthResponse(Context context, Tencent tencent, JSONObject response, LoginResultHandler handler) {
        try {
            int ret = response.getInt("ret");
            if (0 == ret) {
                UserEntity qqUser = parseToken(tencent, response);
                fetchUserInfo(context, tencent, qqUser, handler);
            } else {
                handler.onResult(3000, null);
            }
        } catch (JSONException e) {
            handler.onResult(2101, null);
        }
    }

    private void fetchUserInfo(final Context context, Tencent tencent, final UserEntity existing, final LoginResultHandler handler) {
        // The profile request uses the SDK token that parseToken has just set.
        QQToken qqToken = tencent.getQQToken();
        UserInfo userInfo = new UserInfo(context, qqToken);
        userInfo.getUserInfo(new QqLoginListener() {

            @Override
            public void onComplete(Object userInfo) {
                JSONObject info = (JSONObject) userInfo;
                try {
                    // All three keys are required; if any is missing, the catch reports 2101 with
                    // the token-only user.
                    String nickname = info.getString("nickname");
                    String avatar = info.getString("figureurl_qq_2");
                    String gender = info.getString("gender");
                    // Profile fields are written onto the user from parseToken, so its token,
                    // openid and expiry are kept.
                    UserEntity user = existing;
                    if (null == user) {
                        user = new UserEntity();
                    }
                    user.setNickName(nickname).setAvatar(avatar).setGender(UserEntity.getGenderByString(gender));
                    notifyResult(0, user);
                } catch (JSONException e) {
                    notifyResult(2101, existing);
                }
            }

            @Override
            public void onError(UiError uiError) {
                // A profile error or cancel still continues with the token-only user. Only the
                // code differs (2001 or 1001), and the login handler turns it into a toast.
                notifyResult(2001, existing);
            }

            @Override
            public void onCancel() {
                notifyResult(1001, existing);
            }

            // A null user ends the chain at once. Otherwise the union id is fetched first and
            // stored on the user before it is persisted. Each branch of requestUnionId emits one
            // value, either the id or an empty string.
            private void notifyResult(final int errCode, final UserEntity user) {
                if (null == user) {
                    handler.onResult(errCode, null);
                    return;
                }
                final long fetchUnionTime = System.currentTimeMillis();
                Observable<String> op = fetchUnionId(context);
                op.subscribe((Consumer<String>) unionid -> {
                    Logger.log(logTag, "Get: %s, in: %dms", unionid, (System.currentTimeMillis() - fetchUnionTime));
                    user.unionID = unionid;
                    persistAndNotify(errCode, user, handler);
                });
            }

            // Online, the user is uploaded and the reply goes to handleLoginResponse. If that
            // returns false, the chain stops with no notifyLogin and no handler call. An upload
            // error still reports the user under the original code, without notifyLogin. Offline,
            // the user is written straight to storage and reported, also without notifyLogin.
            private void persistAndNotify(final int errCode, final UserEntity user, final LoginResultHandler handler) {
                if (NetworkUtil.isNetworkConnected(context)) {
                    AccountManager.uploadUser(user, new ResultCallback() {
                        @Override
                        public void onSuccess(String json) {
                            boolean saved = QqAccount.this.handleLoginResponse(context, user, json);
                            if (!saved) {
                                return;
                            }
                            AccountManager.notifyLogin();
                            handler.onResult(errCode, user);
                        }

                        @Override
                        public void onError(Throwable error) {
                            Logger.log(logTag, error, "");
                            handler.onResult(errCode, user);
                        }
                    });
                } else {
                    AccountStorage.saveQqUser(AccountManager.getContext(), PersistUtil.gson.toJson(user));
                    handler.onResult(errCode, user);
                }
            }

            private Observable<String> fetchUnionId(final Context context) {
                // Observable.create defers the request until notifyResult subscribes.
                return Observable.create((ObservableOnSubscribe<String>) emitter -> {
                    requestUnionId(context, emitter);
                });
            }

            private void requestUnionId(Context context, final ObservableEmitter<String> emitter) {
                // Without a valid SDK session no union id can be requested, so an empty string is
                // emitted and the user's unionID becomes empty.
                if (null == QqAccount.this.tencent || !QqAccount.this.tencent.isSessionValid()) {
                    emitter.onNext("");
                    return;
                }

                IUiListener listener = new IUiListener() {
                    @Override
                    public void onComplete(Object userInfo) {
                        if (null == userInfo) {
                            emitter.onNext("");
                            return;
                        }
                        JSONObject info = (JSONObject) userInfo;
                        try {
                            // A reply without "unionid" gives an empty string, as an error or a
                            // cancel does, so login never fails at this step.
                            String unionid = info.getString("unionid");
                            emitter.onNext(unionid);
                        } catch (JSONException e) {
                            emitter.onNext("");
                        }
                    }

                    @Override
                    public void onError(UiError uiError) {
                        emitter.onNext("");
                    }

                    @Override
                    public void onCancel() {
                        emitter.onNext("");
                    }
                };
                UnionInfo userInfo = new UnionInfo(context, QqAccount.this.tencent.getQQToken());
                userInfo.getUnionId(listener);
            }
        });
    }

    /**
     * All three fields are read before the SDK is touched. A response missing any of them
     * therefore leaves the SDK token unchanged and returns null. Source is set to 1, while the
     * WeChat flow uses 2.
     */
    private UserEntity parseToken(Tencent tencent, JSONObject response) {
        try {
            String token = response.getString("access_token");
            String expires = response.getString("expires_in");
            String openId = response.getString("openid");

            tencent.setAccessToken(token, expires);
            tencent.setOpenId(openId);
            return new UserEntity(openId, token, expires).setSource(1);
        } catch (Exception ignored) {
        }
        return null;
    }

    public void shareImage(Activity activity, String image) {
        sendShareImage(activity, tencent, image);
    }

    private void sendShareImage(final Activity activity, final Tencent tencent, String image) {
        final Bundle bundle = new Bundle();
        // The share title format string is filled with the short app name, and the local path and
        // image URL both get the caller's image value.
        String title = String.format(activity.getString(R.string.share_app_title), activity.getString(R.string.app_short_name));
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        bundle.putString("summary", activity.getString(R.string.share_app_sum));
        bundle.putString("imageLocalUrl", image);
        bundle.putString("imageUrl", image);
        bundle.putString("cflag", "附加功能");
        bundle.putString("targetUrl", "http://a.app.qq.com/o/simple.jsp?pkgname=com.example.sampleapp");
        bundle.putString("appName", activity.getString(R.string.app_short_name));
        tencent.shareToQQ(activity, bundle, shareListener);
    }

    public void shareImages(Activity activity, String image, ArrayList<String> images) {
        sendShareImages(activity, tencent, image, images);
    }

    /**
     * Sends through the same shareListener as sendShareImage.
     */
    public void sendShareImages(Activity activity, Tencent tencent, String image, ArrayList<String> images) {
        Bundle bundle = new Bundle();
        String title = String.format(activity.getString(R.string.share_app_title), activity.getString(R.string.app_short_name));
        bundle.putStringArrayList("imageUrl", images);
        bundle.putString("imageLocalUrl", image);
        bundle.putString("imageUrl", image);
        bundle.putString("targetUrl", "http://a.app.qq.com/o/simple.jsp?pkgname=com.example.sampleapp");
        bundle.putString("appName", activity.getString(R.string.app_short_name));
        bundle.putInt("req_type", 1);
        bundle.putInt("cflag", 1);
        bundle.putString("summary", activity.getString(R.string.share_app_sum));
        bundle.putString("title", title);
        tencent.shareToQQ(activity, bundle, shareListener);
    }

    /**
     * Sink for the QQ login chain. 0 means success, 1000/1001 a cancel, 2000/2001 a failed
     * request, 2101 a JSON error and 3000 a non-zero "ret". The user is null whenever the chain
     * could not build one.
     */
    private interface LoginResultHandler {
        /**
         * callback the login result
         *
         * @param errCode error code
         * @param user    user
         */
        void onResult(int errCode, UserEntity user);
    }
}
