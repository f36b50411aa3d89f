/*
 * Keeps app settings, counters and small JSON blobs in one private SharedPreferences file, reached
 * through a lazily created single instance so that every static accessor reads and writes the same
 * store. Simple getters return a fixed default when a key is absent. Setters write with apply(),
 * so the new value is visible in memory at once and reaches disk in the background. Several keys
 * hold Gson-serialised collections: locked coupons, feature blocks, install times and publish
 * data. These are read, changed in memory and then written back as a whole. The removal paths
 * delete a key rather than storing an empty value, so the getter's default comes back afterwards.
 */
package com.privetra.fui.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privetra.common.util.PersistUtil;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.bz.bundle.util.TimestampSeries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppPreferences {

    /**
     * Created on the first getInstance call using the Context passed at that moment; Contexts
     * passed by later calls are ignored.
     */
    private static AppPreferences instance;

    /**
     * The single backing store for every key in this class; each accessor reads or edits it
     * through getInstance.
     */
    private final SharedPreferences prefs;

    /**
     * MODE_PRIVATE limits access to this app's own user ID.
     */
    private AppPreferences(Context context) {
        this.prefs = context.getSharedPreferences("fui_crash", Context.MODE_PRIVATE);
    }

    /**
     * The whole body runs under the class lock. The first caller creates the instance and every
     * later caller receives that same object.
     */
    private static AppPreferences getInstance(Context context) {
        synchronized (AppPreferences.class) {
            if (instance == null) {
                synchronized (AppPreferences.class) {
                    if (instance == null) {
                        instance = new AppPreferences(context);
                    }
                }
            }

            return instance;
        }
    }

    public static void markInitialized(Context context) {
        getInstance(context).prefs.edit().putBoolean("has_initial", true).apply();
    }

    public static void setCallMessageStackKeys(Context context, String keys) {
        getInstance(context).prefs.edit().putString("call_message_stack_keys", keys).apply();
    }

    public static String getCallMessageStackKeys(Context context) {
        return getInstance(context).prefs.getString("call_message_stack_keys", "");
    }

    public static String getSavingFrequencyUploadHistoryKeys(Context context) {
        return getInstance(context).prefs.getString("saving_frequency_upload_history_keys", "");
    }

    public static void setSavingFrequencyUploadHistoryKeys(Context context, String keys) {
        getInstance(context).prefs.edit().putString("saving_frequency_upload_history_keys", keys).apply();
    }

    public static String getLogoutCheckHour(Context context) {
        return getInstance(context).prefs.getString("logout_check_hour", "");
    }

    public static void setLogoutCheckHour(Context context, String value) {
        getInstance(context).prefs.edit().putString("logout_check_hour", value).apply();
    }

    public static String getGalleryExitPath(Context context) {
        return getInstance(context).prefs.getString("gallery_exit_path", "");
    }

    public static void setGalleryExitPath(Context context, String path) {
        getInstance(context).prefs.edit().putString("gallery_exit_path", path).apply();
    }

    /**
     * Returns the value it was given, so a caller can store and use it in one expression. The
     * other boolean setters here follow the same pattern.
     */
    public static boolean setRestoreWithLastSavingConfig(Context context, boolean bool) {
        getInstance(context).prefs.edit().putBoolean("restore_with_last_saving_config", bool).apply();
        return bool;
    }

    public static boolean isRestoreWithLastSavingConfig(Context context) {
        return getInstance(context).prefs.getBoolean("restore_with_last_saving_config", false);
    }

    public static boolean setSavingWithCrop(Context context, boolean bool) {
        getInstance(context).prefs.edit().putBoolean("saving_with_crop", bool).apply();
        return bool;
    }

    public static boolean isSavingWithCrop(Context context) {
        // Defaults to true when the key has never been written.
        return getInstance(context).prefs.getBoolean("saving_with_crop", true);
    }

    public static boolean setSavingFrameOnlyCrop(Context context, boolean bool) {
        getInstance(context).prefs.edit().putBoolean("saving_frame_only_crop", bool).apply();
        return bool;
    }

    public static boolean isSavingFrameOnlyCrop(Context context) {
        return getInstance(context).prefs.getBoolean("saving_frame_only_crop", false);
    }

    public static String getLastSavingJson(Context context) {
        return getInstance(context).prefs.getString("last_saved_color", "");
    }

    public static void setLastSavingJson(Context context, String value) {
        // A null, empty or whitespace-only value deletes the key, so the getter falls back to "".
        // For example, "  " is never stored, while " x " is stored untrimmed.
        if (value == null || TextUtils.isEmpty(value.trim())) {
            getInstance(context).prefs.edit().remove("last_saved_color").apply();
        } else {
            getInstance(context).prefs.edit().putString("last_saved_color", value).apply();
        }
    }

    public static int getSignatureColorProgress(Context context) {
        return getInstance(context).prefs.getInt("signature_color_progress", 50);
    }

    /**
     * Applies the same blank-means-delete rule as setLastSavingJson to any string key. Only the
     * check trims; a non-blank value is stored exactly as given.
     */
    private static void saveOrRemove(Context context, String value, String key) {
        if (value == null || TextUtils.isEmpty(value.trim())) {
            getInstance(context).prefs.edit().remove(key).apply();
        } else {
            getInstance(context).prefs.edit().putString(key, value).apply();
        }
    }

    private static String getStringValue(Context context, String key) {
        // An absent key returns this fixed non-empty default rather than "", so callers using it
        // cannot test for an unset value with isEmpty.
        return getInstance(context).prefs.getString(key, "19870116");
    }

    public static boolean isHighlightPhoto(Context context) {
        return getInstance(context).prefs.getBoolean("highlight_photo", false);
    }

    public static boolean setHighlightPhoto(Context context, boolean bool) {
        getInstance(context).prefs.edit().putBoolean("highlight_photo", bool).apply();
        return bool;
    }

    public static boolean isShaderBackground(Context context) {
        return getInstance(context).prefs.getBoolean("shader_background", false);
    }

    public static boolean setShaderBackground(Context context, boolean bool) {
        getInstance(context).prefs.edit().putBoolean("shader_background", bool).apply();
        return bool;
    }

    public static int getLastVersionCode(Context context) {
        return getInstance(context).prefs.getInt("last_version_code", 195);
    }

    public static void setLastVersionCode(Context context, int code) {
        getInstance(context).prefs.edit().putInt("last_version_code", code).apply();
    }

    public static void setLastTemperature(Context context, int temperature) {
        getInstance(context).prefs.edit().putInt("last_temperature", temperature).apply();
    }

    public static int getLastTemperature(Context context) {
        // Returns Integer.MAX_VALUE when nothing has been stored, which callers can treat as an
        // unset marker.
        return getInstance(context).prefs.getInt("last_temperature", Integer.MAX_VALUE);
    }

    public static void setSceneVersionCode(Context context, int code) {
        getInstance(context).prefs.edit().putInt("scene_version_code", code).apply();
    }

    public static int getSceneVersionCode(Context context) {
        // Returns -1 until a scene code has been stored; getStickerVersionCode below uses the same
        // default.
        return getInstance(context).prefs.getInt("scene_version_code", -1);
    }

    public static void setStickerVersionCode(Context context, int code) {
        getInstance(context).prefs.edit().putInt("sticker_version_code", code).apply();
    }

    public static int getStickerVersionCode(Context context) {
        return getInstance(context).prefs.getInt("sticker_version_code", -1);
    }

    //region 锁定的coupons

    private static void saveLockedCoupons(Context context, List<String> coupons) {
        // A null or empty list deletes the key instead of storing "[]". getLockedCoupons then
        // returns a fresh empty list.
        if (coupons == null || coupons.isEmpty()) {
            getInstance(context).prefs.edit().remove("locked_coupons").apply();
        } else {
            // The TypeToken pins the element type to String for serialisation, matching the type
            // used when reading.
            final String value = PersistUtil.gson.toJson(coupons, new TypeToken<List<String>>() {
            }.getType());
            getInstance(context).prefs.edit().putString("locked_coupons", value).apply();
        }
    }

    public static List<String> getLockedCoupons(Context context) {
        final String raw = getInstance(context).prefs.getString("locked_coupons", "");
        // An absent key reads as "", and Gson returns null for empty input. The null is replaced
        // below by a new ArrayList, so callers always get a list they can change.
        final List<String> coupons = PersistUtil.gson.fromJson(raw, new TypeToken<List<String>>() {
        }.getType());
        return coupons == null ? new ArrayList<String>() : coupons;
    }

    /**
     * Returns without writing when no ids are given or nothing is locked. Otherwise removeAll
     * drops every occurrence of each given id.
     */
    public static void removeLockedCoupons(Context context, List<String> couponIds) {
        if (couponIds == null || couponIds.isEmpty()) return;
        final List<String> lockedCoupons = getLockedCoupons(context);
        if (lockedCoupons.isEmpty()) return;
        lockedCoupons.removeAll(couponIds);
        // If the removal emptied the list, saveLockedCoupons deletes the key instead of writing an
        // empty array.
        saveLockedCoupons(context, lockedCoupons);
    }

    public static void addLockedCoupon(Context context, String couponId) {
        final List<String> coupons = getLockedCoupons(context);
        // Skips ids that are already present: adding "a" twice stores ["a"] once.
        if (coupons.contains(couponId)) return;
        coupons.add(couponId);
        saveLockedCoupons(context, coupons);
    }

    //endregion

    //region notice message

    public static void setNoticeMessage(Context context, String message) {
        // Unlike saveOrRemove, this check does not trim, so a whitespace-only message is stored as
        // is; only null or "" removes the key.
        if (TextUtils.isEmpty(message)) {
            getInstance(context).prefs.edit().remove("notice_message").apply();
        } else {
            getInstance(context).prefs.edit().putString("notice_message", message).apply();
        }
    }

    public static String getNoticeMessage(Context context) {
        return getInstance(context).prefs.getString("notice_message", "");
    }

    public static void setMessageCheckDay(Context context, String day) {
        saveOrRemove(context, day, "message_check_day");
    }

    public static String getMessageCheckDay(Context context) {
        // Reads through getStringValue, so an unset day returns that helper's fixed default, not
        // "".
        return getStringValue(context, "message_check_day");
    }

    //endregion

    public static void setLastSelectedDir(Context context, String path) {
        getInstance(context).prefs.edit().putString("last_selected_dir", path).apply();
    }

    public static String getLastSelectedDir(Context context) {
        return getInstance(context).prefs.getString("last_selected_dir", "");
    }

    public static void setLastSelectedImage(Context context, String path) {
        getInstance(context).prefs.edit().putString("last_selected_image", path).apply();
    }

    public static String getLastSelectedImage(Context context) {
        return getInstance(context).prefs.getString("last_selected_image", "");
    }

    public static boolean isSavingQuality(Context context) {
        return getInstance(context).prefs.getBoolean("saving_quality", true);
    }

    /**
     * Reads the current value (default true), writes its negation and returns the new value. From
     * an unset state, the first call stores and returns false.
     */
    public static boolean toggleSavingQuality(Context context) {
        final boolean isSavingQuality = isSavingQuality(context);
        getInstance(context).prefs.edit().putBoolean("saving_quality", !isSavingQuality).apply();
        return !isSavingQuality;
    }

    public static String getQiniuToken(Context context) {
        return getInstance(context).prefs.getString("qiniu_token", "");
    }

    public static void setQiniuToken(Context context, String token) {
        getInstance(context).prefs.edit().putString("qiniu_token", token).apply();
    }

    public static void setStatusOrder(Context context, int statusOrder) {
        getInstance(context).prefs.edit().putInt("status_order", statusOrder).apply();
    }

    public static int getStatusOrder(Context context) {
        return getInstance(context).prefs.getInt("status_order", 1);
    }

    /**
     * Treats the stored long as a bit mask. Adding ORs the given bits in, and removing clears them
     * with AND NOT. Example: stored 0b0101 with category 0b0010 added gives 0b0111; removing
     * 0b0100 from that gives 0b0011.
     */
    public static void updateStatusFetchCategory(Context context, boolean isAdd, long category) {
        final long fetchCategory = getStatusFetchCategory(context);
        final long result = isAdd ? (fetchCategory | category) : (fetchCategory & (~category));
        getInstance(context).prefs.edit().putLong("status_fetch_category", result).apply();
    }

    public static long getStatusFetchCategory(Context context) {
        return getInstance(context).prefs.getLong("status_fetch_category", 0);
    }

    public static long getLastCouponTime(Context context) {
        return getInstance(context).prefs.getLong("last_coupon_time", 0);
    }

    public static void setLastCouponTime(Context context, long time) {
        getInstance(context).prefs.edit().putLong("last_coupon_time", time).apply();
    }

    public static long getLastFetchProfile(Context context) {
        return getInstance(context).prefs.getLong("last_fetch_profile", 0);
    }

    public static void setLastFetchProfile(Context context, long time) {
        getInstance(context).prefs.edit().putLong("last_fetch_profile", time).apply();
    }

    public static void markPrivateDialogSet(Context context) {
        getInstance(context).prefs.edit().putBoolean("has_set_private_dialog", true).apply();
    }

    public static boolean hasSetPrivateDialog(Context context) {
        return getInstance(context).prefs.getBoolean("has_set_private_dialog", false);
    }

    // region 发布时间

    public static TimestampSeries getPublishTime(Context context) {
        final String raw = getInstance(context).prefs.getString("publish_time", "");
        // An absent or empty value returns null rather than an empty series. Otherwise Gson builds
        // a TimestampSeries from the stored JSON.
        if (TextUtils.isEmpty(raw)) return null;
        return new Gson().fromJson(raw, TimestampSeries.class);
    }

    public static void setPublishTime(Context context, List timeSeries) {
        SharedPreferences.Editor editor = getInstance(context).prefs.edit();
        // Null deletes the key. Any other list is stored as Gson JSON, which getPublishTime later
        // reads back.
        if (timeSeries == null) {
            editor.remove("publish_time").apply();
        } else {
            editor.putString("publish_time", new Gson().toJson(timeSeries)).apply();
        }
    }

    public static Set<String> getPublishDay(Context context) {
        final String raw = getInstance(context).prefs.getString("publish_day", "");
        if (TextUtils.isEmpty(raw)) return new HashSet<>();
        // Parsing into the raw Set.class lets Gson pick element types from the JSON: strings stay
        // strings, but numbers come back as Double.
        return new Gson().fromJson(raw, Set.class);
    }

    public static void setPublishDay(Context context, Set days) {
        SharedPreferences.Editor editor = getInstance(context).prefs.edit();
        if (days == null) {
            editor.remove("publish_day").apply();
        } else {
            editor.putString("publish_day", new Gson().toJson(days)).apply();
        }
    }

    public static int getRemainingPublishCount(Context context, String keyBefix, int countDay) {
        // Returns the limit minus the count stored under this suffix. For example, countDay 3 with
        // a stored count of 1 gives 2; the result is negative if the stored count exceeds
        // countDay.
        return countDay - getPublishCountIn(context, keyBefix);
    }

    private static int getPublishCountIn(Context context, String keyBefix) {
        // Each suffix has its own counter key, and an absent key counts as 0.
        final String todayKey = "publish_count_in_" + keyBefix;
        return getInstance(context).prefs.getInt(todayKey, 0);
    }

    public static boolean tryIncrementPublishCount(Context context, String keyBefix, int limit) {
        final int publishCount = getPublishCountIn(context, keyBefix);
        // Increments only while the count is below the limit. With limit 2: stored 0 becomes 1 and
        // returns true, 1 becomes 2 and returns true, then further calls return false and write
        // nothing.
        if (publishCount >= limit) {
            return false;
        }

        final String publishKey = "publish_count_in_" + keyBefix;
        getInstance(context).prefs.edit().putInt(publishKey, publishCount + 1).apply();
        return true;
    }

    public static void resetPublishCount(Context context, String keyBefix) {
        final String todayKey = "publish_count_in_" + keyBefix;
        // Deleting the key resets this suffix's count to 0 for both the remaining-count and
        // increment paths.
        getInstance(context).prefs.edit().remove(todayKey).apply();
    }

    public static boolean tryIncrementUploadLogCount(Context context, String keyBefix, int limit) {
        // Performs the same check-and-increment as tryIncrementPublishCount, but under its own
        // prefix, so the two counters never share a key.
        final String todayKey = "upload_log_count_" + keyBefix;
        final int publishCount = getInstance(context).prefs.getInt(todayKey, 0);
        if (publishCount >= limit) {
            return false;
        }
        getInstance(context).prefs.edit().putInt(todayKey, publishCount + 1).apply();
        return true;
    }

    public static void clearFeatureBlock(Context context) {
        getInstance(context).prefs.edit().remove("feature_block").apply();
    }

    public static void setFeatureBlock(Context context, int feature, boolean block) {
        // Loads the whole map, sets the entry keyed by the feature number as text, and writes the
        // map back. Passing block=false stores an explicit false entry rather than removing it.
        final Map<String, Boolean> map = getFeatureBlockMap(context);
        map.put(String.valueOf(feature), block);
        getInstance(context).prefs.edit().putString("feature_block", new Gson().toJson(map)).apply();
    }

    private static Map<String, Boolean> getFeatureBlockMap(Context context) {
        final String raw = getInstance(context).prefs.getString("feature_block", "");
        Map<String, Boolean> map = null;
        try {
            // Absent, empty or malformed JSON leaves map null, because parse exceptions are
            // swallowed here; the caller then receives a new empty HashMap.
            map = new Gson().fromJson(raw, Map.class);
        } catch (Exception ignored) {
        }

        return map == null ? new HashMap<String, Boolean>() : map;
    }

    /**
     * Returns true as soon as any listed feature has an entry equal to true. Missing entries and
     * false count as not blocked, and a null varargs array returns false.
     */
    public static boolean isFeatureBlocked(Context context, int... features) {
        final Map<String, Boolean> map = getFeatureBlockMap(context);

        if (features == null) return false;

        for (int i : features) {
            final Boolean aBoolean = map.get(String.valueOf(i));
            if (aBoolean != null && aBoolean) return true;
        }

        return false;
    }

    public static void clearPrayDialogPopTimes(Context context) {
        getInstance(context).prefs.edit().remove("pray_dialog_pop_times").apply();
    }

    public static int getAndIncrementPrayDialogPopTimes(Context context) {
        // Returns the count before incrementing it. The first call after clearPrayDialogPopTimes
        // returns 0 and stores 1.
        final int popTimes = getInstance(context).prefs.getInt("pray_dialog_pop_times", 0);
        getInstance(context).prefs.edit().putInt("pray_dialog_pop_times", popTimes + 1).apply();
        return popTimes;
    }

    /**
     * Returns the smallest nonzero absolute value among the stored times, so negated entries count
     * by their magnitude. An empty map gives 0, and a map whose entries are all null or zero gives
     * 1. For example, {"190": 500.0, "195": -300.0} gives 300.
     */
    public static Double getMinAbsInstallTime(Context context) {
        final Map<String, Double> times = getInstallTimesMap(context);
        if (times.isEmpty()) return 0D;

        double min = Double.MAX_VALUE;
        for (Double time : times.values()) {
            if (time == null) continue;
            final double abs = Math.abs(time);
            if (abs < min && abs > 0) {
                min = abs;
            }
        }

        if (min == Double.MAX_VALUE) min = 1;
        return min;
    }

    public static Double getInstallTimeForVersion(Context context, int version) {
        final Map<String, Double> times = getInstallTimesMap(context);
        // A negative stored time is returned as is, whatever version was asked for; the first
        // negative one met in iteration wins. Only when no entry is negative is the requested
        // version looked up, and that lookup may return null.
        for (Double time : times.values()) {
            if (time == null) continue;
            if (time < 0) return time;
        }
        return times.get(String.valueOf(version));
    }

    public static Double getCurrentVersionInstallTime(Context context) {
        // Looks up the entry keyed 195, subject to the same negative-first rule as
        // getInstallTimeForVersion.
        return getInstallTimeForVersion(context, 195);
    }

    /**
     * Makes the entry keyed 195 negative. An existing value keeps its magnitude, so 1000 and -1000
     * both become -1000. A missing entry gets the current time in milliseconds, negated.
     */
    public static void negateCurrentVersionInstallTime(Context context) {
        final Map<String, Double> times = getInstallTimesMap(context);
        final Double aDouble = times.get(String.valueOf(195));
        double result;
        if (aDouble == null) {
            result = System.currentTimeMillis() * -1;
        } else {
            result = -Math.abs(aDouble);
        }
        saveInstallTimes(context, times, result);
    }

    public static void recordInstallTimeIfAbsent(Context context) {
        final Map<String, Double> times = getInstallTimesMap(context);

        final Double aDouble = times.get(String.valueOf(195));

        // Writes the current time under key 195 only when that key has no entry yet. An earlier
        // time, including a negated one, is left untouched.
        if (aDouble != null) {
            return;
        }

        saveInstallTimes(context, times, System.currentTimeMillis());
    }

    /**
     * Changes the passed map in place by setting key 195, then stores the whole map as JSON.
     */
    private static void saveInstallTimes(Context context, Map<String, Double> map, double time) {
        map.put(String.valueOf(195), time);
        getInstance(context).prefs.edit()
                .putString("version_install_times", new Gson().toJson(map)).apply();
    }

    private static Map<String, Double> getInstallTimesMap(Context context) {
        // Uses the same parsing rule as getFeatureBlockMap: an absent or malformed value yields a
        // new empty map, and Gson's raw Map parsing produces Double values for numbers.
        final String raw = getInstance(context).prefs.getString("version_install_times", "");
        Map<String, Double> times = null;
        try {
            times = new Gson().fromJson(raw, Map.class);
        } catch (Exception ignored) {
        }
        return times == null ? new HashMap<String, Double>() : times;
    }

    // Returns true once the count reaches 50, then starts counting again from 1
    public static boolean incrementLikeCount(Context context) {
        // An unset count starts at 1. Call n on a fresh store reads n, so true comes on the 50th
        // call and again every 50 calls after the reset to 1.
        final int prChance = getInstance(context).prefs.getInt("like_count", 1);
        final boolean needCheckPrDialog = prChance >= 50;
        final int value = needCheckPrDialog ? 1 : prChance + 1;
        getInstance(context).prefs.edit().putInt("like_count", value).apply();
        return needCheckPrDialog;
    }

    public static void setMultiColorDirection(int direction) {
        // Takes its Context from FuiApplication.getInstance() rather than from a parameter, unlike
        // the other accessors; getMultiColorDirection does the same.
        getInstance(FuiApplication.getInstance()).prefs.edit().putInt("multi_color_direction", direction).apply();
    }

    public static int getMultiColorDirection() {
        return getInstance(FuiApplication.getInstance()).prefs.getInt("multi_color_direction", 0);
    }

    public static String getRecentSticker(Context context) {
        return getInstance(context).prefs.getString("recent_sticker", "");
    }

    public static void setRecentSticker(Context context, String json) {
        getInstance(context).prefs.edit().putString("recent_sticker", json).apply();
    }

    public static long getAndUpdateVersionCheckTime(Context context) {
        final SharedPreferences prefs = getInstance(context).prefs;
        // Returns the previous check time, or 0 if there was none, and stores the current time in
        // the same call. An immediate second call therefore returns roughly the present time.
        final long pre = prefs.getLong("version_check_time", 0);
        getInstance(context).prefs.edit().putLong("version_check_time", System.currentTimeMillis()).apply();
        return pre;
    }

    public static long getLastFetchSysCount(Context context) {
        // Returns -2 when the value has never been stored.
        return getInstance(context).prefs.getLong("last_fetch_sys_cou", -2);
    }

    public static void setLastFetchSysCount(Context context, long time) {
        getInstance(context).prefs.edit().putLong("last_fetch_sys_cou", time).apply();
    }

    public static String getPosterImages(Context context) {
        return getInstance(context).prefs.getString("poster_images", "");
    }

    public static void setPosterImages(Context context, String images) {
        getInstance(context).prefs.edit().putString("poster_images", images).apply();
    }
}
