/*
 * Process-wide cache and gatekeeper for product data. It fetches the product list for the current
 * account's ids, keeps it in memory as a ProductQuery and on disk as a serialized ProductBundle
 * keyed by an IDBundle hash and a time stamp, and answers plan and access questions from it.
 * fetchProducts tries memory first, then disk, then the network. A successful fetch replaces the
 * query, rewrites the bundle file and syncs a flag file with the plan state. Access checks go
 * through checkAccess; when access is refused, pay or login dialogs are shown, and their results
 * reach the caller through OnCancelListener.
 */
package com.privetra.fui.net.entity.product;

import android.content.Context;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.reflect.TypeToken;
import com.privetra.account.AccountManager;
import com.privetra.common.image.DateUtil;
import com.privetra.common.tool.AssetUtil;
import com.privetra.common.tool.LocationUtil;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util.NetworkUtil;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.ui.ToastUtils;
import com.privetra.common.util2.StorageUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.setting.SettingActivity;
import com.privetra.fui.net.FuiApi;
import com.privetra.fui.net.dialog.DialogHelper;
import com.privetra.fui.net.dialog.DialogUtil;
import com.privetra.fui.net.upgrade.UpgradeChecker;
import com.privetra.fui.pay.PayActivity;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.feedback.FeedbackReporter;
import com.privetra.net.ResultCallback;
import com.privetra.net.result.Result;
import com.privetra.net.result.ResultCodeHandler;
import com.privetra.nettoggle.ui.LoadingIndicator;
import com.privetra.track.Logger;
import com.privetra.track.analytics.EventTracker;

import java.io.File;
import java.io.InvalidClassException;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

public class ProductManager {

    /**
     * Null until products are restored or fetched, and null again after clearCache; every getter
     * below falls back to a default value while it is null.
     */
    private ProductQuery query;

    public boolean hasData() {
        return query != null;
    }

    public List<Product> getProducts() {
        if (query == null) {
            return null;
        }
        return query.getProducts();
    }

    public int[] getMonthsType1() {
        if (query == null) {
            return null;
        }
        return query.getMonthsType1();
    }

    public int[] getMonthsType2() {
        if (query == null) {
            return null;
        }
        return query.getMonthsType2();
    }

    public long getPointsForMonthOne() {
        if (query == null) {
            return 0;
        }
        return query.getPointsForMonthOne();
    }

    public List<Pair> getMonthPointPairs() {
        if (query == null) {
            return null;
        }
        return query.getMonthPointPairs();
    }

    public boolean isTypeOnSale(int code) {
        if (query == null) {
            return false;
        }
        return query.isTypeOnSale(code);
    }

    public boolean isVipOnSale() {
        if (query == null) {
            return false;
        }
        return query.isVipOnSale();
    }

    public boolean hasActivePlan() {
        return hasActiveStandard() || hasActivePremium();
    }

    public boolean hasActiveStandard() {
        if (query == null) {
            return false;
        }
        return query.hasActiveStandard();
    }

    public boolean hasActivePremium() {
        if (query == null) {
            return false;
        }
        return query.hasActivePremium();
    }

    /**
     * -4 marks missing data and stays distinct from the -1 to -3 codes that ProductQuery returns
     * for a missing product, a missing sub list or no usable sub product.
     */
    public int getMaxMonthOfType1() {
        if (query == null) {
            return -4;
        }
        return query.getMaxMonthOfType1();
    }

    public int getMaxMonthOfType2() {
        if (query == null) {
            return -4;
        }
        return query.getMaxMonthOfType2();
    }

    public long getExpireType1() {
        if (query == null) {
            return -4L;
        }
        return query.getExpireType1();
    }

    public long getExpireType2() {
        if (query == null) {
            return -4L;
        }
        return query.getExpireType2();
    }

    public boolean canUseDefault() {
        return canUse(1000);
    }

    public boolean canUse(int code) {
        // Network-enabled mode or the all-products setting grants access before cached data is
        // consulted; with no data the item is refused.
        if (UiHelper.isNetworkEnabled()) {
            return true;
        }
        if (UiHelper.canUseAllProducts()) {
            return true;
        }
        return hasData() && query.canUse(code);
    }

    public int checkAndPrompt(final AppCompatActivity activity, final int code, final DialogHelper dialogPrompt) {
        return checkAndPromptWithCancel(activity, code, dialogPrompt, null);
    }

    // first: whether access is granted without prompting, second: the value to return in that case.
    public Pair<Boolean, Integer> checkAccess(int code) {
        if (UiHelper.isNetworkEnabled()) {
            return new Pair<>(true, Integer.MAX_VALUE);
        }
        if (UiHelper.canUseAllProducts()) {
            return new Pair<>(true, Integer.MAX_VALUE);
        }
        // When LocationUtil.isChinaRegion is false, access is granted regardless of products.
        if (!LocationUtil.isChinaRegion()) {
            return new Pair<>(true, Integer.MAX_VALUE);
        }
        // Without data, access is granted with Integer.MIN_VALUE, so callers can tell this case
        // apart from a real grant, which returns Integer.MAX_VALUE.
        if (query == null) {
            return new Pair<>(true, Integer.MIN_VALUE);
        }
        if (query.canUse(code)) {
            return new Pair<>(true, Integer.MAX_VALUE);
        }
        return new Pair<>(false, -1);
    }

    /**
     * Returns Integer.MAX_VALUE or MIN_VALUE from checkAccess, a slot count of 0 or more from
     * DialogUtil, -2 after a login-required pay dialog, or -3 when access is refused and the pay
     * dialog was requested. An upgrade check is started first on every call.
     */
    public int checkAndPromptWithCancel(final AppCompatActivity activity, final int code,
                                        final DialogHelper dialogPrompt, final OnCancelListener listener) {
        checkUpgrade();
        Pair<Boolean, Integer> pair = checkAccess(code);
        if (pair.first) {
            return pair.second;
        }
        if (!AccountManager.getInstance().isLoggedIn()) {
            // Dialog type 5000 is used for signed-out users, and its dismiss result is routed to
            // onPayResult.
            dialogPrompt.showPayDialog(activity, 5000, code);
            dialogPrompt.setListener((b, result, params) -> onPayResult(dialogPrompt, activity, listener, b, result, params));
            return -2;
        }
        // A slot count of 0 or more from DialogUtil is returned as is, which grants access.
        int availableSlots = DialogUtil.getRemainingSlots((Context) activity, (long) code);
        if (availableSlots >= 0) {
            return availableSlots;
        }
        // The listener is set only when showPayDialog reports that the dialog was shown, yet -3 is
        // returned either way.
        if (dialogPrompt.showPayDialog(activity, 6000, code)) {
            dialogPrompt.setListener((b, result, params)
                    -> onPayPageResult(activity, dialogPrompt, listener, b, result, params));
        }
        return -3;
    }

    private static void onPayResult(DialogHelper dialogPrompt, AppCompatActivity activity,
                                    OnCancelListener listener, boolean b, int i, String[] strings) {
        // The listener is cleared first so this dialog does not call back again; the cancel
        // listener runs whether or not the user confirmed.
        dialogPrompt.setListener((DialogHelper.DismissListener) null);
        if (b) {
            SettingActivity.startWithAutoLogin(activity, true);
        }
        if (listener != null) {
            listener.onCancel();
        }
    }

    private static void onPayPageResult(AppCompatActivity activity, DialogHelper dialogPrompt,
                                        OnCancelListener listener, boolean b, int i, String[] strings) {
        // Event 1912 is tracked on confirm and 1913 otherwise; confirming opens the pay page.
        EventTracker.track(activity, b ? 1912 : 1913);
        dialogPrompt.setListener((DialogHelper.DismissListener) null);
        if (b) {
            PayActivity.start(activity);
        }
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void checkUpgrade() {
        UpgradeChecker.getInstance().checkForUpdate(FuiApplication.getInstance());
    }

    /**
     * Returns true when usable data is already in memory or can be restored from disk; in that
     * case the listener is not called, so callers must act on the return value themselves. Returns
     * false when offline, with a toast unless silent, or after starting a request whose success
     * saves the products and calls the listener.
     */
    public boolean fetchProducts(final Context context, final boolean silent, final OnSuccessListener listener) {
        final String userID = AccountManager.getInstance().getUserSourceId();
        final String unionID = AccountManager.getInstance().getUnionId();
        // The group id is left empty, so the cache key depends only on the user and union ids.
        final IDBundle bundle = new IDBundle("", userID, unionID);
        int hash = bundle.hashCode();
        if (isBundleValid(hash, query == null ? null : query.bundle)) {
            return true;
        }
        if (restoreBundle(context, bundle.hashCode())) {
            return true;
        }
        if (!NetworkUtil.isNetworkConnected(context)) {
            if (!silent) {
                ToastUtils.show(context.getString(R.string.not_network_hint));
            }
            return false;
        }
        FuiApi.getInstance().fetchProducts(context, bundle, silent, new ResultCallback() {
            @Override
            public void onSuccess(String json) {
                Type type = new TypeToken<Result<List<Product>>>() {
                }.getType();
                Result<List<Product>> result = PersistUtil.gson.fromJson(json, type);
                // A null result, or a code that ResultCodeHandler handles, stops here: nothing is
                // saved and the listener is not called.
                if (result == null || ResultCodeHandler.handleResultCode(result.getCode())) {
                    return;
                }
                ProductManager.this.saveProducts(context, result.getData(), bundle.hashCode());
                LoadingIndicator.dismiss();
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors mark the loading indicator as failed and are logged; the toast is skipped
                // when silent.
                LoadingIndicator.showFailed();
                Logger.logError("JoeyFui", e, "");
                if (!silent) {
                    ToastUtils.show(context.getString(R.string.fetching_product_error));
                }
            }
        });
        return false;
    }

    /**
     * Fetches the products again, whatever is cached; used after the user's plans may have changed.
     */
    public void queryProducts(Context context) {
        // Clearing first makes fetchProducts skip the memory and disk copies and go to the network
        // when connected.
        clearCache(context);
        fetchProducts(context, true, null);
    }

    public void saveProducts(Context context, List<Product> products, int hash) {
        // A null product list leaves the previous query and files untouched.
        if (products == null) {
            return;
        }
        query = new ProductQuery(new ProductBundle(hash, DateUtil.formatHourStamp(), products));
        Logger.logInfo("JoeyFui", "p:" + query.bundle);
        saveBundle(context, query.bundle);
        // Runs after the new query is set, so the flag file reflects the freshly fetched plans.
        reconcileCache(context);
    }

    // A bundle is reusable while it was fetched for the same ids and its hour stamp is not in the past.
    private static boolean isBundleValid(int hash, ProductBundle pp) {
        if (pp == null) {
            return false;
        }
        boolean hashEqual = pp.fetchingParamKey == hash;
        if (!hashEqual) {
            return false;
        }
        String today = DateUtil.formatHourStamp();
        // Strings are compared, so this relies on DateUtil's stamps sorting in time order; a stamp
        // equal to the current one is still valid, and a current stamp that sorts later rejects
        // the bundle.
        return today.compareTo(pp.fetchingHourStamp) <= 0;
    }

    public boolean cleanOldFiles(Context context) {
        File meDir = new File(getBundlePath(context));
        File[] files = meDir.listFiles();
        if (files == null || files.length < 1) {
            return false;
        }
        // With more than one file, the whole directory is wiped and the file list is reported, and
        // the method returns true.
        if (files.length > 1) {
            FileUtils.clearDirectory(meDir);
            FeedbackReporter.reportCurrentStack(context, "m-pr:"
                    + Arrays.asList(files));
            return true;
        }
        String name = files[0].getName();
        // A single file whose name sorts below the current version name, for example ".194"
        // against ".195", is deleted, and the result of the deletion is returned.
        if (name.compareTo(getFileVersion()) < 0) {
            return files[0].delete();
        }
        return false;
    }

    private boolean restoreBundle(Context context, int paramKey) {
        File[] bundles = new File(getBundlePath(context)).listFiles();
        if (bundles == null || bundles.length < 1) {
            return false;
        }
        // The last file after FileUtils.sortFiles is the one that is read.
        FileUtils.sortFiles(bundles);
        File useFile = bundles[bundles.length - 1];
        try {
            ProductBundle productBundle = (ProductBundle) FileUtils
                    .readFileObject(useFile.getAbsoluteFile());
            boolean isEffectiveBundle = isBundleValid(paramKey, productBundle);
            if (isEffectiveBundle) {
                query = new ProductQuery(productBundle);
                return true;
            }
        } catch (InvalidClassException e) {
            // A stored bundle that no longer deserializes as the current classes clears the whole
            // cache, including the in-memory query and the flag file.
            clearCache(context);
            return false;
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private static void saveBundle(Context context, ProductBundle pp) {
        if (pp == null) {
            return;
        }
        // The file is named by getFileVersion inside the per-key bundle directory.
        PersistUtil.saveObjectToDir(pp, new File(getBundlePath(context)), getFileVersion());
    }

    private static class SingletonHolder {
        private static final ProductManager INSTANCE = new ProductManager();
    }

    private ProductManager() {
    }

    public static ProductManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void clearCache(Context context) {
        if (query != null) {
            // Emptied in place, so product lists handed out earlier become empty too.
            query.clearBundle();
        }
        query = null;
        FileUtils.clearDirectory(new File(getBundlePath(context)));
        deleteCache(context);
    }

    // Keeps the flag file only while a plan is active.
    private void reconcileCache(Context context) {
        File flagFile = getFlagFile(context);
        if (hasActivePlan()) {
            FileUtils.createFileIfMissing(flagFile);
        } else {
            deleteCache(context);
        }
    }

    private void deleteCache(Context context) {
        FileUtils.clearDirectory(getFlagFile(context));
    }

    private File getFlagFile(Context context) {
        return new File(context.getFilesDir(), ".vptf");
    }

    private static String getBundlePath(Context context) {
        // The directory name depends on AssetUtil.currentKey(), so each key keeps its own bundle
        // files.
        File baseDir = StorageUtils.getBaseDir(context);
        String name = AssetUtil.currentKey() + ".pr";
        return new File(baseDir, name).getAbsolutePath();
    }

    // Name of the cached bundle file; files with lower names are treated as outdated.
    private static String getFileVersion() {
        return ".195";
    }

}
