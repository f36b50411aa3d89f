/*
 * Manages the user's points: earning them by clock-in, share or match, exchanging them for
 * products, and caching the server's points pack on disk. The async entry points wrap their work
 * in RxJava Observables that run on subscribe. That work checks login and network, calls FuiApi,
 * parses the Result JSON with Gson and emits a pack, a boolean or, for earning, an integer status.
 * The cache lives in a .poi directory named by AssetUtil.currentKey(). Its .p entry holds the
 * current pack, and subdirectories named by getSizeSuffix hold earn records. getPointAll,
 * addPoints and setPointAll read and rewrite the pack file, so local totals change only after
 * fetchPack has stored a pack.
 */
package com.privetra.fui.net.entity.point;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import com.google.gson.reflect.TypeToken;
import com.privetra.account.AccountManager;
import com.privetra.common.image.DateUtil;
import com.privetra.common.tool.AssetUtil;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.widget.ActionSnackbar;
import com.privetra.common.util.widget.ToastUtils;
import com.privetra.common.util2.StorageUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.setting.SettingActivity;
import com.privetra.fui.net.FuiApi;
import com.privetra.fui.net.dialog.DialogHelper;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.pay.PayHelper;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.net.ResultCallback;
import com.privetra.net.result.Result;
import com.privetra.net.result.ResultCodeHandler;
import com.privetra.track.ButtonType;
import com.privetra.track.Logger;
import com.privetra.track.analytics.EventTracker;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.Map;

@SuppressWarnings({"WeakerAccess", "ResultOfMethodCallIgnored", "ResultOfMethodCallIgnored", "ResultOfMethodCallIgnored"})
public class PointManager {


    /*
     * 积分系统
     */

    private static final int EARN_METHOD_CLOCK = 1;
    // These values go straight to FuiApi.earnPoints as the method. CLOCK and MATCH show their
    // messages on the caller's context. SHARE shows them later on the current activity.
    private static final int EARN_METHOD_SHARE = 2;
    private static final int EARN_METHOD_MATCH = 3;

    private PointManager() {
    }

    // The holder class is initialised on the first call, so the single instance is created lazily
    // and only once, by JVM class loading.
    public static PointManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final PointManager INSTANCE = new PointManager();
    }

    // Returns <storage base>/<key>.poi as an absolute path. Both the pack entry and the earn
    // caches sit under it, so a different currentKey() sees a separate cache.
    private String getPoiDirPath(Context context){
        File baseDir = StorageUtils.getBaseDir(context);
        String key = AssetUtil.currentKey();

        return new File(baseDir, key + ".poi").getAbsolutePath();
    }

    // Below 1 the elapsed value gives an empty string. earnPoints turns that into status 3, and in
    // fetchPack it matches no pack file name. Otherwise the result is a dot plus DateUtil's
    // compact date of the value.
    private String getSizeSuffix() {
        long total = FuiApplication.getInstance().getElapsed();
        if (total < 1) {
            return "";
        }

        return "." + DateUtil.formatCompactDate(total);
    }

    private File getCacheSubdir(Context context, String suffix) {
        String poiDirPath = getPoiDirPath(context);
        return new File(new File(poiDirPath), suffix);
    }

    // A cache counts as complete once its subdirectory exists and lists at least 5 entries. Each
    // successful clock or share earn adds one file there, so after five saves a share earn returns
    // status 2 without a request.
    private boolean isCacheComplete(Context context, String suffix){
        File cacheSubdir = getCacheSubdir(context, suffix);
        if (!cacheSubdir.exists()){
            return false;
        }

        File[] assetDirs = cacheSubdir.listFiles();
        if (assetDirs == null || assetDirs.length < 5){
            return false;
        }
        return true;
    }

    // 删除名称排在 suffix 之前的旧缓存
    private void removeOldCaches(Context context, String suffix){
        String poiDirPath = getPoiDirPath(context);
        File subdir = new File(poiDirPath);
        if (!subdir.exists()){
            return;
        }

        File[] dirs = subdir.listFiles();
        if (dirs == null || dirs.length < 1){
            return;
        }

        for (File dir : dirs){
            String currentName = dir.getName();
            // This is string order, not date order. With suffix ".b", an entry ".a" is deleted
            // while ".b" and ".c" remain. The .p pack entry sits in the same directory and goes
            // through the same comparison.
            if (suffix.compareTo(currentName) > 0) {
                FileUtils.deleteRecursively(dir);
            }
        }

    }

    private boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    // The name passed here is built like getSizeSuffix, but from the pack's serverTime. fetchPack
    // reuses a pack file only while its name equals the current getSizeSuffix().
    private void writePackFile(File dir, ToClientPointPack pack){
        PersistUtil.saveObjectToDir(pack, dir, "." + DateUtil.formatCompactDate(pack.getServerTime()));
    }

    // The ".p" entry is used as a directory: readPackFile and fetchPack list its children rather
    // than reading it directly.
    private File getPackFile(Context context) {
        String poiDirPath = getPoiDirPath(context);
        return new File(poiDirPath, ".p");
    }

    private Observable<Object> createEarnObservable(final Context context, final int method) {
        return Observable.create((ObservableOnSubscribe<Object>) e -> earnPoints(method, context, e));
    }

    // Emits at most one value, and never calls onComplete. The values are 4 when logged out, 3
    // when the suffix is empty, 2 for a share with a complete cache, 1 on an unparsable or failed
    // response, and the ToClientPointPack on success. Nothing is emitted when offline or when
    // ResultCodeHandler takes the code.
    private void earnPoints(int method, final Context context, final ObservableEmitter<Object> emitter) {
        if (!isLoggedIn()) {
            // Clock-in and match show the no-login snackbar on the caller's context. Other methods
            // open settings with auto-login and show the message on whichever activity is current
            // 1000 ms later.
            if (method == EARN_METHOD_CLOCK || method == EARN_METHOD_MATCH) {
                showNoLoginMessage(context);
            } else {
                SettingActivity.startWithAutoLogin(context, true);

                FuiApplication.getInstance().runInBackgroundDelayed(this::showNoLoginToastForApp, 1000);
            }

            emitter.onNext(4);
            return;
        }

        String suffix = getSizeSuffix();
        if (TextUtils.isEmpty(suffix)) {
            emitter.onNext(3);
            return;
        }

        // Only share earns stop early on a complete cache. Before returning, entries whose names
        // sort before the current suffix are pruned.
        if (method == EARN_METHOD_SHARE && isCacheComplete(context, suffix)) {
            removeOldCaches(context, suffix);
            emitter.onNext(2);
            return;
        }

        // Offline returns without emitting, so checkPack's subscriber receives nothing either.
        if (!UiHelper.isNetworkConnected(context)) {
            return;
        }

        FuiApi.getInstance().earnPoints(context, method, new ResultCallback() {

            @Override
            public void onSuccess(String json) {
                Result result = PersistUtil.gson.fromJson(json, new TypeToken<Result<ToClientPointPack>>() {
                }.getType());
                if (result == null) {
                    showEarnFailed(-2);
                    emitter.onNext(1);
                    return;
                }

                // When ResultCodeHandler handles the code itself, this returns with no toast and
                // no emission.
                if (ResultCodeHandler.handleResultCode(result.getCode())) {
                    return;
                }

                if (result.getCode() != 0) {
                    showEarnFailed(result.getCode());
                    emitter.onNext(1);
                } else {
                    ToClientPointPack data = (ToClientPointPack) result.getData();
                    // A share success is shown 200 ms later on the current activity instead of the
                    // caller's context. Clock-in and match show it at once.
                    if (method != EARN_METHOD_CLOCK && method != EARN_METHOD_MATCH) {
                        FuiApplication.getInstance().runInBackgroundDelayed(() ->
                                earnAfterDelay(method, data), 200);
                    } else {
                        showEarnSuccess(context, method, data.getPointEarn());
                    }

                    //保存积分
                    addPoints(context, (int) data.getPointEarn());
                    // The addPoints call above narrows pointEarn to int and changes nothing when
                    // no pack is cached. Match earns skip the earn cache. Other methods save the
                    // pack under a file named by serverTime, which isCacheComplete counts.
                    if (method != EARN_METHOD_MATCH) {
                        PersistUtil.saveObjectNamed(data, getCacheSubdir(context, suffix) + File.separator + "." + data.getServerTime());
                    }

                    emitter.onNext(data);
                }
            }

            private void earnAfterDelay(int method, ToClientPointPack data) {
                // If there is no current activity, showEarnSuccess receives null and shows
                // nothing.
                Context activity = FuiApplication.getInstance().getCurrentActivity();
                showEarnSuccess(activity, method, data.getPointEarn());
            }

            @Override
            public void onError(Throwable t) {
                // Transport errors use code -2, the same code as an unparsable body.
                showEarnFailed(-2);
                emitter.onNext(1);
            }

            private void showEarnFailed(int errorCode) {
                ToastUtils.show(String.format(context.getString(R.string.point_earn_failed), errorCode));
            }
        });
    }

    // Runs 1000 ms after the auto-login screen is started, and returns silently if no activity is
    // current.
    private void showNoLoginToastForApp() {
        Context activity = FuiApplication.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        showNoLoginMessage(activity);
    }

    // Passes 4000 as the duration. The action lambda captures the snackbar so that the click can
    // dismiss it.
    private void showActionSnackbar(final Context context, String message) {
        final ActionSnackbar actionSnackbar = ActionSnackbar.make(context, message, 4000);
        actionSnackbar.setAction(R.string.point_use_for, view -> onSnackbarAction(context, actionSnackbar, view)).show();
    }

    // Records the click, dismisses the snackbar, then subscribes to PayHelper's verification
    // observable without handling what it emits.
    private static void onSnackbarAction(Context context, ActionSnackbar actionSnackbar, View v) {
        EventTracker.track(context, ButtonType.ToastC);
        actionSnackbar.dismiss();

        PayHelper.createVerificationObservable(context, DialogHelper.getInstance()).subscribe();
    }

    // Chooses the message by method and fills in pointEarn. A null context or an unknown method
    // shows nothing.
    private void showEarnSuccess(Context context, int method, long pointEarn) {
        if (context == null) {
            return;
        }

        if (method == EARN_METHOD_SHARE) {
            showActionSnackbar(context, String.format(context.getString(R.string.point_earn_success_share), pointEarn));
        } else if (method == EARN_METHOD_CLOCK) {
            showActionSnackbar(context, String.format(context.getString(R.string.point_earn_success_clock), pointEarn));
        } else if (method == EARN_METHOD_MATCH) {
            showActionSnackbar(context, String.format(context.getString(R.string.point_earn_success_reward), pointEarn));
        }
    }

    private void showNoLoginMessage(Context context) {
        showActionSnackbar(context, context.getString(R.string.point_earn_no_login));
    }

    // Reads the first child of .p without checking its name. A missing or empty directory throws
    // inside the try, as does any read failure; each is logged and null is returned.
    private ToClientPointPack readPackFile(Context context) {
        File file = getPackFile(context);
        File[] files = file.listFiles();

        try {
            return (ToClientPointPack) FileUtils.readFileObject(files[0]);
        } catch (Exception e) {
            Logger.logError("JoeyFui", e, "");
        }
        return null;
    }


    private void savePack(Context context, ToClientPointPack pack) {
        writePackFile(getPackFile(context), pack);
    }

    // Emits true once, after a success whose data carries two totals. Failure paths show a toast
    // or nothing and emit nothing, and no path completes.
    public Observable<Boolean> exchangeAsync(Context context, int productType) {
        return Observable.create((ObservableOnSubscribe<Boolean>) e -> exchangePoints(context, productType, e));
    }

    private void exchangePoints(Context context, int productType, ObservableEmitter<Boolean> emitter) {
        if (UiHelper.isTrafficControlled()) {
            return;
        }
        if (!UiHelper.isNetworkConnected(context)) {
            return;
        }
        if (!isLoggedIn()) {
            ToastUtils.show(R.string.point_exchange_no_login);
            return;
        }

        ExchangeParam param = new ExchangeParam(1, productType);

        FuiApi.getInstance().exchangePoints(context, param, new ResultCallback() {

            @Override
            public void onSuccess(String json) {
                Result result = PersistUtil.gson.fromJson(json, new TypeToken<Result<ExchangePointResult>>() {
                }.getType());
                if (result == null) {
                    showExchangeError(-2, null);
                    return;
                }

                if (ResultCodeHandler.handleResultCode(result.getCode())) {
                    return;
                }

                if (result.getCode() != 0) {
                    showExchangeError(result.getCode(), null);
                    return;
                }

                // A success with no data returns silently, leaving products and points untouched.
                if (result.getData() == null) return;

                //保存新产品
                ProductManager.getInstance().saveProducts(context, ((ExchangePointResult)result.getData()).getProducts(), -1);

                //同步积分
                long[] points = ((ExchangePointResult)result.getData()).getPoints();
                // points holds the total before and after; for example [500, 300] stores 300 and
                // shows 200 exchanged. Any other length leaves the cache unchanged and emits nothing.
                if (points != null && points.length == 2) {
                    long exchangePoints = points[0] - points[1];
                    // setPointAll needs an existing pack file. Without one it returns false, but
                    // true is still emitted and the toast is still shown.
                    PointManager.getInstance().setPointAll(context, points[1]);
                    emitter.onNext(true);

                    ToastUtils.show(String.format(context.getString(R.string.exchange_success), exchangePoints));
                }


            }

            // Code 7501 gets its own message. Other codes fill the generic message with the code
            // and the throwable, which is null for server-side codes.
            private void showExchangeError(int code, Throwable t) {
                if (code == 7501) {
                    ToastUtils.show(FuiApplication.getInstance(), R.string.exchange_no_enough_server);
                } else {
                    ToastUtils.show(String.format(context.getString(R.string.exchange_failed), code, t));
                }
            }

            @Override
            public void onError(Throwable t) {
                showExchangeError(-2, t);
            }
        });
    }

    // True only when the share earn returned a pack from the server; every integer status maps to
    // false.
    private static void emitPackCheck(ObservableEmitter<Boolean> emitter, Object o) {
        emitter.onNext(o instanceof ToClientPointPack);
    }

    // Runs a share earn and forwards its single outcome as a boolean. When that earn emits
    // nothing, checkPackAsync emits nothing either.
    private void checkPack(Context context, ObservableEmitter<Boolean> emitter) {
        createEarnObservable(context, EARN_METHOD_SHARE)
                .subscribe((Consumer<Object>) o -> emitPackCheck(emitter, o));
    }

    public Observable<Boolean> checkPackAsync(Context context) {
        return Observable.create((ObservableOnSubscribe<Boolean>) (e) -> checkPack(context, e));
    }

    // Returns 0 when no pack can be read, so a zero balance cannot be told apart from a missing
    // cache.
    public long getPointAll(Context context) {
        ToClientPointPack pack = readPackFile(context);
        if (pack == null) {
            return 0;
        }
        return pack.getPointAll();
    }

    // Returns null when no pack is cached, or when the pack carries no map.
    public Map<Integer, Integer> getEarnRuler(Context context) {
        ToClientPointPack pack = readPackFile(context);
        if (pack == null) {
            return null;
        }
        return pack.getEarnRuler();
    }


    // Reads, adds and writes back, returning false without change when no pack exists. A negative
    // newPoints lowers the total.
    private boolean addPoints(Context context, int newPoints) {
        ToClientPointPack pack = readPackFile(context);
        if (pack == null) {
            return false;
        }
        pack.setPointAll(pack.getPointAll() + newPoints);
        savePack(context, pack);

        return true;
    }

    // Overwrites the cached total instead of adding to it. False means no pack file was readable.
    public boolean setPointAll(Context context, long pointAll) {
        ToClientPointPack pack = readPackFile(context);
        if (pack == null) {
            return false;
        }
        pack.setPointAll(pointAll);
        savePack(context, pack);

        return true;
    }

    public Observable<ToClientPointPack> loadPackAsync(Context context){
        return Observable.create((ObservableOnSubscribe<ToClientPointPack>) (e) -> fetchPack(context, e));
    }

    // Emits the cached pack while it is current; otherwise it deletes the cache and fetches a new
    // one. Being logged out, AppPreferences blocking 860, being offline, and a failed or non-zero
    // fetch all return without emitting.
    private void fetchPack(final Context context, final ObservableEmitter<ToClientPointPack> emitter) throws ClassNotFoundException {
        if (!isLoggedIn()) {
            return;
        }
        if (AppPreferences.isFeatureBlocked(FuiApplication.getInstance(), new int[]{860})) {
            return;
        }

        final File dir = getPackFile(context);
        File[] files = dir.listFiles();
        boolean invalid = false;
        // The cache is usable only if .p holds exactly one file whose name equals the current
        // getSizeSuffix(). For example, no files, two files, or a name built from an earlier
        // elapsed value all mark it invalid.
        if (files == null || files.length != 1) {
            invalid = true;
        } else {
            String name = files[0].getName();
            String packSuffix = getSizeSuffix();
            if (packSuffix.compareTo(name) == 0) {
                try {
                    emitter.onNext((ToClientPointPack) FileUtils.readFileObject(files[0]));
                    return;
                } catch (EOFException e) {
                    FileUtils.deleteRecursively(dir);
                } catch (IOException e) {
                    FileUtils.deleteRecursively(dir);
                }
            } else {
                invalid = true;
            }
        }

        if (invalid) {
            FileUtils.deleteRecursively(dir);
        }

        // Offline leaves the cache deleted, so getPointAll returns 0 until a later fetch succeeds.
        if (!UiHelper.isNetworkConnected(context)) {
            return;
        }

        FuiApi.getInstance().fetchPointPack(context, new ResultCallback() {
            @Override
            public void onSuccess(String json) {
                Result result = PersistUtil.gson.fromJson(json, new TypeToken<Result<ToClientPointPack>>() {
                }.getType());

                // Unlike earning and exchange, a non-zero code here is not passed to
                // ResultCodeHandler and shows no message.
                if (result == null || result.getCode() != 0) {
                    return;
                }

                ToClientPointPack pack = (ToClientPointPack) result.getData();

                // Writes into the same .p directory checked above, so the next call can reuse this
                // pack while its name matches the suffix.
                writePackFile(dir, pack);
                emitter.onNext(pack);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }
}
