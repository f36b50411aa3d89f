/*
 * Static entry points for the welcome screen that gate an action, then open the stamp editor, an
 * image picker, or a crop or gallery screen, and route picker results by image count. The gates
 * are a feature block, a storage-read permission request and a product check. The product check
 * comes as a listener version and an Rx version. Both read a ProductManager result:
 * Integer.MIN_VALUE means fetch products and check again with one fewer attempt, Integer.MAX_VALUE
 * is answered at once, and non-negative values go on to a trial or verification step. The
 * verification step sets and clears the listener of the shared DialogHelper singleton.
 */
package com.privetra.fui.splash.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import com.privetra.activity.BaseActivity;
import com.privetra.common.graphics.ScaledSizes;
import com.privetra.common.util.ui.ToastUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.crop.CropBuilder;
import com.privetra.fui.bz.gallery.GalleryActivity;
import com.privetra.fui.editor.main.MainActivity;
import com.privetra.fui.main.hint.FrameBatchHelper;
import com.privetra.fui.bz.pickers.imagepicker.model.SelectedImage;
import com.privetra.fui.bz.stamp.StampEditActivity;
import com.privetra.fui.data.MaterialRepository;
import com.privetra.fui.net.dialog.DialogHelper;
import com.privetra.fui.net.dialog.DialogUtil;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.net.trial.TrialGate;
import com.privetra.fui.net.trial.TrialStatus;
import com.privetra.fui.pay.PayActivity;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.rxpermission.PermissionHelper;
import com.privetra.track.Logger;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 欢迎页相关的跳转与产品检查逻辑。
 */
public class WelcomeFlow {

    /** 检查流程结果回调 */
    public interface CheckListener {
        /**
         * The arguments depend on the path: (false, true) when the prompt is cancelled, (false,
         * false) for an Integer.MAX_VALUE result, and the trial status's trialActive and
         * needsRefresh otherwise.
         */
        void onChecked(boolean checked, boolean needError);
    }

    /* ========================================================================
     * 贴图
     * ===================================================================== */

    public static void openStampEditor(BaseActivity activity) {
        // A blocked feature returns silently, with no callback.
        if (AppPreferences.isFeatureBlocked(activity, new int[]{131})) {
            return;
        }

        // Every onChecked call opens the editor, the cancel path included; only the first flag
        // chooses between a scaled2000Second delay and no delay.
        checkProductAccess(activity, 51, (animation, canceled) -> {
            activity.postDelayed(() -> openStampEditActivity(activity),
                    animation ? ScaledSizes.scaled2000Second() : 0);
        });
    }

    private static void openStampEditActivity(BaseActivity activity) {
        StampEditActivity.launch(activity, StampEditActivity.class);
    }

    /** 首页印章按钮：产品检查后打开印章编辑 */
    public static void startStampPick(BaseActivity activity) {
        // Delegates entirely to openStampEditor, so the feature block and product check apply here
        // too.
        openStampEditor(activity);
    }

    /* ========================================================================
     * 裁剪选择器：启动图片选择
     * ===================================================================== */

    /** 启动图片选择器（类型 13）*/
    public static void startCropPickType13(Activity activity) {
        // The three fixed pickers share pick mode 2 and differ only in pick type and request code.
        Intent intent = CropBuilder.createBatchPickerIntent();
        intent.putExtra("pick_mode_key", 2);
        intent.putExtra("pick_type_key", 13);
        CropBuilder.startPicker(activity, intent, 6110);
    }

    /** 启动图片选择器（类型 16）*/
    public static void startCropPickType16(Activity activity) {
        Intent intent = CropBuilder.createBatchPickerIntent();
        intent.putExtra("pick_mode_key", 2);
        intent.putExtra("pick_type_key", 16);
        CropBuilder.startPicker(activity, intent, 6100);
    }

    /** 启动图片选择器（类型 12）*/
    public static void startCropPickType12(Activity activity) {
        Intent intent = CropBuilder.createBatchPickerIntent();
        intent.putExtra("pick_mode_key", 2);
        intent.putExtra("pick_type_key", 12);
        CropBuilder.startPicker(activity, intent, 6101);
    }

    /**
     * 请求权限后启动图片选择器（类型 14）。
     */
    public static void requestCropPickType14(BaseActivity activity) {
        if (AppPreferences.isFeatureBlocked(activity, new int[]{131})) {
            return;
        }

        // Errors from the request go to PermissionHelper.handleError and open nothing.
        PermissionHelper.requestStorageRead(activity)
                .subscribe((Consumer<Boolean>) success -> startCropPickType14(activity, success),
                        (Consumer<Throwable>) error -> handlePermissionError(error));
    }

    private static void startCropPickType14(BaseActivity activity, Boolean isSuccess) {
        Intent intent = CropBuilder.createBatchPickerIntent();
        intent.putExtra("pick_mode_key", 2);
        intent.putExtra("pick_type_key", 14);
        CropBuilder.startPicker(activity, intent, 6160);
    }

    private static void handlePermissionError(Throwable throwable) {
        PermissionHelper.handleError(throwable);
    }

    /** 请求权限并检查产品后启动裁剪选择 */
    public static void requestCropWithPermission(BaseActivity activity) {
        if (AppPreferences.isFeatureBlocked(activity, new int[]{131})) {
            return;
        }

        PermissionHelper.requestStorageRead(activity)
                .subscribe((Consumer<Boolean>) success -> onCropPermissionGranted(activity, success),
                        (Consumer<Throwable>) error -> handleCropPermissionError(error));
    }

    private static void onCropPermissionGranted(BaseActivity activity, Boolean isSuccess) {
        // This is the same gate as the stamp path, with product id 50, before the album opens.
        checkProductAccess(activity, 50, (animation, canceled) -> {
            activity.postDelayed(() -> openCropActivity(activity),
                    animation ? ScaledSizes.scaled2000Second() : 0);
        });
    }

    private static void openCropActivity(BaseActivity activity) {
        CropBuilder.pickAlbum(activity);
    }

    private static void handleCropPermissionError(Throwable throwable) {
        PermissionHelper.handleError(throwable);
    }

    /* ========================================================================
     * 多图裁剪回调
     * ===================================================================== */

    /** 多图裁剪完成后展示 Toast 并打开画廊 */
    public static void onMultiCropFinished(Activity activity, Intent intent) {
        // The count is -1 when the extra is missing, and that value goes into the toast as is.
        int cropCount = intent.getIntExtra("crop_count", -1);
        String savingPath = intent.getStringExtra("crop_saving_path");

        ToastUtils.show(String.format(activity.getString(R.string.multi_crop_finish_toast),
                cropCount, savingPath));

        Intent pickerIntent = GalleryActivity.createIntent((Context) activity, "");
        // The toast has already been shown when no gallery intent comes back.
        if (pickerIntent == null) {
            return;
        }

        pickerIntent.putExtra("gallery_recovery_last_image", true);
        pickerIntent.putExtra("key_to_flow", true);
        // Started from the given activity after the toast, with both extras set.
        activity.startActivity(pickerIntent);
    }

    /* ========================================================================
     * 产品检查流程
     * ===================================================================== */

    /** 检查产品是否可用，带重试 */
    public static void checkProductAccess(AppCompatActivity activity, int productId, CheckListener listener) {
        // Starts with 2 remaining retries, so at most three checks run, at counts 2, 1 and 0; a
        // call at -1 stops.
        checkProductAccessWithCount(activity, productId, 2, listener);
    }

    /** 海报模板：以模板 id 作产品检查，结果交给 listener */
    public static void showTemplateWelcome(AppCompatActivity activity, int templateId, CheckListener listener) {
        checkProductAccess(activity, templateId, listener);
    }

    /** 内部递归检查：count 为剩余重试次数 */
    private static void checkProductAccessWithCount(AppCompatActivity activity,
                                    int productId,
                                    int count,
                                    CheckListener listener) {
        // Once retries run out, or with no listener, it returns without calling onChecked.
        if (count < 0 || listener == null) {
            return;
        }

        // Holds the count for this attempt, so the fetch callback and the immediate retry both
        // compute the next count from it.
        AtomicInteger counter = new AtomicInteger(count);

        Logger.log("DemoApp", "t:" + productId);
        // Cancelling the prompt reports (false, true) through notifyCheckFailed.
        int result = ProductManager.getInstance().checkAndPromptWithCancel(activity, productId,
                DialogHelper.getInstance(), () -> notifyCheckFailed(listener));

        if (result == Integer.MIN_VALUE) {
            boolean skip = ProductManager.getInstance().fetchProducts(activity, false,
                    () -> retryCheckProductAccess(activity, productId, counter, listener));
            // When fetchProducts returns true, the check repeats at once; otherwise it waits for
            // the fetch callback.
            if (skip) {
                checkProductAccessWithCount(activity, productId, counter.decrementAndGet(), listener);
            }
        } else if (result == Integer.MAX_VALUE) {
            // Answered without a trial check.
            listener.onChecked(false, false);
        } else if (result >= 0) {
            // The count marker is created before the trial check, whose status reaches the
            // listener asynchronously; other negative results get no callback.
            DialogUtil.createCountMarker(activity, productId);
            TrialGate.checkTrial(activity, result)
                    .subscribe((Consumer<TrialStatus>) status -> notifyCheckResult(listener, status));
        }
    }

    private static void notifyCheckFailed(CheckListener listener) {
        listener.onChecked(false, true);
    }

    private static void retryCheckProductAccess(AppCompatActivity activity,
                                    int productId,
                                    AtomicInteger counter,
                                    CheckListener listener) {
        // Runs from the fetch callback and decrements the same counter the immediate path uses.
        checkProductAccessWithCount(activity, productId, counter.decrementAndGet(), listener);
    }

    private static void notifyCheckResult(CheckListener listener, TrialStatus status) {
        // Maps the trial status fields straight onto the listener's two flags.
        listener.onChecked(status.trialActive, status.needsRefresh);
    }

    public static void startMainActivityForResult(Activity activity, Intent intent) {
        // Retargets the caller's own intent, so its extras reach MainActivity; the intent object
        // is changed in place.
        intent.setClass(activity, MainActivity.class);
        // Request code 200 comes back in the activity's onActivityResult.
        activity.startActivityForResult(intent, 200);
    }

    /* ========================================================================
     * 欢迎页准备
     * ===================================================================== */

    /** 异步加载资源，并启动图片选择器 */
    public static void prepareWelcome(AppCompatActivity activity) {
        // The template fetch runs in parallel; the picker opens without waiting for it.
        FuiApplication.getInstance().runAsync(() -> fetchRemoteTemplates());
        CropBuilder.pickImage(activity);
    }

    private static void fetchRemoteTemplates() {
        MaterialRepository.getInstance().loadRemoteTemplates();
    }

    public static boolean isProductPurchased() {
        return ProductManager.getInstance().canUseDefault();
    }

    /* ========================================================================
     * 产品检查：响应式版本
     * ===================================================================== */

    /** 观察产品检查结果，失败时重试 */
    public static Observable<Boolean> observeProductCheck(AppCompatActivity activity, View anchor) {
        // Starts with 2 retries, like checkProductAccess.
        return createAccessObservable(activity, anchor, 2);
    }

    private static Observable<Boolean> createAccessObservable(AppCompatActivity activity, View anchor, int count) {
        // Observable.create runs the check again for every subscriber, so each subscription
        // repeats the whole check.
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            emitAccessResult(count, activity, anchor, emitter);
        });
    }

    private static void emitAccessResult(int count, AppCompatActivity activity, View anchor, ObservableEmitter<Boolean> emitter) {
        // With no retries left, it returns without emitting.
        if (count < 0) {
            return;
        }

        AtomicInteger counter = new AtomicInteger(count);
        int result = getAccessStatus(activity);

        if (result == Integer.MIN_VALUE) {
            // A retry builds a fresh observable with one fewer retry and subscribes to it with no
            // observer.
            boolean skip = ProductManager.getInstance().fetchProducts(activity, false,
                    () -> retryAccessCheck(activity, anchor, counter));
            if (skip) {
                createAccessObservable(activity, anchor, counter.decrementAndGet()).subscribe();
            }
        } else if (result == Integer.MAX_VALUE) {
            // Integer.MAX_VALUE emits true here, unlike the listener version, which reports false
            // for it.
            emitter.onNext(true);
        } else if (result >= 0) {
            // The status value becomes the product id for verification: 0 leads to the pay-screen
            // branch, and positive values lead to an emitted result.
            observeAccess(activity, anchor, result)
                    .subscribe((Consumer<Boolean>) success -> emitResult(emitter, success));
        }
    }

    private static void retryAccessCheck(AppCompatActivity activity,
                                   View anchor,
                                   AtomicInteger counter) {
        createAccessObservable(activity, anchor, counter.decrementAndGet()).subscribe();
    }

    private static void emitResult(ObservableEmitter<Boolean> emitter, Boolean success) {
        emitter.onNext(success);
    }

    /** 观察单个产品的访问状态 */
    public static Observable<Boolean> observeAccess(AppCompatActivity activity, View anchor, int productId) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            // Emits at most one value per subscription and never calls onComplete or onError.
            requestVerification(activity, anchor, productId, emitter);
        });
    }

    private static void requestVerification(AppCompatActivity activity,
                                        View anchor,
                                        int productId,
                                        ObservableEmitter<Boolean> emitter) {
        DialogHelper dialogHelper = DialogHelper.getInstance();
        // The dialog is shown before the listener is set; because DialogHelper is shared, a second
        // request made before a result replaces this listener.
        dialogHelper.showAnimated(activity, anchor, 9999);
        dialogHelper.setListener((checked, verifyCode, purchasedIds) ->
                onVerificationResult(dialogHelper, productId, emitter, activity, checked, verifyCode, purchasedIds));
    }

    private static void onVerificationResult(DialogHelper dialogHelper, int productId, ObservableEmitter<Boolean> emitter,
                                              AppCompatActivity activity, boolean checked, int verifyCode, String[] purchasedIds) {
        // Cleared first, so this emitter takes one result and later dialog results don't reach it.
        dialogHelper.setListener(null);
        if (productId > 0) {
            emitter.onNext(checked);
            if (checked) {
                // A successful check creates the count marker with the fixed value 1000, the same
                // value getAccessStatus checks.
                DialogUtil.createCountMarker(activity, 1000L);
            }
        } else if (checked) {
            // With a product id of 0 or less nothing is emitted; a successful check opens the pay
            // screen and finishes the current activity.
            PayActivity.start(activity);
            activity.finish();
        }
    }

    /** 获取当前前台 Activity 的访问状态 */
    public static int getTopActivityAccess() {
        Activity activity = FuiApplication.getInstance().getCurrentActivity();
        // A null current activity also fails instanceof, so both cases return 0.
        if (!(activity instanceof AppCompatActivity)) {
            return 0;
        }
        return getAccessStatus((AppCompatActivity) activity);
    }

    /** 获取指定 Activity 的访问状态 */
    public static int getAccessStatus(AppCompatActivity activity) {
        // Always checks product 1000 with the shared DialogHelper.
        return ProductManager.getInstance().checkAndPrompt(activity, 1000,
                DialogHelper.getInstance());
    }

    /* ========================================================================
     * 图片选择器处理
     * ===================================================================== */

    /**
     * 处理图片选择完成后的分发：
     * - 1 张：裁剪
     * - 多张：进入主流程
     */
    public static void handlePickedImages(AppCompatActivity activity, Intent intent, Runnable onBatchEditStarted) {
        // Images are read from the picker's result intent, which is then reused for MainActivity
        // when several images are picked.
        ArrayList<SelectedImage> selectedImages = FrameBatchHelper.getBatchImages(intent);
        // Nothing happens for a missing or empty selection.
        if (selectedImages == null || selectedImages.isEmpty()) {
            return;
        }

        if (selectedImages.size() == 1) {
            // One image goes to cropping with request code 5000.
            CropBuilder.startCropImages(activity, selectedImages, 5000);
        } else {
            startMainActivityForResult(activity, intent);
            // onBatchEditStarted must be non-null on this path; it runs right after MainActivity
            // is started.
            onBatchEditStarted.run();
        }
    }

}
