/*
 * Runs the purchase screen. On creation it reads the cached product list and fills a gold section
 * and a diamond section with package tiles. One selected package and an optional coupon list drive
 * the price labels. Each refresh also stores the coupon it applied in usedCoupon. Choosing a tile
 * in one section clears the other section and refreshes the price. Pressing pay builds an
 * OrderParam from the selection, the displayed price and usedCoupon, creates the order on the
 * server, and registers a local receiver for the payment-finished broadcast. A card guide with a
 * blurred backdrop can be toggled over the layout, and back and toolbar actions close it first.
 */
package com.privetra.fui.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.privetra.account.AccountManager;
import com.privetra.account.b.WxApiHolder;
import com.privetra.account.wxapi.WXPayRequest;
import com.privetra.activity.ExtraActivity;
import com.privetra.account.login.LoginChecker;
import com.privetra.blur.BlurUtils;
import com.privetra.common.image.Throttle;
import com.privetra.common.image.ViewCapture;
import com.privetra.common.tool.DurationFormatter;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.AnimationHelper;
import com.privetra.common.util.AppLauncher;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.common.widget.ProgressOverlay;
import com.privetra.common.widget.waitingdot.DotsTextView;
import com.privetra.activity.ExtraToolbarActivity;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.setting.animation.RotateToggleAnimator;
import com.privetra.fui.bz.setting.animation.ToggleListener;
import com.privetra.fui.net.FuiApi;
import com.privetra.fui.net.config2.ConfigManager;
import com.privetra.fui.net.coupon.CouponManager;
import com.privetra.fui.net.dialog.DialogHelper;
import com.privetra.fui.net.entity.coupon.CouponC;
import com.privetra.fui.net.entity.point.PointManager;
import com.privetra.fui.net.entity.pay.OrderParam;
import com.privetra.fui.net.entity.product.Product;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.pay.entity.PackageProduct;
import com.privetra.fui.pay.history.BalanceHistoryActivity;
import com.privetra.fui.pay.widget.ScratchTextView;
import com.privetra.fui.pay.widget.creditcard.CreditCardView;
import com.privetra.fui.utils.LifecycleBinder;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.feedback.FeedbackReporter;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.net.ResultCallback;
import com.privetra.net.result.Result;
import com.privetra.net.result.ResultCodeHandler;
import com.privetra.track.ButtonType;
import com.privetra.track.Logger;
import com.privetra.track.analytics.EventTracker;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Handles its own clicks in onClick. setClickListeners attaches this activity to the ids listed in
 * onCreate, and showBlurBackground attaches it to the blur view.
 */
public class PayActivity extends ExtraToolbarActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance in the process. It is set once the user confirms
     * the follow prompt, and after that the prompt is skipped until the process restarts.
     */
    private static boolean followed;

    /**
     * Null until a redeem or coupon query succeeds. Each success replaces the whole list, and
     * refreshPriceWithCoupon picks the coupon to show from it.
     */
    private List<CouponC> coupons;
    /**
     * The coupon handed to the last applyPrice call, possibly null. buildOrderParam reads it to
     * fill either the coupon code or the invite code.
     */
    private CouponC usedCoupon;
    /**
     * Null until a tile in either section is selected. While it is null, buildOrderParam returns
     * null and pay shows an empty-selection toast.
     */
    private PackageProduct selectedItem;
    /**
     * Created in onCreate and never replaced. It is hidden by the blur view click, back and the
     * toolbar actions, and shown by the delayed step after a successful payment.
     */
    private RotateToggleAnimator guide;

    @BindView(R.id.vip_privilege)
    TextView vipPrivilege;
    @BindView(R.id.contact_me)
    DotsTextView contactMe;
    @BindView(R.id.gold_content)
    GoldContentView goldContent;
    @BindView(R.id.gold_title_inner)
    TextView goldTitleInner;
    @BindView(R.id.pay_content)
    DiamondContentView diamondContent;
    @BindView(R.id.diamond_title_inner)
    TextView diamondTitleInner;
    @BindView(R.id.point_exchange)
    TextView pointExchange;

    /**
     * One receiver instance. It is registered after each order is created and unregistered on the
     * first matching broadcast or in onDestroy.
     */
    private final PayFinishReceiver payFinishReceiver = new PayFinishReceiver();
    private final Animation settingIconAnim = AnimationHelper.loadScaledAnimation(FuiApplication.getInstance(), R.anim.setting_icon);
    /**
     * Shared DialogHelper instance. startCouponUse sets its listener, onCouponPermissionResult
     * clears it, and onActivityResult forwards every result to it.
     */
    private DialogHelper loginManager = DialogHelper.getInstance();

    /**
     * Uses the default request code 12400.
     */
    public static void start(Activity context) {
        start(context, 12400);
    }

    /**
     * Checks run in order and stop at the first one that fails. An invalid activity does nothing.
     * An empty product cache shows a toast. A stop-pay config shows a confirm dialog instead of
     * the screen. Only when all pass is the screen started for a result.
     */
    public static void start(Activity context, int requestCode) {
        if (!ActivityUtils.isActivityValid(context)) return;
        List<Product> productItems = ProductManager.getInstance().getProducts();
        if (AppUtils.isEmpty(productItems)) {
            ToastUtils.show(context, context.getString(R.string.product_unfetched));
            return;
        }

        if (ConfigManager.getInstance().isStopPay()) {
            EventTracker.track(context, ButtonType.TMP_HW_Pa);
            DialogHelper.showConfirm(R.string.download_hint, R.string.pray_accept)
                    .subscribe((Consumer<Boolean>) r -> openAppMarket(context, r));

            return;
        }

        // finish() always sets RESULT_OK, so the caller receives OK for every exit path.
        context.startActivityForResult(new Intent(context, PayActivity.class), requestCode);
    }

    /**
     * The confirm event is tracked whatever the answer. The URL opens only when the dialog emits
     * true.
     */
    private static void openAppMarket(Activity context, Boolean r) {
        EventTracker.track(context, ButtonType.TMP_HW_Co);
        if (r) {
            ActivityUtils.openUrl(context, "https://www.coolapk.com/apk/176332");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_pay);
        List<Product> productItems = ProductManager.getInstance().getProducts();
        // start() checks the same cache, but the activity can still be created with it empty.
        // finish() here also sets RESULT_OK.
        if (AppUtils.isEmpty(productItems)) {
            this.finish();
            return;
        }

        // Must come after setContentView because createGuide adds the card into pay_root.
        this.guide = this.createGuide(this);
        this.updateActionBarTitle();
        this.numberVipTitles();
        this.setClickListeners(this,
                R.id.pay_root,
                R.id.vm_question,
                R.id.agreement_title,
                R.id.contact_me,
                R.id.coupon_ask,
                R.id.coupon_use,
                R.id.pay_go,
                R.id.point_exchange);

        CreditCardView fakeUserView = this.findViewById(R.id.credit_card);
        PayHelper.fillCreditCard(fakeUserView);

        this.setupGoldContent(productItems);
        List<PackageProduct> diamonds = PayHelper.getPrimaryProductItems(productItems);
        this.setupDiamondContent(diamonds);
        // When selectedItem is still null, applyPrice takes its null-product branch and shows a
        // price of 0, plus any coupon money as the discount.
        this.refreshPrice(this.selectedItem);
        this.refreshPoints();
        // ORs the underline flag into the existing paint flags so flags already set are kept.
        this.vipPrivilege.getPaint().setFlags(this.vipPrivilege.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Numbers the two section titles "1." and "2.". setGoldHidden runs later in onCreate and
     * overwrites the diamond title without its number when gold is hidden.
     */
    private void numberVipTitles() {
        this.goldTitleInner.setText(String.format("1.%s", this.getString(R.string.vip_title_g)));
        this.diamondTitleInner.setText(String.format("2.%s", this.getString(R.string.vip_title_d)));
    }

    private void updateActionBarTitle() {
        // Picks the title by whether PayHelper.getVipTitle() is empty. PayFinishReceiver calls
        // this again after a successful payment.
        this.setTitle(TextUtils.isEmpty(PayHelper.getVipTitle()) ? R.string.pay_actionbar_title_n : R.string.pay_actionbar_title);
    }

    /**
     * Hiding gold also drops the "2." prefix from the diamond title, because diamonds are then the
     * only section.
     */
    private void setGoldHidden(boolean hidden) {
        this.goldContent.setVisibility(hidden ? View.GONE : View.VISIBLE);
        if (hidden) this.diamondTitleInner.setText(R.string.vip_title_d);
    }

    /**
     * Product type 2 is the gold package. The section is hidden when that product is missing, not
     * on sale, or converts to no items.
     */
    private void setupGoldContent(List<Product> productItems) {
        Product goldItem = PayHelper.findProductByType(productItems, 2);
        if (goldItem == null || !goldItem.isOnSale()) {
            this.setGoldHidden(true);
            return;
        }

        List<PackageProduct> items = PayHelper.toProductItems(2, goldItem);
        boolean none = AppUtils.isEmpty(items);
        this.setGoldHidden(none);
        if (none) return;

        this.goldContent.setItems(items);
        this.goldContent.selectView(null);
        this.goldContent.setCallback(this::onGoldSelected);
    }

    /**
     * Clears the diamond selection so only one section holds a selection. It then re-prices for
     * the new package and resets the scratch ticket.
     */
    private void onGoldSelected(PackageProduct product) {
        this.diamondContent.clearSelection();
        this.selectedItem = product;
        this.refreshPrice(product);
        this.resetScratchTicket();
    }

    /**
     * Opens the privilege dialog through DialogHelper with request code 10010.
     */
    public void showVipPrivilege(View view) {
        EventTracker.track(this, ButtonType.VIPPrivilege);
        this.loginManager.startDialogActivity(this, view, 10010);
    }

    private void refreshPoints() {
        // Shows the total from PointManager as a plain number. It is re-read after each point
        // exchange.
        long point = PointManager.getInstance().getPointAll(this);
        this.pointExchange.setText(String.valueOf(point));
    }

    /**
     * Inflates the top card with no parent, adds it to pay_root with the computed margins, and
     * wraps it in a RotateToggleAnimator that starts hidden with a 250 ms delay. The listener adds
     * a blur view when showing starts and removes that same view when hiding finishes. It keeps
     * the view in its own field so the two calls pair up.
     */
    private RotateToggleAnimator createGuide(AppCompatActivity context) {
        final View content = LayoutInflater.from(context).inflate(R.layout.pay_top_card, null);
        RelativeLayout.LayoutParams layoutParams = createCardLayoutParams();
        final ViewGroup parent = context.findViewById(R.id.pay_root);
        parent.addView(content, layoutParams);
        return new RotateToggleAnimator
                .Builder(content, new Point(0, 0), new Point(0, 0))
                .setStartDelay(250L)
                .setAnchorView(content)
                .setStartHidden(true)
                .setListener(new ToggleListener() {

                    private ImageView blurView;

                    @Override
                    public void onStartShow() {
                        this.blurView = showBlurBackground(context);
                    }

                    @Override
                    public void onShown() {

                    }

                    @Override
                    public void onStartHide() {
                    }

                    @Override
                    public void onHidden() {
                        removeBlurBackground(context, this.blurView);
                    }

                    @Override
                    public void onAnchorReady() {

                    }
                })
                .build();
    }

    /**
     * Centres the card in the screen minus both margins, then pushes it down by half a sub-button
     * size. For example, screenWidth 1080, width 900 and margin 40 give left = (1080 - 900 - 80) /
     * 2 = 50.
     */
    private RelativeLayout.LayoutParams createCardLayoutParams() {
        int width = DisplayUtil.getDimen(R.dimen.card_width_normal);
        int margin = DisplayUtil.getDimen(R.dimen.margin_xlarge);
        int subBtnSize = DisplayUtil.getDimen(R.dimen.pay_sub_btn_size);
        int left = (DisplayUtil.screenWidth - width - margin * 2) / 2;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = subBtnSize / 2;
        return layoutParams;
    }

    /**
     * Adds a full-size ImageView under the card. Clicking it reaches onClick as pay_blur_bg and
     * hides the guide.
     */
    private ImageView showBlurBackground(AppCompatActivity context) {
        ImageView imageView = createBlurView(context);
        imageView.setId(R.id.pay_blur_bg);
        imageView.setOnClickListener(this);

        // Blur a snapshot of the screen off the main thread, then show it behind the card
        Bitmap screenBg = captureScreen(context);
        // captureScreen runs right away on the calling thread. Only the blur runs on the
        // computation scheduler, and the result is applied on the main thread. The lifecycle
        // binding ties the stream to this activity. On error the view gets a plain color and the
        // error is reported.
        Observable.fromCallable(() -> blurBitmap(context, screenBg))
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(LifecycleBinder.bindLifecycle(this))
                .subscribe(b -> setBlurBackground(imageView, context, b), th -> showBlurError(imageView, th));

        return imageView;
    }

    private static Bitmap blurBitmap(AppCompatActivity context, Bitmap bitmap) {
        return blur(context, bitmap);
    }

    private static void setBlurBackground(ImageView imageView, AppCompatActivity context, Bitmap b) {
        // The drawable wraps the blurred bitmap. removeBlurBackground later recycles that bitmap
        // when the guide hides.
        imageView.setBackground(new BitmapDrawable(context.getResources(), b));
    }

    private static void showBlurError(ImageView imageView, Throwable th) {
        // A fixed color replaces the blur so the backdrop still covers the screen.
        imageView.setBackgroundColor(Color.parseColor("#99555555"));
        UiHelper.reportError(th);
    }

    private static ImageView createBlurView(AppCompatActivity context) {
        ViewGroup parent = context.findViewById(R.id.pay_root);
        ImageView imageView = new ImageView(context);
        // Index 2 puts the view above the first two children of pay_root and below the later ones.
        // The -1 values are MATCH_PARENT for both sides.
        parent.addView(imageView, 2, new ViewGroup.LayoutParams(-1, -1));
        return imageView;
    }

    private static Bitmap captureScreen(AppCompatActivity context) {
        View content = context.findViewById(R.id.pay_root);
        // Captures the parent of pay_root, so the snapshot covers that whole container.
        View root = (View) content.getParent();
        return ViewCapture.captureDrawingCache(root);
    }

    /**
     * Recycles the input only when BlurUtils returned a different bitmap, so the bitmap returned
     * here is never recycled in this method.
     */
    private static Bitmap blur(Context context, Bitmap bitmap) {
        Bitmap blurredBitmap = BlurUtils.blur(context, bitmap);
        if (blurredBitmap != bitmap) {
            ImageUtils.recycleBitmapArray(bitmap);
        }
        return blurredBitmap;
    }

    /**
     * Returns early when pay_root or the view is null. The click listener is removed before the
     * view is detached. If the blur has not arrived yet, the background is not a BitmapDrawable
     * and nothing is recycled.
     */
    private static void removeBlurBackground(Activity context, ImageView imageView) {
        ViewGroup parent = context.findViewById(R.id.pay_root);
        if (parent == null) return;
        if (imageView == null) return;
        imageView.setOnClickListener(null);
        parent.removeView(imageView);
        Drawable blurredDrawable = imageView.getBackground();
        if (blurredDrawable instanceof BitmapDrawable) {
            Bitmap blurredBitmap = ((BitmapDrawable) blurredDrawable).getBitmap();
            ImageUtils.recycleBitmapArray(blurredBitmap);
        }
    }

    /**
     * Looks up each id in the current layout, so every id passed must exist there or the call
     * fails on a null view.
     */
    private void setClickListeners(View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            View view = this.findViewById(id);
            view.setOnClickListener(listener);
        }
    }

    /**
     * Diamond tiles come from PayHelper.getPrimaryProductItems. Selection callbacks go to
     * onDiamondSelected.
     */
    private void setupDiamondContent(List<PackageProduct> diamonds) {
        this.diamondContent.setItems(diamonds);
        this.diamondContent.setCallback(p -> this.onDiamondSelected(p));
    }

    /**
     * Mirror of onGoldSelected: passes null to goldContent.selectView, then re-prices for the new
     * package and resets the ticket.
     */
    private void onDiamondSelected(PackageProduct product) {
        this.goldContent.selectView(null);
        this.selectedItem = product;
        this.refreshPrice(product);
        this.resetScratchTicket();
    }

    /**
     * The ticket view is the same coupon_ticket view that applyPrice fills. It is reset on every
     * package change.
     */
    private void resetScratchTicket() {
        ScratchTextView couponTicketText = findViewById(R.id.coupon_ticket);
        couponTicketText.reset();
    }

    /**
     * Opens the coupon dialog with request 7001 and installs a listener for its result. The
     * listener removes itself on its first call.
     */
    private void startCouponUse(Context context, View view) {
        this.loginManager.startDialogActivity(this, view, 7001);
        this.loginManager.setListener(((result, requestCode, extras) -> onCouponPermissionResult(context, result, requestCode, extras)));
    }

    /**
     * The listener is cleared before any check, so one dialog result is handled at most once. It
     * needs a true result, request 7001 and a non-empty extras array. Codes that are null or
     * shorter than 7 characters show the message for error 3010 and are not sent.
     */
    private void onCouponPermissionResult(Context context, boolean result, int requestCode, String[] extras) {
        this.loginManager.setListener(null);
        if (!result) return;
        if (requestCode != 7001) return;
        if (AppUtils.isEmptyArray(extras)) return;
        String couponCode = extras[0];
        if (couponCode == null || couponCode.length() < 7) {
            ToastUtils.showMessage(PayHelper.getUseErrorMessage(context, 3010));
            return;
        }

        this.redeemCoupon(context, couponCode);
    }

    // 兑换优惠券
    private void redeemCoupon(Context context, String couponCode) {
        // When offline, the method returns without calling the API.
        if (!UiHelper.isNetworkConnected(context)) {
            return;
        }

        FuiApi.getInstance().queryCoupon(context, couponCode, new ResultCallback() {

            @Override
            public void onSuccess(String response) {
                // The anonymous TypeToken subclass keeps the generic type Result<List<CouponC>> so
                // Gson can rebuild the nested list.
                Type type = new TypeToken<Result<List<CouponC>>>() {
                }.getType();
                Result<List<CouponC>> resultData = PersistUtil.gson.fromJson(response, type);
                // Unparseable or empty responses are tracked as raw text and otherwise ignored.
                if (resultData == null) {
                    EventTracker.trackText(context, response);
                    return;
                }

                // Codes are checked in order. The shared handler goes first, then the privilege
                // codes 7010 to 7015, then any other non-zero code becomes an error message. Only
                // code 0 reaches the coupon list.
                int code = resultData.getCode();
                if (ResultCodeHandler.handleResultCode(code)) {
                    return;
                } else if (handlePrivilegeResult(code, resultData.getMsg())) {
                    return;
                } else if (code != 0) {
                    ToastUtils.showMessage(PayHelper.getUseErrorMessage(context, code));
                    return;
                }

                List<CouponC> data = resultData.getData();
                if (data == null) {
                    EventTracker.trackText(context, response);
                    return;
                }

                // Each coupon is stamped with the entered code so a later order can send it.
                // Coupons of type 0 are also stored as locked. The receiver removes that lock
                // after a payment made with the code.
                for (CouponC coupon : data) {
                    coupon.setCouponCodeOrInviteCode(couponCode);
                    if (coupon.type == 0) {
                        AppPreferences.addLockedCoupon(context, couponCode);
                    }
                }

                onCouponsReceived(data);
            }

            @Override
            public void onError(Throwable throwable) {
                // Network or parse failures log the throwable and show a generic coupon error
                // toast.
                Logger.logError("DemoApp", throwable, "");
                ToastUtils.show(PayActivity.this, getString(R.string.api_coupon_use_error));
            }
        });
    }

    /**
     * Uses the plural hint for more than one coupon. It then replaces the coupon list, re-prices
     * the current selection and may auto-select the coupon's package.
     */
    private void onCouponsReceived(List<CouponC> data) {
        int count = data.size();
        ToastUtils.showRes(this, count > 1 ? R.string.coupon_get_hint_more : R.string.coupon_get_hint_one);
        this.coupons = data;
        this.refreshPrice(this.selectedItem);
        this.autoClickCoupon(data);
    }

    /**
     * Acts only on a single coupon of type 1. It looks for the coupon's tile in diamonds first,
     * then in gold. performClick goes through the normal selection callback, so selection and
     * price update as if the user tapped.
     */
    private void autoClickCoupon(List<CouponC> data) {
        if (data == null) return;
        if (data.size() != 1) return;
        CouponC coupon = data.get(0);
        if (coupon.type != 1) return;
        View target = this.diamondContent.findItemView(coupon.productType, coupon.month);
        if (target == null) target = this.goldContent.findItemView(coupon.productType, coupon.month);
        if (target == null) return;
        target.performClick();
    }

    /**
     * Returns true only when a message was built and shown. For example, 7013 shows the in-use
     * hint and returns true, while 7016 builds "" and returns false, so the caller treats it as a
     * normal error. Code 7010 also refetches products and puts msg into the hint as the end time.
     */
    private boolean handlePrivilegeResult(int returnCode, String msg) {
        String promote;
        switch (returnCode) {
            case 7010:
                ProductManager.getInstance().queryProducts(this);
                String vipEndTime = msg;
                promote = String.format(getString(R.string.privilege_hint_ok), vipEndTime);
                break;
            case 7011:
            case 7012:
                promote = getString(R.string.privilege_hint_null);
                break;
            case 7013:
                promote = getString(R.string.privilege_hint_using);
                break;
            case 7014:
                promote = getString(R.string.privilege_hint_used);
                break;
            case 7015:
                promote = String.format(getString(R.string.privilege_hint_too_often), msg);
                break;
            default:
                promote = "";
                break;
        }

        if (!TextUtils.isEmpty(promote)) ToastUtils.showText(promote);
        return !TextUtils.isEmpty(promote);
    }

    /**
     * For example, "12" gives 12, while "", "1.5" or null throw NumberFormatException and give 0.
     */
    private int parseIntOrZero(String str) {
        int amount;
        try {
            amount = Integer.parseInt(str);
        } catch (NumberFormatException ignored) {
            amount = 0;
        }

        return amount;
    }

    /**
     * Reads the price back from the labels that applyPrice wrote, in fen. For example, a main
     * label "25" and a sub label ".5" give 25 * 100 + 5 * 10 = 2550. Missing views give 0.
     */
    private int getCurrentPrice() {
        TextView priceText = (TextView) this.findViewById(R.id.pay_main_price);
        TextView moneyText = (TextView) this.findViewById(R.id.pay_sub_price);
        if (priceText == null || moneyText == null) return 0;
        String yuanStr = priceText.getText().toString();
        String jiaoStr = moneyText.getText().toString().replace(".", "");
        int yuan = parseIntOrZero(yuanStr);
        int jiao = parseIntOrZero(jiaoStr);
        return yuan * 100 + jiao * 10;
    }

    /**
     * Shows an input dialog with a fixed title and notice. The observable emits the text the user
     * enters.
     */
    private Observable<String> showRiskWarning() {
        return DialogHelper.getInstance()
                .showInput(this,
                        "风险提示",
                        "即将支付，有问题可拨打(400-000-0000)，客服发现问题也会主动联系你，可留下联系方式以防万一。");
    }

    /**
     * Checks run in order and each failure stops the payment. They are: pay app installed,
     * network, login, a non-null order, a valid order. Authorized accounts skip the phone dialog.
     */
    private void startPayment(Context context) {
        if (!WxApiHolder.isInstalled()) {
            ToastUtils.showLong(this, R.string.pay_wx_only);
            return;
        }

        if (!UiHelper.isNetworkConnected(context)) return;
        if (!LoginChecker.isLoggedIn()) return;

        OrderParam orderParam = this.buildOrderParam();
        // A null order means no package is selected.
        if (orderParam == null) {
            ToastUtils.showLong(this, R.string.pay_empty);
            return;
        }

        if (!orderParam.valid()) {
            // An invalid order closes the screen, and finish() still reports RESULT_OK.
            this.finish();
            return;
        }

        if (AccountManager.getInstance().isAuthorized()) {
            this.submitOrder(context, orderParam);
            return;
        }

        // Product type 1 is diamond, 2 is gold
        boolean showRouteDialog = (orderParam.productType == 1 && ConfigManager.getInstance().canGetVipDPhone())
                || (orderParam.productType == 2 && ConfigManager.getInstance().canGetVipGPhone());
        if (showRouteDialog) {
            // The text entered in the dialog becomes the order's phone before the order is
            // submitted.
            showRiskWarning().subscribe((Consumer<String>) phone -> payWithPhone(orderParam, context, phone));
        } else {
            this.submitOrder(context, orderParam);
        }
    }

    /**
     * Changes the shared OrderParam in place before submitting it.
     */
    private void payWithPhone(OrderParam orderParam, Context context, String phone) {
        orderParam.userPhone = phone;
        submitOrder(context, orderParam);
    }

    private void submitOrder(Context context, OrderParam orderParam) {
        FuiApi.getInstance().createOrder(context, orderParam, new ResultCallback() {

            @Override
            public void onSuccess(String response) {
                Type type = new TypeToken<Result<String>>() {
                }.getType();
                Result<String> resultData = PersistUtil.gson.fromJson(response, type);
                // A response that cannot be parsed is shown with code -1.
                if (resultData == null) {
                    showOrderError(-1, null);
                    return;
                }

                // Non-zero codes go to the shared handler first. Only codes it does not handle are
                // shown with their message.
                if (resultData.getCode() != 0) {
                    boolean handled = ResultCodeHandler.handleResultCode(resultData.getCode());
                    if (!handled) showOrderError(resultData.getCode(), resultData.getMsg());
                    return;
                }

                try {
                    // Products are refetched after the order is created. The order's data string
                    // is passed to sendPayRequest, which can throw JSONException.
                    ProductManager.getInstance().queryProducts(context);
                    WXPayRequest.sendPayRequest(resultData.getData());

                    // 支付结果收尾
                    registerPayReceiver(orderParam);
                } catch (JSONException ex) {
                    ToastUtils.showMessage(getString(R.string.pay_wx_error) + ex);
                }
            }

            private void showOrderError(int code, String msg) {
                ToastUtils.showMessage(String.format(PayActivity.this.getString(R.string.pay_order_error), code, msg));
            }

            @Override
            public void onError(Throwable error) {
                ToastUtils.showMessage(PayActivity.this.getString(R.string.pay_order_error) + error);
            }
        });
    }

    /**
     * Returns null without a selection. For new users the first argument is 1 instead of the
     * displayed price. The fourth argument is PayTextFormatter.toFen of the package price minus
     * the displayed price in fen.
     */
    private OrderParam buildOrderParam() {
        if (this.selectedItem == null) {
            return null;
        }

        OrderParam orderParam;
        // Uses the label text rather than recomputing, so it reflects whatever the last applyPrice
        // displayed.
        int currentPrice = this.getCurrentPrice();
        int newUserPrice = currentPrice;
        if (AccountManager.getInstance().isNewUser()) {
            newUserPrice = 1;
        }

        String couponCode = "";
        String inviteCode = "";
        if (this.usedCoupon != null) {
            // Invite coupons fill only the invite code and other coupons fill only the coupon
            // code. The unused one stays "".
            if (this.usedCoupon.isInvite()) inviteCode = this.usedCoupon.getCouponCodeOrInviteCode();
            else couponCode = this.usedCoupon.getCouponCodeOrInviteCode();
        }

        orderParam = new OrderParam(newUserPrice,
                couponCode,
                inviteCode,
                PayTextFormatter.toFen(this.selectedItem.price) - currentPrice,
                this.selectedItem.productType,
                this.selectedItem.month);

        return orderParam;
    }

    private CouponC findCouponFor(PackageProduct currentProduct) {
        if (currentProduct == null) return null;
        return findCoupon(currentProduct.productType, currentProduct.month);
    }

    /**
     * Returns the first coupon whose product type and month both match. It returns null when there
     * is no list or no match.
     */
    private CouponC findCoupon(int productType, int month) {
        if (this.coupons == null) return null;
        for (CouponC coupon : this.coupons) {
            if (coupon.productType == productType && coupon.month == month) return coupon;
        }

        return null;
    }

    private boolean refreshPrice(PackageProduct product) {
        return this.refreshPriceWithCoupon(product);
    }

    /**
     * With no coupons, the price is shown bare. A single non-invite coupon is passed for every
     * package, and applyPrice then decides whether it applies. Otherwise the coupon matching the
     * package is used. For example, one coupon for diamond 12 months with gold 3 months selected
     * gives full price and a coupon row without strike-through.
     */
    private boolean refreshPriceWithCoupon(PackageProduct product) {
        if (this.coupons == null || this.coupons.isEmpty()) {
            return this.applyPrice(product, null);
        }

        if (this.coupons.size() < 2 && !this.coupons.get(0).isInvite()) {
            return this.applyPrice(product, this.coupons.get(0));
        }

        CouponC currentCoupon = this.findCouponFor(product);
        return this.applyPrice(product, currentCoupon);
    }

    //金额（分）
    private boolean applyPrice(PackageProduct product, CouponC coupon) {
        TextView priceText = (TextView) this.findViewById(R.id.pay_main_price);
        TextView moneyText = (TextView) this.findViewById(R.id.pay_sub_price);
        TextView discountText = (TextView) this.findViewById(R.id.pay_discount);
        TextView couponView = (TextView) this.findViewById(R.id.coupon_ticket);
        // Returns false without changing anything when either price label is missing.
        if (priceText == null || moneyText == null) return false;

        // Clears the text and resets paint flags to 0 so the strike-through from an earlier call
        // does not carry over.
        discountText.setText("");
        couponView.setText("");
        couponView.getPaint().setFlags(0);

        // No coupon, or one without any money off
        boolean buyCoupon = coupon == null || coupon.money <= 0;
        // True only when a coupon exists and its product type and month both equal the package's.
        boolean sameProduct = product != null && coupon != null
                && product.productType == coupon.productType
                && product.month == coupon.month;
        int finalPrice;
        int discount = 0;

        // A null package shows 0, with any coupon money as the discount. With no money-off coupon,
        // the full price is shown. A matching coupon subtracts its money. A coupon for another
        // package leaves the full price. For example, price 3000 with a matching 500 coupon shows
        // 2500 and a discount of 500.
        if (product == null) {
            if (!buyCoupon) discount = coupon.money;
            finalPrice = 0;
        } else if (buyCoupon) {
            finalPrice = product.price;
        } else if (sameProduct) {
            finalPrice = product.price - coupon.money;
            discount = coupon.money;
        } else {
            finalPrice = product.price;
        }

        // Splits the formatted price at its last dot. The sub label gets "." plus only the final
        // character. For a formatted "25.5" the labels read "25" and ".5". Without a dot the sub
        // label is emptied.
        String priceDigit = PayTextFormatter.formatPrice(finalPrice);
        int dot = priceDigit.lastIndexOf(".");
        if (dot > -1) {
            moneyText.setText(String.format(".%s", priceDigit.charAt(priceDigit.length() - 1)));
            priceDigit = priceDigit.substring(0, dot);
            priceText.setText(priceDigit);
        } else {
            moneyText.setText("");
            priceText.setText(priceDigit);
        }

        String discountDigit = PayTextFormatter.formatPrice(discount);
        // The string comparison hides "0" and shows anything that sorts after it. For example, "5"
        // gives "-5".
        if (discountDigit.compareTo("0") > 0) {
            discountText.setText(String.format("-%s", discountDigit));
        }

        // The coupon row is the parent of the ticket view. It is hidden when there is no money-off
        // coupon. Otherwise it shows the coupon's duration, product title and amount, struck
        // through when the coupon matches the selected package.
        if (buyCoupon) {
            ((View) couponView.getParent()).setVisibility(View.GONE);
        } else {
            ((View) couponView.getParent()).setVisibility(View.VISIBLE);

            if (sameProduct) {
                couponView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                couponView.getPaint().setAntiAlias(true);
            }

            couponView.setText(String.format(this.getString(R.string.coupou_ticket),
                    DurationFormatter.formatDuration(coupon.month),
                    productTitle(coupon.productType),
                    PayTextFormatter.formatPrice(coupon.money)));
        }

        // Stores the coupon it was given, even one for a different package or with no money.
        // buildOrderParam then sends that coupon's code.
        this.usedCoupon = coupon;
        return true;
    }

    /**
     * Type 2 is gold and type 1 is diamond. Any other type gives "".
     */
    private String productTitle(int productType) {
        if (productType == 2) return this.getString(R.string.vip_title_g);
        if (productType == 1) return this.getString(R.string.vip_title_d);
        return "";
    }

    @Override
    public void onClick(View view) {
        // Every id that is not handled below, such as pay_root, only reaches the final tracking
        // call with -1. The early returns skip tracking.
        int event = -1;
        switch (view.getId()) {
            case R.id.pay_blur_bg:
                this.guide.hide();
                break;
            case R.id.vm_question:
                event = 300;
                this.guide.toggle();
                break;
            case R.id.coupon_use:
                this.startCouponUse(this, view);
                event = 302;
                break;
            case R.id.pay_go:
                // A tap that Throttle reports within its 2-second window is dropped before payment
                // and before tracking.
                if (Throttle.getInstance().isThrottled(view, 2L, TimeUnit.SECONDS)) return;
                this.startPayment(this);
                event = 310;
                break;
            case R.id.coupon_ask:
                event = 303;

                // On this path the follow prompt comes first. Declining it keeps followed false,
                // so the prompt returns on the next tap.
                if (AppLauncher.isAnyShortVideoAppInstalled(this) && !followed) {
                    DialogHelper.showConfirm(R.string.follow_hint).subscribe((Consumer<Boolean>) this::onFollowConfirmed);
                    return;
                }

                if (!LoginChecker.isLoggedIn()) return;
                final ViewGroup progressRoot = this.findViewById(R.id.progress_root);
                // The overlay is dismissed on both the result and the error path.
                final ProgressOverlay progress = ProgressOverlay.show(progressRoot, Color.RED);
                CouponManager.getInstance()
                        .loadCoupons(this, 4, this.selectedItem)
                        .subscribe((Consumer<Integer>) action -> this.onCouponQueryResult(progressRoot, progress, action),
                                (Consumer<Throwable>) error -> onCouponQueryError(progressRoot, progress, error));

                break;
            case R.id.contact_me:
                PayHelper.copyWechatContact(this);
                event = 306;
                break;
            case R.id.agreement_title:
                event = 305;
                startActivity(new Intent(this, AgreementActivity.class));
                break;
            case R.id.point_exchange:
                event = 311;
                // Points are refreshed once the verification observable emits, whatever the value.
                PayHelper.createViewVerificationObservable(this, view, this.loginManager)
                        .subscribe((Consumer<Boolean>) this::onPointExchangeResult);
                break;
        }

        EventTracker.track(this, event);
    }

    /**
     * Only a true answer opens the profile and marks the prompt as done.
     */
    private void onFollowConfirmed(Boolean b) {
        if (b) {
            AppLauncher.openVideoAppProfile(this);
            followed = true;
        }
    }

    /**
     * After the toast, coupons are read from CouponManager's cache. An empty cache leaves the
     * current list and price unchanged.
     */
    private void onCouponQueryResult(ViewGroup progressRoot, ProgressOverlay progress, Integer action) {
        ProgressOverlay.dismiss(progressRoot, progress);
        CouponManager.getInstance().showToast(this, action);
        List<CouponC> coupons = CouponManager.getInstance().readCache();
        if (AppUtils.isEmpty(coupons)) return;
        this.onCouponsReceived(coupons);
    }

    private static void onCouponQueryError(ViewGroup progressRoot, ProgressOverlay progress, Throwable error) {
        ProgressOverlay.dismiss(progressRoot, progress);
        UiHelper.reportError(error);
    }

    private void onPointExchangeResult(Boolean result) {
        this.refreshPoints();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver may already have removed itself in onReceive, so unregisterPayReceiver
        // swallows any exception.
        this.unregisterPayReceiver(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to DialogHelper, including the coupon and privilege dialogs. super is
        // not called.
        this.loginManager.onActivityResult(this, requestCode, resultCode, data);
    }

    private boolean dismissGuide() {
        return this.guide.hide();
    }

    /**
     * Back closes the guide first. Locked coupons are released only when the back press was not
     * used to close the guide.
     */
    @Override
    public void onBackPressed() {
        boolean dismissed = this.dismissGuide();
        super.handleBack(dismissed);
        if (!dismissed) PayHelper.unlockCoupons();
    }

    @Override
    protected boolean onHomeAction(View view) {
        // Closing an open guide uses up the tap. Otherwise coupons are unlocked and the screen
        // finishes.
        if (this.dismissGuide()) return true;

        PayHelper.unlockCoupons();
        this.finish();
        return true;
    }

    @Override
    protected int getMore1IconResId() {
        return R.drawable.ic_v_vip;
    }

    @Override
    protected boolean isMore1Hidden() {
        return true;
    }

    @Override
    protected boolean onMoreAction(View view) {
        // An open guide is closed instead of opening the balance history, and false is returned in
        // that case.
        if (this.dismissGuide()) return false;

        Intent intent = new Intent(this, BalanceHistoryActivity.class);
        startActivity(intent);
        EventTracker.track(this, ButtonType.BHistory);

        return true;
    }

    /**
     * setOrderParam stores the order on the receiver for the payment report and returns the same
     * receiver for registration.
     */
    private void registerPayReceiver(OrderParam orderParam) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PayFinishReceiver.PAY_FINISH_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(this.payFinishReceiver.setOrderParam(orderParam), filter);
    }

    /**
     * Posts the local broadcast PayFinishReceiver listens for. It reaches a receiver only while an
     * order's registration is active in the same process.
     */
    public static void sendPayFinishBroadcast(Context context, boolean result, String couponCodeOrInviteCode, String transitionId, ArrayList<CouponC> coupons) {
        Intent intent = new Intent(PayFinishReceiver.PAY_FINISH_ACTION)
                .putExtra(PayFinishReceiver.PAY_FINISH_SUCCESS, result)
                .putExtra(PayFinishReceiver.PAY_TRANSITION_ID, transitionId)
                .putParcelableArrayListExtra(PayFinishReceiver.PAY_RESULT_COUPONS, coupons)
                .putExtra(PayFinishReceiver.PAY_WITH_COUPON, couponCodeOrInviteCode);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void unregisterPayReceiver(Context context) {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this.payFinishReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void finish() {
        // Passes the launching intent back as result data, or an empty one. Every finish reports
        // RESULT_OK.
        Intent data = this.getIntent();
        if (data == null) data = new Intent();
        this.setResult(Activity.RESULT_OK, data);
        super.finish();
    }

    /**
     * Shows the guide after 2 s, then flips the credit card 3 s later. Each step first checks that
     * the activity is still valid.
     */
    private void scheduleGuide() {
        postDelayed(this::showGuideStep, 2000);
    }

    private void showGuideStep() {
        if (!ActivityUtils.isActivityValid(this)) return;
        this.guide.show();
        postDelayed(this::clickCreditCard, 3000);
    }

    private void clickCreditCard() {
        if (!ActivityUtils.isActivityValid(this)) return;
        CreditCardView cardView = (CreditCardView) this.findViewById(R.id.credit_card);
        if (cardView == null) return;
        // Clicks only when the front is shown, so the card is turned only from its front side.
        if (!cardView.isFrontShown()) return;
        cardView.performClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dots animation runs only while the screen is resumed. onPause stops it.
        this.contactMe.showAndPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.contactMe.hideAndStop();
    }

    @Override
    public void onMore1Clicked(View view) {
        this.showVipPrivilege(view);
    }

    @Override
    protected int getMoreIconResId() {
        return R.drawable.ic_v_history;
    }

    /**
     * Inner class so it can call the activity's methods and views after a payment.
     */
    private class PayFinishReceiver extends BroadcastReceiver {

        public static final String PAY_FINISH_ACTION = "pay_finish_action";
        public static final String PAY_FINISH_SUCCESS = "pay_finish_success";
        public static final String PAY_WITH_COUPON = "pay_with_coupon";
        public static final String PAY_TRANSITION_ID = "pay_transition_id";
        public static final String PAY_RESULT_COUPONS = "pay_result_coupons";

        /**
         * The order this receiver was registered for. It is included in the payment report.
         */
        private OrderParam orderParam;

        public BroadcastReceiver setOrderParam(OrderParam orderParam) {
            this.orderParam = orderParam;
            return this;
        }

        @Override
        public void onReceive(Context context, Intent data) {
            if (data == null) {
                return;
            }

            if (!PAY_FINISH_ACTION.equals(data.getAction())) {
                return;
            }

            // Unregisters before reading extras, so only the first matching broadcast is handled,
            // even when payment failed.
            unregisterPayReceiver(context);

            boolean success = data.getBooleanExtra(PAY_FINISH_SUCCESS, false);
            if (!success) {
                return;
            }

            String tid = data.getStringExtra(PAY_TRANSITION_ID);
            // Reports the transaction id together with the order's string form.
            FeedbackReporter.reportPayment(context, "id:" + tid + ", " + this.orderParam);

            updateActionBarTitle();
            CreditCardView fakeUserView = PayActivity.this.findViewById(R.id.credit_card);
            PayHelper.setCardExpiry(fakeUserView);

            ArrayList<CouponC> couponArrayList = data.getParcelableArrayListExtra(PAY_RESULT_COUPONS);
            // With no result coupons the guide sequence is scheduled. Otherwise a coupon summary
            // dialog is posted instead.
            if (AppUtils.isEmpty(couponArrayList)) scheduleGuide();
            else postCouponDialog(couponArrayList);

            String couponCodeOrInviteCode = data.getStringExtra(PAY_WITH_COUPON);
            // Only a non-empty coupon or invite code is removed from the locked list.
            if (TextUtils.isEmpty(couponCodeOrInviteCode)) return;
            List<String> coupons = new ArrayList<>();
            coupons.add(couponCodeOrInviteCode);
            AppPreferences.removeLockedCoupons(context, coupons);
        }

        private void postCouponDialog(ArrayList<CouponC> coupons) {
            // Shows the dialog after 1.5 s.
            postDelayed(() -> showCouponResultDialog(coupons), 1500);
        }

        /**
         * Sums the coupon money before formatting it. For example, coupons of 500 and 300 report 2
         * coupons and formatPrice(800).
         */
        private void showCouponResultDialog(ArrayList<CouponC> coupons) {
            int money = 0;
            for (CouponC coupon : coupons) money += coupon.money;
            String content = String.format(getString(R.string.use_pay_result_coupon_content),
                    coupons.size(),
                    PayTextFormatter.formatPrice(money));
            DialogHelper.showConfirm(content, getString(R.string.confirm_text)).subscribe();
        }
    }
}
