/*
 * Singleton that builds endpoint URLs from host.getHoText() plus a fixed path and sends each
 * request through ApiClient. Each request method picks a numeric request id, GET or POST, and an
 * optional body or extra argument. It also wraps the caller's callback with loadingHelper:
 * silently, with loading, or by a caller flag. Eleven paths are registered in a SparseArray keyed
 * by request id, and containsKnownPath checks a URL against only those. requestUserSync blocks the
 * caller; every other request method is asynchronous.
 */
package com.privetra.fui.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.privetra.account.AccountManager;
import com.privetra.account.entity.RelationParam;
import com.privetra.account.entity.UserEntity;
import com.privetra.account.entity.UserParam;
import com.privetra.common.log.FuiServerLog;
import com.privetra.fui.bz.bundle.util.ConfigStrings;
import com.privetra.fui.bz.fc.FCEntity;
import com.privetra.fui.bz.social.entity.LikeParam;
import com.privetra.fui.bz.social.entity.comment.CreateComment;
import com.privetra.fui.bz.social.entity.comment.CreatePM;
import com.privetra.fui.bz.social.entity.comment.SocialMessageParam;
import com.privetra.fui.bz.social.entity.status.StatusParamMain;
import com.privetra.fui.bz.social.entity.status.StatusParamMessage;
import com.privetra.fui.bz.social.entity.status.StatusParamProfile;
import com.privetra.fui.bz.social.entity.status.StatusParamSearch;
import com.privetra.fui.net.coupon.CouponRequest;
import com.privetra.fui.net.entity.balance.BalanceParam;
import com.privetra.fui.net.entity.coupon.CouponUnlockParam;
import com.privetra.fui.net.entity.pay.OrderParam;
import com.privetra.fui.net.entity.point.ExchangeParam;
import com.privetra.fui.net.entity.product.IDBundle;
import com.privetra.fui.utils.SecureConfig;
import com.privetra.net.ApiClient;
import com.privetra.net.LoadingHelper;
import com.privetra.net.ResultCallback;

import java.io.IOException;

public class FuiApi {

    /**
     * Maps request ids to paths for the endpoints registered in the constructor; most endpoints
     * build their path inline and are not in this map.
     */
    private final SparseArray<String> paths = new SparseArray<>();
    /**
     * Read once, when the singleton is created; every URL below starts with host.getHoText().
     */
    private final ConfigStrings host = SecureConfig.getConfig();
    private final LoadingHelper loadingHelper = new LoadingHelper();

    /**
     * Matches by substring against each registered path, so any URL containing "/fui/product"
     * returns true. Null or empty input returns false. Paths built only inline, such as
     * /fui/version, are not recognized.
     */
    public boolean containsKnownPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        for (int i = 0; i < paths.size(); i++) {
            String api = paths.valueAt(i);
            if (path.contains(api)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The keys are also the request ids that the matching methods pass to ApiClient, e.g. 200 for
     * /fui/product.
     */
    private FuiApi() {
        paths.put(1, "/fui/config");
        paths.put(100, "/fui/users/puts");
        paths.put(200, "/fui/product");
        paths.put(300, "/fui/coupon/query/");
        paths.put(350, "/fui/coupon/unlock");
        paths.put(700, "/fui/pay/wx/unifiedorder");
        paths.put(701, "/fui/pay/wx/query/");
        paths.put(950, "/fui/point/pack");
        paths.put(1002, "/fui/qiniu/sms/sends");
        paths.put(102, "/fui/user/sms/");
        paths.put(860, "/fui/templates/rec");
    }

    public static FuiApi getInstance() {
        return FuiApi.SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches this class, and JVM
     * class initialization runs that creation only once.
     */
    private static class SingletonHolder {
        private static final FuiApi INSTANCE = new FuiApi();
    }

    private String buildUsersUrl() {
        return host.getHoText() + paths.get(100);
    }

    /**
     * Blocking POST that returns the String from ApiClient.doPost and throws IOException on
     * failure. saveUser posts the same payload asynchronously.
     */
    public String requestUserSync(UserEntity user) throws IOException {
        return ApiClient.doPost(buildUsersUrl(), user.forServerUser());
    }

    public void saveUser(Context context, UserEntity user, ResultCallback callback) {
        // Uses request id 100, the same key under which /fui/users/puts is registered.
        ApiClient.postAsync(context, buildUsersUrl(), 100, user.forServerUser(), loadingHelper.wrapSilently(context, callback));
    }

    public void updateProfile(Context context, String nickName, String desc, String phone, boolean clearAudio, ResultCallback callback) {
        String api = host.getHoText() + "/fui/user/update";
        // Starts from forServerUser() of the current account, then overwrites description,
        // nickname and phone with the arguments.
        UserEntity user = AccountManager.getInstance().getUser().forServerUser();
        user.describe = desc;
        user.nickName = nickName;
        user.phone = phone;
        // The audio description is cleared only when clearAudio is true; otherwise it keeps the
        // value forServerUser produced.
        if (clearAudio) {
            user.audioDescribe = "";
        }
        ApiClient.postAsync(context, api, 1200, user, loadingHelper.wrapWithLoading(context, callback));
    }

    public void fetchConfig(Context context, ResultCallback callback) {
        String api = host.getHoText() + paths.get(1);
        // Uses request id 1, matching the registered /fui/config key, and passes no extra
        // argument.
        ApiClient.getAsync(context, api, 1, null, loadingHelper.wrapSilently(context, callback));
    }

    public void queryUser(Context context, ResultCallback callback) {
        // The user id is read from AccountManager at call time, not cached.
        String api = host.getHoText() + "/fui/users/query/" + AccountManager.getInstance().getUserId();
        ApiClient.getAsync(context, api, 99, null, loadingHelper.wrapSilently(context, callback));
    }

    public void checkPrivilege(Context context, int privilegeId, String deviceId, ResultCallback callback) {
        // For example, privilegeId 7 and deviceId "d1" give .../fui/privilege/2/7?target=d1; both
        // values are concatenated as given.
        String api = host.getHoText() + "/fui/privilege/2/" + privilegeId + "?target=" + deviceId;
        ApiClient.getAsync(context, api, 360, null, loadingHelper.wrapSilently(context, callback));
    }

    public void fetchVersion(Context context, boolean warning, ResultCallback callback) {
        String api = host.getHoText() + "/fui/version";
        // The warning flag is passed to wrapCallback, which chooses the wrapping behavior at call
        // time.
        ApiClient.getAsync(context, api, 2, null, loadingHelper.wrapCallback(context, warning, callback));
    }

    public void fetchProducts(Context context, IDBundle ids, boolean loading, ResultCallback callback) {
        String api = host.getHoText() + paths.get(200);
        // Uses the same id 200 as the registered path; the loading flag picks the wrapper behavior
        // in the same way as fetchVersion.
        ApiClient.postAsync(context, api, 200, ids, loadingHelper.wrapCallback(context, loading, callback));
    }

    public void requestRecTemplates(Context context, ResultCallback callback) {
        String api = host.getHoText() + paths.get(860);
        ApiClient.getAsync(context, api, 860, null, loadingHelper.wrapSilently(context, callback));
    }

    public void fetchQiniuToken(Context context, ResultCallback callback) {
        String api = host.getHoText() + "/fui/qiniu/token";
        ApiClient.getAsync(context, api, 1001, null, loadingHelper.wrapWithLoading(context, callback));
    }

    public void sendSmsCode(Context context, String phone, ResultCallback callback) {
        // The phone number is appended directly after the registered path "/fui/user/sms/".
        String api = host.getHoText() + paths.get(102) + phone;
        ApiClient.getAsync(context, api, 102, null, loadingHelper.wrapWithLoading(context, callback));
    }

    public void requestSmsSend(Context context, int type, String phone, ResultCallback callback) {
        // The extra argument is type and phone joined as text, e.g. type 2 and phone "555" give
        // "2555".
        String api = host.getHoText() + paths.get(1002) + "?type=" + type + "&phone=" + phone;
        ApiClient.getAsync(context, api, 1002, type + phone, loadingHelper.wrapSilently(context, callback));
    }

    public void searchUsers(Context context, UserParam user, ResultCallback callback) {
        String api = host.getHoText() + "/fui/social/users";
        ApiClient.postAsync(context, api, 1500, user, loadingHelper.wrapSilently(context, callback));
    }

    public void updateRelation(Context context, RelationParam relation, ResultCallback callback) {
        String api = host.getHoText() + "/fui/social/relation";
        ApiClient.postAsync(context, api, 1600, relation, loadingHelper.wrapSilently(context, callback));
    }

    public void postLike(Context context, LikeParam likeParam, ResultCallback callback) {
        String api = host.getHoText() + "/fui/social/like";
        ApiClient.postAsync(context, api, 1700, likeParam, loadingHelper.wrapSilently(context, callback));
    }

    public void createComment(Context context, CreateComment createComment, ResultCallback callback) {
        String api = host.getHoText() + "/fui/social/comment/create";
        ApiClient.postAsync(context, api, 1800, createComment, loadingHelper.wrapSilently(context, callback));
    }

    public void createPm(Context context, CreatePM createPM, ResultCallback callback) {
        String api = host.getHoText() + "/fui/social/pm/create";
        ApiClient.postAsync(context, api, 1820, createPM, loadingHelper.wrapSilently(context, callback));
    }

    public void getSocialMessages(Context context, SocialMessageParam param, ResultCallback callback) {
        String api = host.getHoText() + "/fui/social/message/get";
        ApiClient.postAsync(context, api, 1850, param, loadingHelper.wrapSilently(context, callback));
    }

    public void getStatusMessages(Context context, StatusParamMessage param, ResultCallback callback) {
        String api = host.getHoText() + "/fui/social/status/message";
        ApiClient.postAsync(context, api, 1910, param, loadingHelper.wrapSilently(context, callback));
    }

    public void getStatusMain(Context context, StatusParamMain param, ResultCallback callback) {
        String api = host.getHoText() + "/fui/social/status/main";
        ApiClient.postAsync(context, api, 1900, param, loadingHelper.wrapSilently(context, callback));
    }

    public void searchStatusFirst(Context context, StatusParamSearch param, ResultCallback callback) {
        // setFrom is applied to the param before posting; the two searches differ only in from
        // value (1 or 2) and request id (1930 or 1931).
        postStatusSearch(context, param.setFrom(1), callback, 1930);
    }

    public void searchStatusSecond(Context context, StatusParamSearch param, ResultCallback callback) {
        postStatusSearch(context, param.setFrom(2), callback, 1931);
    }

    private void postStatusSearch(Context context, StatusParamSearch param, ResultCallback callback, int i) {
        String api = host.getHoText() + "/fui/social/status/search";
        ApiClient.postAsync(context, api, i, param, loadingHelper.wrapSilently(context, callback));
    }

    public void loadStatusProfileFirst(Context context, StatusParamProfile param, ResultCallback callback) {
        // Follows the same pattern as the search pair: from 1 with id 1920, from 2 with id 1921,
        // both posted to /fui/social/status/profile.
        postStatusProfile(context, param.setFrom(1), callback, 1920);
    }

    public void loadStatusProfileSecond(Context context, StatusParamProfile param, ResultCallback callback) {
        postStatusProfile(context, param.setFrom(2), callback, 1921);
    }

    private void postStatusProfile(Context context, StatusParamProfile param, ResultCallback callback, int requestId) {
        String api = host.getHoText() + "/fui/social/status/profile";
        ApiClient.postAsync(context, api, requestId, param, loadingHelper.wrapSilently(context, callback));
    }

    public void deleteStatus(Context context, long statusId, ResultCallback callback) {
        String api = host.getHoText() + "/fui/social/status/delete/" + statusId;
        // statusId appears in the path and is also passed as the extra argument.
        ApiClient.getAsync(context, api, 1940, statusId, loadingHelper.wrapSilently(context, callback));
    }

    public void rankStatus(Context context, long statusId, int rank, ResultCallback callback) {
        String api = host.getHoText() + "/fui/social/status/rank/" + statusId + "/" + rank;
        // For example, statusId 10 and rank 3 give /fui/social/status/rank/10/3; only statusId is
        // passed as the extra argument.
        ApiClient.getAsync(context, api, 1950, statusId, loadingHelper.wrapSilently(context, callback));
    }

    public void fetchMessages(Context context, ResultCallback callback) {
        String api = host.getHoText() + "/fui/message";
        ApiClient.getAsync(context, api, 900, null, loadingHelper.wrapSilently(context, callback));
    }

    public void fetchUnreadMessages(Context context, ResultCallback callback) {
        // The user id is read at call time, as in queryUser.
        String api = host.getHoText() + "/fui/social/message/unread/" + AccountManager.getInstance().getUserId();
        ApiClient.getAsync(context, api, 1750, null, loadingHelper.wrapSilently(context, callback));
    }

    public void fetchOwnedCoupons(Context context, ResultCallback callback) {
        String api = host.getHoText() + "/fui/coupon/getbyowner";
        ApiClient.getAsync(context, api, 330, null, loadingHelper.wrapSilently(context, callback));
    }

    public void fetchSystemCoupons(Context context, CouponRequest couponRequest, ResultCallback callback) {
        String api = host.getHoText() + "/fui/coupon/getbysys";
        ApiClient.postAsync(context, api, 320, couponRequest, loadingHelper.wrapSilently(context, callback));
    }

    public void queryCoupon(Context context, String couponId, ResultCallback callback) {
        // couponId is appended to the registered path "/fui/coupon/query/", whose trailing slash
        // separates the two.
        String api = host.getHoText() + paths.get(300) + couponId;
        ApiClient.getAsync(context, api, 300, couponId, loadingHelper.wrapWithLoading(context, callback));
    }

    public void unlockCoupon(Context context, CouponUnlockParam couponUnlockParam, ResultCallback callback) {
        String api = host.getHoText() + paths.get(350);
        ApiClient.postAsync(context, api, 350, couponUnlockParam, loadingHelper.wrapSilently(context, callback));
    }

    public void fetchBalanceHistory(Context context, BalanceParam param, ResultCallback callback) {
        String api = host.getHoText() + "/fui/balance/history";
        // Balance history, order creation, order query and point exchange use wrapWithLoading; the
        // coupon calls near them use wrapSilently, except queryCoupon.
        ApiClient.postAsync(context, api, 500, param, loadingHelper.wrapWithLoading(context, callback));
    }

    public void checkRelogin(Context context, String uid, ResultCallback callback) {
        String api = host.getHoText() + "/fui/check/relogin/" + uid;
        ApiClient.getAsync(context, api, 600, uid, loadingHelper.wrapSilently(context, callback));
    }

    public void createOrder(Context context, OrderParam orderParam, ResultCallback callback) {
        String api = host.getHoText() + paths.get(700);
        ApiClient.postAsync(context, api, 700, orderParam, loadingHelper.wrapWithLoading(context, callback));
    }

    public void queryOrder(Context context, String outTradeNo, ResultCallback callback) {
        // outTradeNo follows the registered path for id 701 and is also passed as the extra
        // argument.
        String api = host.getHoText() + paths.get(701) + outTradeNo;
        ApiClient.getAsync(context, api, 701, outTradeNo, loadingHelper.wrapWithLoading(context, callback));
    }

    public void fetchPointPack(Context context, ResultCallback callback) {
        String api = host.getHoText() + paths.get(950);
        ApiClient.getAsync(context, api, 950, null, loadingHelper.wrapSilently(context, callback));
    }

    public void earnPoints(Context context, int earnPoints, ResultCallback callback) {
        // The earnPoints value goes into the path and is also passed as the extra argument.
        String api = host.getHoText() + "/fui/point/earn/" + earnPoints;
        ApiClient.getAsync(context, api, 955, earnPoints, loadingHelper.wrapSilently(context, callback));
    }

    public void exchangePoints(Context context, ExchangeParam param, ResultCallback callback) {
        String api = host.getHoText() + "/fui/point/coast";
        ApiClient.postAsync(context, api, 960, param, loadingHelper.wrapWithLoading(context, callback));
    }

    public void uploadLog(Context context, FuiServerLog log, ResultCallback callback) {
        String api = host.getHoText() + "/fui/log";
        // Log uploads use request id 5 and the silent wrapper.
        ApiClient.postAsync(context, api, 5, log, loadingHelper.wrapSilently(context, callback));
    }

    public void upsertFc(Context context, FCEntity fc, ResultCallback callback) {
        String api = host.getHoText() + "/fui/fc/upsert";
        // upsertFc and queryFc use adjacent ids 2100 and 2101; only the upsert uses the loading
        // wrapper.
        ApiClient.postAsync(context, api, 2100, fc, loadingHelper.wrapWithLoading(context, callback));
    }

    public void queryFc(Context context, long code, ResultCallback callback) {
        String api = host.getHoText() + "/fui/fc/query/" + code;
        // The code appears in the path and is also passed as the extra argument.
        ApiClient.getAsync(context, api, 2101, code, loadingHelper.wrapSilently(context, callback));
    }
}
