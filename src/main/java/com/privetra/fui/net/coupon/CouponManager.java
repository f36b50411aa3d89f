/*
 * Fetches coupons from the server at most once per DateUtil.DAY and reports the outcome to the
 * caller as Integer codes. loadCoupons hands off to FuiApplication.runAsyncDelayed, then
 * fetchAndFilter subscribes to loadFromNetwork, where fetchFromServer emits either the server's
 * list or a CouponResult carrying a failure code. writeCache stores real lists, and on the main
 * thread dispatchResult either emits a CouponResult's code for type 4 or shows the coupon popup,
 * whose answer becomes CODE_USE or CODE_RECEIVE. The cache file is shared with CouponResult, whose
 * constructor clears it, and cancel disposes the last stored subscription.
 */
package com.privetra.fui.net.coupon;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.google.gson.reflect.TypeToken;
import com.privetra.common.image.DateUtil;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util.NetworkUtil;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.net.FuiApi;
import com.privetra.fui.net.entity.coupon.CouponC;
import com.privetra.fui.pay.entity.PackageProduct;
import com.privetra.fui.utils.ErrorReporter;
import com.privetra.fui.utils.PopupHelper;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.net.ResultCallback;
import com.privetra.net.result.Result;
import com.privetra.track.ButtonType;
import com.privetra.track.Logger;
import com.privetra.track.analytics.EventTracker;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CouponManager {
    public static CouponManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder idiom: the instance is built when this class is first initialized, on the first
     * getInstance call, and the JVM's class initialization makes that happen once.
     */
    private static final class InstanceHolder {
        private static final CouponManager instance = new CouponManager();
    }

    private final String TAG = "Coupon";

    /**
     * Holds only the most recent fetchAndFilter subscription; each load overwrites it, so cancel
     * reaches just that one.
     */
    private io.reactivex.disposables.Disposable subscription;

    private CouponManager() {
    }

    /**
     * Does nothing when no load has subscribed yet or the last subscription is already disposed.
     */
    public void cancel() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    /**
     * 返回：用户操作的结果或错误码
     */
    public Observable<Integer> loadCoupons(final Activity activity, final int type, final PackageProduct tracker) {
        // Nothing runs until someone subscribes, and each subscriber starts its own fetch; values
        // arrive as CODE_USE or CODE_RECEIVE from the popup, as a CouponResult code for type 4, or
        // as CODE_UNKNOWN when the chain errors.
        return Observable.create((ObservableOnSubscribe<Integer>) emitter -> loadAfterDelay(activity, type, tracker, emitter));
    }

    private void loadAfterDelay(final Activity activity,
                                final int type, final PackageProduct tracker, final ObservableEmitter emitter) {
        Logger.debug(TAG, "Load syc..");
        // Type 3 is delayed by 2000 ms and every other type by 0; the fetch itself is handed to
        // FuiApplication.runAsyncDelayed.
        FuiApplication.getInstance().runAsyncDelayed(() -> {
            fetchAndFilter(activity, type, tracker, emitter);
        }, type == 3 ? 2000 : 0);
    }

    private void fetchAndFilter(final Activity activity, final int type,
                                final PackageProduct tracker, final ObservableEmitter emitter) {
        // throttleFirst passes the first list and drops any further one emitted within 5 seconds;
        // subscribeOn starts fetchFromServer on the io scheduler, and observeOn moves
        // dispatchResult and onLoadError to the Android main thread, where the popup has to be
        // shown.
        subscription = loadFromNetwork(activity.getApplicationContext(), type, tracker)
                .throttleFirst(5, TimeUnit.SECONDS).map((Function<List<CouponC>, List<CouponC>>) couponList -> {
                    // writeCache runs on whichever thread emitted the list, before the switch to
                    // the main thread.
                    return saveAndReturn(couponList);
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<List<CouponC>>) list -> {
                    dispatchResult(type, emitter, activity, list);
                }, (Consumer<Throwable>) throwable -> onLoadError(emitter, throwable));
    }

    private List<CouponC> saveAndReturn(List<CouponC> couponList) {
        return writeCache(couponList);
    }

    private void dispatchResult(int type, ObservableEmitter emitter, Activity activity, List<CouponC> list) {
        // Only type 4 turns a CouponResult into its bare code; every other case, a CouponResult
        // included, is handed to showPopup as a list.
        if (type == 4 && list instanceof CouponResult) {
            emitter.onNext(((CouponResult) list).getCode());
        } else {
            showPopup(activity, emitter, list);
        }
    }

    /**
     * Any error that reaches the subscriber is reported and surfaces to the caller as CODE_UNKNOWN
     * rather than as an onError.
     */
    private static void onLoadError(ObservableEmitter emitter, Throwable throwable) {
        emitter.onNext(CouponResult.CODE_UNKNOWN);
        ErrorReporter.report(throwable);
    }

    private void showPopup(final Activity activity, final Emitter observer, final List<CouponC> couponList) {
        Logger.debug(TAG, "pop:%s at %s", couponList, Thread.currentThread());
        // A null list or a finished activity ends here without emitting anything to the caller.
        if (couponList == null) {
            return;
        }
        if (!ActivityUtils.isAlive(activity)) {
            return;
        }
        EventTracker.track(activity, ButtonType.CouponPop);
        // The popup reports the user's choice as a Boolean, which trackPopupChoice turns into a
        // result code.
        PopupHelper.show(activity, couponList).subscribe((Consumer<Boolean>) isUse -> {
            trackPopupChoice(activity, observer, isUse);
        });
    }

    private static void trackPopupChoice(Activity activity, Emitter observer, Boolean isUse) {
        // Checked again because the popup answer can arrive after the activity has gone; in that
        // case nothing is tracked or emitted.
        if (!ActivityUtils.isAlive(activity)) {
            return;
        }
        // true is tracked as event 322 and emitted as CODE_USE; false as 323 and CODE_RECEIVE.
        EventTracker.track(activity, isUse ? 322 : 323);
        observer.onNext(isUse ? CouponResult.CODE_USE : CouponResult.CODE_RECEIVE);
    }

    /**
     * Returns whatever FileUtils.readObject yields for the cache file, cast without checking
     * element types; any Throwable is logged and turns into null.
     */
    public List<CouponC> readCache() {
        try {
            return (List<CouponC>) FileUtils.readObject(cacheFile());
        } catch (Throwable e) {
            Logger.error(TAG, e, "");
        }
        return null;
    }

    void clearCache() {
        // Called from CouponResult's constructor for failure codes; removes the single cache file.
        FileUtils.delete(new File[]{cacheFile()});
    }

    /**
     * A CouponResult is returned untouched; its constructor already deleted the cache file unless
     * the code is CODE_NO_NET or CODE_IN_SYC. A real list, even an empty one, overwrites the file.
     */
    private List<CouponC> writeCache(List<CouponC> list) {
        if (list instanceof CouponResult) {
            return list;
        }

        // The coupon directory is created only when the file is not there yet, so the first write
        // has a parent to land in.
        File file = cacheFile();
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        PersistUtil.writeObject(list, file.getAbsolutePath());
        Logger.debug(TAG, "S:%s in %s, %s", list, file, Thread.currentThread());
        return list;
    }

    private Observable<List<CouponC>> loadFromNetwork(final Context context, final int type, final PackageProduct tracker) {
        // Cold source: fetchFromServer runs once per subscription, each early return emits one
        // CouponResult, and the server callback emits one list or CouponResult.
        return Observable.create((ObservableOnSubscribe<List<CouponC>>) emitter -> fetchFromServer(context, type, tracker, emitter));
    }

    /**
     * Every failure below builds a CouponResult, which also deletes the cached coupons, except for
     * no network and an ask already made today.
     */
    private void fetchFromServer(final Context context, final int type, final PackageProduct tracker, final ObservableEmitter emitter) {
        // Checked first, so with no network neither the cache nor the stored request time is read
        // or changed.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            emitter.onNext(new CouponResult(CouponResult.CODE_NO_NET));
            return;
        }
        CouponC latestCoupon = null;
        // Only type 3 consults the cache; its first entry becomes latestCoupon for the expiry
        // check and the request, while other types send null.
        if (3 == type) {
            List<CouponC> couponList = readCache();
            if (!AppUtils.isEmpty(couponList)) {
                latestCoupon = couponList.get(0);
            }
            Logger.debug(TAG, "Local:%s", latestCoupon);
        }
        long currentTime = FuiApplication.getInstance().getElapsed();
        // An elapsed time below 1 is treated as unknown and stops here, which also clears the
        // cache.
        if (currentTime < 1L) {
            emitter.onNext(new CouponResult(CouponResult.CODE_UNKNOWN_TIME));
            return;
        }
        // At most one request per day
        if (currentTime < AppPreferences.getLastCouponTime(context) + DateUtil.DAY) {
            // Example: with the last request stored at T, any currentTime below T + DateUtil.DAY
            // lands here, and from T + DateUtil.DAY onward the request may go out.
            emitter.onNext(new CouponResult(CouponResult.CODE_IN_SYC));
            return;
        }
        // Type 3 waits until 4 * DateUtil.DAY past the cached coupon's expiry: with expires = E,
        // currentTime E + 3 days is shielded, while exactly E + 4 days passes because the test is
        // strict.
        if (type == 3 && latestCoupon != null &&
                (latestCoupon.expires + 4 * DateUtil.DAY > currentTime)) {
            emitter.onNext(new CouponResult(CouponResult.CODE_SHIELD_TOO_ADVANCE));
            return;
        }

        CouponRequest request = new CouponRequest(latestCoupon);
        request.setPayInfo(tracker);
        request.setType(type);

        // Stored before the call goes out, so a request that later fails or errors still counts
        // toward the one-per-day limit.
        AppPreferences.setLastCouponTime(context, currentTime);
        FuiApi.getInstance().fetchSystemCoupons(context, request, new ResultCallback() {
            @Override
            public void onSuccess(String s) {
                // The body is parsed into Result<List<CouponC>> with PersistUtil's Gson; a null
                // parse maps to CODE_NET_FAIL, null data to CODE_DATA_EMPTY, and any non-null
                // list, even an empty one, goes downstream to writeCache.
                Result<List<CouponC>> result = PersistUtil.gson.fromJson(s,
                        new TypeToken<Result<List<CouponC>>>() {
                        }.getType());
                if (result == null) {
                    emitter.onNext(new CouponResult(CouponResult.CODE_NET_FAIL));
                } else {
                    Logger.debug(TAG, "re:%s", result);
                    List<CouponC> list = result.getData();
                    if (list == null) {
                        emitter.onNext(new CouponResult(CouponResult.CODE_DATA_EMPTY));
                    } else {
                        emitter.onNext(list);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // A request error becomes a CODE_EXCEPTION value, which also clears the cache,
                // instead of an error on the stream.
                emitter.onNext(new CouponResult(CouponResult.CODE_EXCEPTION));
                Logger.debug(TAG, "%s", throwable);
            }
        });
    }

    private File cacheFile() {
        // The cache sits at coupon/sys under the app's private files directory; readCache,
        // writeCache and clearCache all resolve it here.
        File privateRoot = FuiApplication.getInstance().getFilesDir();
        return new File(privateRoot, "coupon/sys");
    }

    public void showToast(Activity activity, int code) {
        // Codes with no case, such as CODE_USE and CODE_RECEIVE, leave message null and show no
        // toast; CODE_NET_FAIL and CODE_DATA_EMPTY share one text.
        String message = null;
        switch (code) {
            case CouponResult.CODE_NO_NET:
                message = activity.getString(R.string.not_network_hint);
                break;
            case CouponResult.CODE_UNKNOWN_TIME:
                message = activity.getString(R.string.cs_time_diff_hint);
                break;
            case CouponResult.CODE_IN_SYC:
                message = "今天已经领了\uD83D\uDE00";
                break;
            case CouponResult.CODE_SHIELD_TOO_ADVANCE:
                message = "还有未使用的券\uD83D\uDE00";
                break;
            case CouponResult.CODE_NET_FAIL:
            case CouponResult.CODE_DATA_EMPTY:
                message = "系统备货不足\uD83D\uDE00";
                break;
            case CouponResult.CODE_EXCEPTION:
                message = "服务器睡着了\uD83D\uDE00";
                break;
            case CouponResult.CODE_UNKNOWN:
                message = "意想不到的错误\uD83D\uDE00";
                break;
        }
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(message);
        }
    }
}
