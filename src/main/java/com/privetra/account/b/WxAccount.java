/*
 * Runs WeChat login in two steps. login stores the caller's callback and sends an authorization
 * request through the shared API. fetchToken later receives the returned code and exchanges it for
 * a token, a profile and a server account. The exchange is one RxJava chain on the io scheduler
 * that fills a single UserEntity stage by stage, then reports success or failure on the main
 * thread. fetchToken does nothing unless a login call has stored a callback first.
 */
package com.privetra.account.b;

import android.content.Context;
import android.text.TextUtils;

import com.privetra.account.AccountManager;
import com.privetra.account.AccountSession;
import com.privetra.account.AccountStorage;
import com.privetra.account.LoginCallback;
import com.privetra.account.R;
import com.privetra.account.entity.UserEntity;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.ui.ToastUtils;
import com.privetra.net.ApiClient;
import com.privetra.track.ButtonType;
import com.privetra.track.analytics.EventTracker;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class WxAccount extends AccountSession {

    /**
     * Restored from storage on construction, set by a successful fetchToken and nulled by logout;
     * isLoggedIn depends only on it.
     */
    private UserEntity user;

    @Override
    public UserEntity getUser() {
        return user;
    }

    /**
     * Only reached through WxInstanceHolder; loadUser needs AccountManager's context to be ready
     * at that point.
     */
    private WxAccount() {
        loadUser();
    }

    @Override
    public void saveUser(UserEntity userEntity) {
        String userJson = PersistUtil.gson.toJson(userEntity);
        AccountStorage.saveWxUser(AccountManager.getContext(), userJson);
    }

    @Override
    public void loadUser() {
        String userJson = AccountStorage.getWxUser(AccountManager.getContext());
        if (!TextUtils.isEmpty(userJson)) {
            user = PersistUtil.gson.fromJson(userJson, UserEntity.class);
        }
    }

    public static WxAccount getInstance() {
        return WxInstanceHolder.INSTANCE;
    }

    private static class WxInstanceHolder {
        private static final WxAccount INSTANCE = new WxAccount();
    }

    /**
     * Set by login and kept afterwards, so later logins overwrite it. fetchToken returns at once
     * while it is null.
     */
    private LoginCallback callback;

    @Override
    public boolean isLoggedIn() {
        return null != user && user.valid();
    }

    @Override
    public boolean logout(Context context) {
        if (user != null) {
            user.clear();
        }
        user = null;
        // The steps run in the same order as the QQ logout: memory, then SDK, then storage, then
        // listeners. The result is always true.
        WxApiHolder.release();
        AccountStorage.saveWxUser(AccountManager.getContext(), null);
        AccountManager.notifyLogout();
        return true;
    }

    /**
     * The snsapi_userinfo scope is what allows the later userinfo request in authenticate. The
     * answer arrives asynchronously and is not handled here.
     */
    private void requestAuth(IWXAPI api) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "diandi_wx_login";
        api.sendReq(req);
    }

    @Override
    public void login(Context context, LoginCallback callback) {
        EventTracker.onEvent(context, ButtonType.Login_WX);
        // A missing WeChat app is logged as result 1051, and this call stores no callback.
        if (!WxApiHolder.isAppInstalled()) {
            EventTracker.onEvent(context, "login_result", String.valueOf(1051));
            ToastUtils.show(context, context.getString(R.string.not_wechat_hint));
            return;
        }
        this.callback = callback;
        requestAuth(WxApiHolder.getApi());
    }

    /**
     * Entry point for the auth code. With no stored callback nothing happens. When
     * AccountManager.isAvailable fails, the current user (possibly null) is passed back at once.
     * When a session already exists, only a toast is shown.
     */
    public void fetchToken(final String code) {
        if (null == callback) {
            return;
        }
        final Context context = AccountManager.getContext();
        if (!AccountManager.isAvailable(context)) {
            callback.onLogin(user);
            return;
        }
        if (!isLoggedIn()) {
            authenticate(context, code, new WxLoginCallback() {
                @Override
                public void onSuccess(UserEntity user) {
                    if (null == user) {
                        return;
                    }
                    EventTracker.onEvent(context, "login_result", String.valueOf(0));
                    // notifyLogin fires before the callback check, so listeners hear of the login
                    // even if the callback is gone; a null user skips everything.
                    AccountManager.notifyLogin();
                    if (null == callback) {
                        return;
                    }
                    WxAccount.this.user = user;
                    callback.onLogin(user);
                }

                @Override
                public void onFailure(Throwable error) {
                    // The error text is appended to the message, and the login callback is not
                    // told of the failure.
                    ToastUtils.show(context, context.getString(R.string.auth_error) + error);
                }
            });
        } else {
            ToastUtils.show(context, context.getString(R.string.auth_login));
        }

    }

    private void authenticate(Context context, String code, WxLoginCallback callback) {
        // One UserEntity with source 2 is mutated by every stage; the stages pass along HTTP
        // bodies and this same object. Any exception thrown by a stage skips the rest and lands in
        // notifyFailure. The chain emits a single Boolean.
        final UserEntity account = new UserEntity().setSource(2);
        final long start = System.currentTimeMillis();
        Observable.fromCallable(() -> fetchAccessToken(code))
                .subscribeOn(Schedulers.io())
                .map((Function<String, UserEntity>) accessJson -> parseTokenResponse(account, accessJson))
                .map((Function<UserEntity, String>) account2 -> fetchWxUserInfo(account, account2))
                .map((Function<String, UserEntity>) userJson -> parseUserInfo(account, userJson))
                .map((Function<UserEntity, String>) account1 -> submitLogin(context, account1))
                .map((Function<String, Boolean>) json -> finishLogin(context, account, json))
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe((Consumer<Boolean>) ok -> notifySuccess(callback, account, ok),
                        (Consumer<Throwable>) e -> notifyFailure(context, callback, account, start, e));
    }

    private static String fetchAccessToken(String code) throws IOException {
        return ApiClient.get(buildTokenUrl(code));
    }

    private static UserEntity parseTokenResponse(UserEntity account, String json) throws JSONException {
        return parseAccessToken(account, json);
    }

    /**
     * The second argument is ignored. The URL comes from the shared account, which
     * parseTokenResponse has already filled with token and openid.
     */
    private static String fetchWxUserInfo(UserEntity account, UserEntity account2) throws IOException {
        return ApiClient.get(buildUserInfoUrl(account));
    }

    private static UserEntity parseUserInfo(UserEntity account, String json) throws JSONException {
        return parseUserProfile(account, json);
    }

    private static String submitLogin(Context context, UserEntity account) throws IOException {
        ApiClient.markRequestStart(context, 101);
        return AccountManager.uploadUser(account);
    }

    private Boolean finishLogin(Context context, UserEntity account, String json) {
        return completeLogin(context, account, json);
    }

    /**
     * A false result from completeLogin is turned into an IllegalStateException failure.
     */
    private static void notifySuccess(WxLoginCallback callback, UserEntity account, Boolean ok) {
        if (ok && null != callback) {
            callback.onSuccess(account);
        } else if (null != callback) {
            callback.onFailure(new IllegalStateException("login failed"));
        }
    }

    /**
     * Records 2002 and passes the error on. It then reports the error with whatever openid the
     * account holds by then and with the time since start.
     */
    private static void notifyFailure(Context context, WxLoginCallback callback, UserEntity account, long start, Throwable e) {
        EventTracker.onEvent(context, "login_result", String.valueOf(2002));
        callback.onFailure(e);
        ApiClient.reportError(AccountManager.getContext(), 101, account.sourceID, "wxuser", e, start);
    }


    /**
     * access_token and openid are required and throw JSONException, which fails the chain. unionid
     * is optional and left unchanged when absent.
     */
    private static UserEntity parseAccessToken(UserEntity account, String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        account.token = jsonObject.getString("access_token");
        account.sourceID = jsonObject.getString("openid");
        try {
            account.unionID = jsonObject.getString("unionid");
        } catch (Exception ignore) {
        }
        return account;
    }

    /**
     * A non-zero errcode becomes a JSONException carrying errmsg. The fields are filled in order,
     * and a missing one silently stops the rest. For example, with no "nickname" the avatar is
     * set, but nickname and gender keep their old values.
     */
    private static UserEntity parseUserProfile(UserEntity account, String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.optInt("errcode", 0) != 0) {
            throw new JSONException(jsonObject.optString("errmsg"));
        }
        try {
            account.avatar = jsonObject.getString("headimgurl");
            account.nickName = jsonObject.getString("nickname");
            account.gender = jsonObject.getInt("sex");
        } catch (Exception ignore) {
        }
        return account;
    }

    /**
     * Logs 0 when handleLoginResponse accepts the server reply and 500 when it rejects it.
     */
    private boolean completeLogin(Context context, UserEntity account, String json) {
        boolean ok = handleLoginResponse(context, account, json);
        EventTracker.onEvent(context, "login_result", String.valueOf(ok ? 0 : 500));
        return ok;
    }

    private interface WxLoginCallback {
        void onSuccess(UserEntity user);

        void onFailure(Throwable error);
    }

    private static String buildUserInfoUrl(UserEntity token) {
        return "https://api.weixin.qq.com/sns/userinfo?" +
                "access_token=" + token.token + "&openid=" + token.sourceID;
    }

    /**
     * Exchanges the authorization code with the authorization_code grant, using the app id and
     * secret from AccountManager.
     */
    private static String buildTokenUrl(String code) {
        return "https://api.weixin.qq.com/sns/oauth2/access_token?" + "appid=" + AccountManager.getWxAppId() +
                "&secret=" + AccountManager.getWxAppSecret() + "&code=" + code +
                "&grant_type=authorization_code";
    }
}
