/*
 * Gathers static helpers for the pay screens. unlockCoupons sends the locked coupon codes kept in
 * AppPreferences to FuiApi and removes from the store those the server accepted. Product lists
 * become PackageProduct rows, and ImageViews are filled through PicassoHolder with a common error
 * placeholder. The credit card view is filled from the signed-in user in AccountManager and the
 * expiry times in ProductManager. The two verification observables show a dialog, wait for its
 * dismissal and then run a PointManager exchange whose result they emit.
 */
package com.privetra.fui.pay;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.google.gson.reflect.TypeToken;
import com.privetra.account.AccountManager;
import com.privetra.account.b.WxApiHolder;
import com.privetra.account.entity.UserEntity;
import com.privetra.common.image.DateUtil;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.ClipboardUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.NetworkUtil;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.pickers.item.GradientItem;
import com.privetra.fui.net.FuiApi;
import com.privetra.fui.net.dialog.DialogHelper;
import com.privetra.fui.net.entity.coupon.CouponUnlockParam;
import com.privetra.fui.net.entity.point.PointManager;
import com.privetra.fui.net.entity.product.Price;
import com.privetra.fui.net.entity.product.Product;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.net.entity.product.SubProduct;
import com.privetra.fui.net.entity.product.YearUtil;
import com.privetra.fui.pay.entity.PackageProduct;
import com.privetra.fui.pay.history.HistoryHelper;
import com.privetra.fui.pay.history.entity.BalanceEntity;
import com.privetra.fui.pay.widget.NickName;
import com.privetra.fui.pay.widget.creditcard.CreditCardView;
import com.privetra.fui.utils.ToastHelper;
import com.privetra.fui.utils.image.CircleTransform;
import com.privetra.fui.utils.image.PicassoHolder;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.net.ResultCallback;
import com.privetra.net.result.Result;
import com.privetra.picasso.RequestCreator;
import com.privetra.track.Logger;
import com.privetra.track.analytics.EventTracker;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PayHelper {
    /**
     * Maps a server result code to a localized message. Any unlisted code gives an empty string,
     * so callers can test the result with TextUtils.isEmpty to see whether a message exists.
     */
    static String getUseErrorMessage(Context context, int code) {
        switch (code) {
            case 3010:
                return context.getString(R.string.api_coupon_use_error_null);
            case 3011:
                return context.getString(R.string.api_coupon_use_error_expire);
            case 3012:
                return context.getString(R.string.api_coupon_use_error_status);
            case 1100:
                return context.getString(R.string.api_coupon_use_error_param);
            case 3030:
                return context.getString(R.string.api_invite_owner_null);
            case 3031:
                return context.getString(R.string.api_invite_ownwe_expire);
            default:
                return "";
        }
    }

    /**
     * Returns at once when offline or when nothing non-empty is stored, so no request is sent for
     * an empty list. The same coupons list is sent to the server and later trimmed inside the
     * callback, so what gets removed from preferences is always a subset of what was sent.
     */
    public static void unlockCoupons() {
        final Context context = FuiApplication.getInstance();
        if (!NetworkUtil.isNetworkConnected(context)) {
            return;
        }
        final List<String> coupons = AppPreferences.getLockedCoupons(context);
        // Works in place, so the list read from preferences loses its blank entries before both
        // the emptiness check and the request.
        removeEmptyStrings(coupons);
        if (coupons == null || coupons.isEmpty()) {
            return;
        }
        FuiApi.getInstance().unlockCoupon(context, new CouponUnlockParam(coupons), new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                Type type = new TypeToken<Result<List<String>>>() {
                }.getType();
                Result<List<String>> result = PersistUtil.gson.fromJson(data, type);
                // A response that cannot be parsed is reported with its raw text, and every coupon
                // stays locked for a later call.
                if (result == null) {
                    EventTracker.report(context, data);
                    return;
                }
                // Code 0 means every coupon was unlocked, so all of them leave the locked store.
                if (result.getCode() == 0) {
                    AppPreferences.removeLockedCoupons(context, coupons);
                } else {
                    if (result.getData() == null) {
                        EventTracker.report(context, data);
                        return;
                    }
                    // On a non-zero code, data holds the codes that failed. Removing those from
                    // coupons leaves only the accepted ones, and only those are cleared, so failed
                    // codes stay stored for a retry. For example, sent [A, B, C] with failed [B]
                    // clears A and C and keeps B locked.
                    List<String> failedList = result.getData();
                    coupons.removeAll(failedList);
                    AppPreferences.removeLockedCoupons(context, coupons);
                }
            }

            @Override
            public void onError(Throwable error) {
                Logger.logError("SampleApp", error, "");
            }
        });
    }

    /**
     * Rebuilds the list through a temporary copy instead of removing while iterating, which would
     * throw ConcurrentModificationException. A null or empty list is left as it is.
     */
    private static void removeEmptyStrings(List<String> list) {
        if (AppUtils.isEmpty(list)) {
            return;
        }
        List<String> temp = new ArrayList<String>();
        for (String string : list) {
            if (!TextUtils.isEmpty(string)) {
                temp.add(string);
            }
        }
        list.clear();
        list.addAll(temp);
    }

    /**
     * The check on hasActivePlan runs first, so a user holding both kinds gets the vip_title_d
     * string. With neither, the result is an empty string.
     */
    public static String getVipTitle() {
        if (ProductManager.getInstance().hasActivePlan()) {
            return FuiApplication.getInstance().getString(R.string.vip_title_d);
        }
        if (ProductManager.getInstance().hasActiveStandard()) {
            return FuiApplication.getInstance().getString(R.string.vip_title_g);
        }
        return "";
    }

    public static void initToolbar(ActionBar actionBar) {
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        // ActionBar implementations that lack setElevation throw NoSuchMethodError, and the
        // toolbar is then set up without the 2dp shadow.
        try {
            actionBar.setElevation((float) DisplayUtil.dpToPx(2));
        } catch (NoSuchMethodError error) {
            // no setElevation
        }
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    public static void setToolbarIconState(ActionBar actionBar, boolean isOpen) {
        if (actionBar == null) {
            return;
        }
        // Swaps the up indicator between the plus icon when isOpen is true and the clear icon
        // otherwise.
        actionBar.setHomeAsUpIndicator(isOpen ? R.drawable.ic_v_plus : R.drawable.ic_v_clear_black);
    }

    static void setClickListeners(View.OnClickListener listener, View... views) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Returns the first product whose type matches, or null for an empty list or no match.
     */
    static Product findProductByType(List<Product> productList, int type) {
        if (AppUtils.isEmpty(productList)) {
            return null;
        }
        for (Product product : productList) {
            if (product.type == type) {
                return product;
            }
        }
        return null;
    }

    /**
     * Builds rows for the product of type 1, the primary one.
     */
    static List<PackageProduct> getPrimaryProductItems(List<Product> productList) {
        return buildProductItems(productList, 1);
    }

    /**
     * Null means either an empty product list or no product of the requested type. Callers cannot
     * tell the two apart.
     */
    private static List<PackageProduct> buildProductItems(List<Product> productList, int type) {
        if (AppUtils.isEmpty(productList)) {
            return null;
        }
        Product p = findProductByType(productList, type);
        return toProductItems(type, p);
    }

    /**
     * Entries that are null, have no price, or whose price month fails YearUtil.isValidYear are
     * skipped. The index is taken from tmp.size(), so kept rows are numbered 0, 1, 2 with no gaps:
     * sub entries [valid, null, bad month, valid] give indices 0 and 1.
     */
    static List<PackageProduct> toProductItems(int type, Product p) {
        if (p == null || p.sub == null) {
            return null;
        }
        List<PackageProduct> tmp = new ArrayList<PackageProduct>();
        for (SubProduct subProduct : p.sub) {
            if (subProduct == null) {
                continue;
            }
            Price price = subProduct.price;
            if (price == null) {
                continue;
            }
            if (YearUtil.isValidYear(price.getMonth())) {
                tmp.add(new PackageProduct(tmp.size(), price.getMonth(), price.getValue(), type));
            }
        }
        return tmp;
    }

    /**
     * Null when no user is signed in. The avatar field itself may also be null.
     */
    public static String getUserAvatar() {
        UserEntity profile = AccountManager.getInstance().getUser();
        if (profile == null) {
            return null;
        }
        return profile.avatar;
    }

    private static int getPlaceholderResId() {
        return R.mipmap.ic_launcher_f;
    }

    /**
     * The error drawable appears whenever the load fails, and CircleTransform is added only for
     * round images.
     */
    private static void loadImage(ImageView iv, boolean isCircle, String url) {
        RequestCreator requestCreator = PicassoHolder.picassoFallback.load(url).error(getPlaceholderResId());
        if (isCircle) {
            requestCreator.transform(new CircleTransform());
        }
        requestCreator.into(iv);
    }

    private static void loadImageResource(ImageView iv, boolean isCircle, int resId) {
        RequestCreator requestCreator = PicassoHolder.picassoFallback.load(resId).error(getPlaceholderResId());
        if (isCircle) {
            requestCreator.transform(new CircleTransform());
        }
        requestCreator.into(iv);
    }

    /**
     * A null id array sets the placeholder as the image content, not the background, so any
     * earlier background stays.
     */
    public static void setBackgroundFromIds(ImageView iv, int[] ids) {
        if (ids == null) {
            iv.setImageResource(getPlaceholderResId());
        } else {
            iv.setBackground(GradientItem.createDrawable(ids));
        }
    }

    public static void loadRoundImageResource(ImageView iv, int resId) {
        loadImageResource(iv, true, resId);
    }

    public static void loadPlainImageResource(ImageView iv, int resId) {
        loadImageResource(iv, false, resId);
    }

    /**
     * A null url falls back to the signed-in user's avatar, unlike loadAvatar, which loads the url
     * as given.
     */
    public static void loadPlainImage(ImageView iv, String url) {
        loadImage(iv, false, url == null ? getUserAvatar() : url);
    }

    public static void setupAvatar(ImageView iv) {
        loadImage(iv, true, getUserAvatar());
    }

    public static void loadAvatar(ImageView iv, String url) {
        loadImage(iv, true, url);
    }

    /**
     * The contact text is copied first in every case. The in-app toast replaces the plain "copied"
     * toast only when WxApiHolder reports the app installed and openApp returns true. An exception
     * from openApp falls through to the plain toast.
     */
    public static void copyWechatContact(Context context) {
        ClipboardUtils.copyText(context, context.getString(R.string.setting_contact_wechat_value));
        boolean shouldShowCopiedMsg = true;
        if (WxApiHolder.isAppInstalled()) {
            try {
                if (WxApiHolder.openApp()) {
                    ToastHelper.show(context, R.string.copy_wechat_in_wechat);
                    shouldShowCopiedMsg = false;
                }
            } catch (Exception e) {
            }
        }
        if (shouldShowCopiedMsg) {
            // Shown with a duration argument of 5000 when the other app was not opened.
            ToastUtils.show(context, context.getString(R.string.setting_contact_wechat_message_copied), 5000);
        }
    }

    public static void refreshNickName(NickName nickName) {
        if (nickName == null) {
            return;
        }
        nickName.refresh();
    }

    /**
     * Does nothing without a card view or a signed-in user. Otherwise the holder name is the
     * user's nick name and the card number is derived from the invite code.
     */
    public static void fillCreditCard(CreditCardView cardView) {
        if (cardView == null) {
            return;
        }
        UserEntity profile = AccountManager.getInstance().getUser();
        if (profile == null) {
            return;
        }
        cardView.setCardHolderName(profile.nickName);
        cardView.setCardNumber(generatePaddedHash(profile.inviteCode));
        setCardExpiry(cardView);
    }

    /**
     * Turns any string into a 16-digit string made of the fixed prefix 71002, zero padding and the
     * absolute hash code. For "a", hashCode is 97, so inHash is "97", validLength is 14, nine
     * zeros are added after "71002", and the result is "7100200000000097". A null input hashes as
     * "null" and an empty one as "NULL", so these two inputs give different numbers.
     */
    public static String generatePaddedHash(String plain) {
        if (plain == null) {
            plain = "null";
        }
        if ("".equals(plain)) {
            plain = "NULL";
        }
        int inputPrefix = 71002;
        long prefixHashNumber = Math.abs(inputPrefix);
        long inHashNumber = Math.abs(plain.hashCode());
        String prefixHash = String.valueOf(prefixHashNumber);
        String inHash = String.valueOf(inHashNumber);

        System.out.println(prefixHash);
        System.out.println(inHash);
        final int CARD_VALID_NUMBER_LENGTH = 16;
        // A hash of 16 or more digits keeps only its last 16 digits.
        if (inHash.length() >= CARD_VALID_NUMBER_LENGTH) {
            return inHash.substring(inHash.length() - CARD_VALID_NUMBER_LENGTH, inHash.length());
        }
        {
            // validLength is the number of digits left in front of the hash once its own digits
            // are counted.
            int validLength = CARD_VALID_NUMBER_LENGTH - inHash.length();
            if (prefixHash.length() <= validLength) {
                StringBuilder sb = new StringBuilder(prefixHash);
                for (int i = 0; i < validLength - prefixHash.length(); i++) {
                    sb.append("0");
                }
                String result = sb.append(inHash).toString();
                return result;
            }
            // When the prefix is longer than the room left, it is cut to fit.
            String frontNumber = prefixHash.substring(0, validLength);
            String result = frontNumber + inHash;
            return result;
        }
    }

    /**
     * Uses getExpireType1 while it is still in the future and otherwise falls back to
     * getExpireType2. If that is also past, the current time is shown, so the card never shows a
     * past date. For example, type1 past and type2 next month shows next month.
     */
    public static void setCardExpiry(CreditCardView cardView) {
        if (cardView == null) {
            return;
        }
        final long firstExpire = ProductManager.getInstance().getExpireType1();
        long now = System.currentTimeMillis();
        long expiry;
        if (firstExpire < now) {
            expiry = ProductManager.getInstance().getExpireType2();
        } else {
            expiry = firstExpire;
        }
        cardView.setCardExpiryForce(DateUtil.formatMonthDayYear(expiry < now ? now : expiry));
        cardView.loadVipType();
    }

    /**
     * Returns a fixed list of 25 balance entries, all stamped with the current compact time. Only
     * four of them use the given format string, and the others use HistoryHelper.defaultFormat().
     */
    public static List createBalanceList(String formuat) {
        List<BalanceEntity> balances = new ArrayList<BalanceEntity>();
        balances.add(new BalanceEntity(DateUtil.nowCompact(), HistoryHelper.defaultFormat(), 1,  6, 6666, 510));
        balances.add(new BalanceEntity(DateUtil.nowCompact(), HistoryHelper.defaultFormat(), 1, 12, 8888, 510));
        balances.add(new BalanceEntity(DateUtil.nowCompact(), HistoryHelper.defaultFormat(), 1, 12, 10222, 510));
        balances.add(new BalanceEntity(DateUtil.nowCompact(), HistoryHelper.defaultFormat(), 1,  3, 3333, 510));
        balances.add(new BalanceEntity(DateUtil.nowCompact(), HistoryHelper.defaultFormat(), 1,  5, 5555, 510));
        balances.add(new BalanceEntity(DateUtil.nowCompact(), HistoryHelper.defaultFormat(), 1,  5, 5555, 510));
        balances.add(new BalanceEntity(DateUtil.nowCompact(), HistoryHelper.defaultFormat(), 1, 12, 8888, 511));
        balances.add(new BalanceEntity(DateUtil.nowCompact(), HistoryHelper.defaultFormat(), 1, 12, 7777, 511));
        balances.add(new BalanceEntity(DateUtil.nowCompact(), formuat, 1, 12, 51212, 5));
        balances.add(new BalanceEntity(DateUtil.nowCompact(), formuat, 1,  6,  6666, 5));
        balances.add(new BalanceEntity(DateUtil.nowCompact(), formuat, 1,  1,  2222, 133));
        balances.add(new BalanceEntity(DateUtil.nowCompact(), formuat, 1,  1,  2222, 12));
        balances.add(new BalanceEntity(DateUtil.nowCompact(), HistoryHelper.defaultFormat(), 1,  12,  8988, 511));
        balances.add(new BalanceEntity(DateUtil.nowCompact(), HistoryHelper.defaultFormat(), 1,  12,  9888, 511));
        balances.add(new BalanceEntity(DateUtil.nowCompact(), HistoryHelper.defaultFormat(), 1,  12,  10888, 511));
        balances.add(new BalanceEntity(DateUtil.nowCompact(), HistoryHelper.defaultFormat(), 1, 12, 8988, 510));
        balances.add(new BalanceEntity(DateUtil.nowCompact(), HistoryHelper.defaultFormat(), 1, 12, 9888, 510));
        balances.add(new BalanceEntity(DateUtil.nowCompact(), HistoryHelper.defaultFormat(), 1, 12, 8898, 510));
        balances.add(new BalanceEntity(DateUtil.nowCompact(), HistoryHelper.defaultFormat(), 1, 12, 9888, 510));
        balances.add(new BalanceEntity(DateUtil.nowCompact(), HistoryHelper.defaultFormat(), 1, 12, 10000, 510));
        balances.add(new BalanceEntity(DateUtil.nowCompact(), HistoryHelper.defaultFormat(), 1, 2, 2999, 510));
        balances.add(new BalanceEntity(DateUtil.nowCompact(), HistoryHelper.defaultFormat(), 1, 12, 9999, 510));
        balances.add(new BalanceEntity(DateUtil.nowCompact(), HistoryHelper.defaultFormat(), 1, 12, 9999, 510));
        balances.add(new BalanceEntity(DateUtil.nowCompact(), HistoryHelper.defaultFormat(), 1, 8, 8999, 510));
        balances.add(new BalanceEntity(DateUtil.nowCompact(), HistoryHelper.defaultFormat(), 1, 6, 5999, 510));
        return balances;
    }


    /**
     * Showing the dialog is deferred until subscription, and each subscriber triggers its own
     * dialog. The observable emits at most one value per confirmed dismissal and never calls
     * onComplete. A cancelled dialog therefore leaves subscribers waiting with no item.
     */
    public static Observable<Boolean> createVerificationObservable(final Context context, final DialogHelper dialogHelper) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                runVerification(dialogHelper, context, emitter);
            }
        });
    }

    private static void runVerification(DialogHelper dialogHelper, Context context, ObservableEmitter emitter) {
        // 7002 is the request id that handleVerifyResult requires before it acts on a dismissal.
        dialogHelper.showDialog(context, 7002);
        attachResultListener(context, dialogHelper, emitter);
    }

    /**
     * Same flow as createVerificationObservable, but the dialog is shown animated inside the given
     * container view.
     */
    public static Observable<Boolean> createViewVerificationObservable(final AppCompatActivity activity, final View container, final DialogHelper dialogHelper) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                runViewVerification(dialogHelper, activity, container, emitter);
            }
        });
    }

    private static void runViewVerification(DialogHelper dialogHelper, AppCompatActivity activity, View container, ObservableEmitter emitter) {
        dialogHelper.showAnimated(activity, container, 7002);
        attachResultListener(activity, dialogHelper, emitter);
    }

    private static void attachResultListener(final Context context, final DialogHelper dialogHelper, final ObservableEmitter emitter) {
        dialogHelper.setListener(new DialogHelper.DismissListener() {
            @Override
            public void dismissNotifyUI(boolean confirmed, int requestId, String... contents) {
                handleVerifyResult(dialogHelper, context, emitter, confirmed, requestId, contents);
            }
        });
    }

    /**
     * The listener is cleared before any check, so every dismissal, confirmed or not, detaches it
     * and a later dialog cannot reach this emitter. Only a confirmed dismissal with request id
     * 7002 and a non-empty first content goes on to the exchange.
     */
    private static void handleVerifyResult(DialogHelper dialogHelper, Context context, ObservableEmitter emitter, boolean confirmed, int requestId, String[] contents) {
        dialogHelper.setListener((DialogHelper.DismissListener) null);
        if (!confirmed) {
            return;
        }
        if (requestId != 7002) {
            return;
        }
        if (AppUtils.isEmpty(contents)) {
            return;
        }
        String temp = contents[0];
        if (TextUtils.isEmpty(temp)) {
            return;
        }
        // the id is the part before the first underscore
        int index = temp.indexOf("_");
        String sid = temp.substring(0, index);
        final int id = Integer.parseInt(sid);
        // Each result of the asynchronous exchange is forwarded to the outer emitter, so the
        // exchange outcome becomes the value seen by the verification subscriber.
        PointManager.getInstance().exchangeAsync(context, id).subscribe((Consumer<Boolean>) result -> emitResult(emitter, result));
    }

    /**
     * Emits the exchange result without completing the stream.
     */
    private static void emitResult(ObservableEmitter emitter, final Boolean isOk) {
        emitter.onNext(isOk);
    }
}
