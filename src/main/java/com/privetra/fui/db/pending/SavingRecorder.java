/*
 * Records Saving entries as rows in the provider's frequency table and tracks the outcome of their
 * upload. saveAll inserts each entry with status 0. submitIds later sets the given rows to status
 * 3, and submitIdsRetry sets them to status 2. Before updating, both add at most one entry per
 * month to an upload history in AppPreferences, then wake every thread waiting on the shared lock.
 * Status 3 here marks success, unlike the feedback table, where 3 marks a failed upload.
 */
package com.privetra.fui.db.pending;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.privetra.common.image.DateUtil;
import com.privetra.common.util.FileUtils;
import com.privetra.fui.border.main.frame.FrameStyle;
import com.privetra.fui.db.FuiProvider;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.saving.IntString;
import com.privetra.saving.Saving;
import com.privetra.track.Logger;

import java.util.LinkedList;
import java.util.List;

public class SavingRecorder extends BaseDbOperator {

    /**
     * Monitor shared by every instance and thread; wakeWaiters calls notifyAll on it.
     */
    private static final Object lock = new Object();
    /**
     * Starts true, and wakeWaiters sets it back to true under the lock before notifying.
     */
    private static boolean ready = true;

    private static boolean markDone(Context context, LinkedList<Integer> successIdList) {
        return updateStatus(context, FuiProvider.FREQUENCY_URI, successIdList, 3);
    }

    private static boolean markFailed(Context context, LinkedList<Integer> failIdList) {
        return updateStatus(context, FuiProvider.FREQUENCY_URI, failIdList, 2);
    }

    public static boolean saveAll(Context context, List<Saving> savings) {
        if (savings == null || savings.isEmpty()) return false;
        boolean allTrue = true;
        for (Saving saving : savings) {
            // The &= operator does not short-circuit, so every entry is inserted even after a
            // failure; the result is true only if every insert succeeds.
            allTrue &= SavingRecorder.saveOne(context, saving);
        }
        return allTrue;
    }

    private static boolean saveOne(Context context, Saving saving) {
        return insertSaving(context, saving, 0);
    }

    private static boolean insertSaving(Context context, Saving s, int status) {
        if (s == null) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("bitmapShape", s.bitmapShape);
        values.put("stampType", false);
        values.put("stampText", "");
        values.put("stampScale", 1);
        values.put("label", "");
        values.put("signatureText", s.getSignatureText());
        values.put("majorType", s.savingFrame.name);
        values.put("subType", s.savingFrame.subType);
        // The background is stored through nameOf. The matte is stored by its name, or by its
        // color as a decimal string when the name is empty.
        values.put("backgroundColor", nameOf(s.savingBackground));
        values.put("matteColor", TextUtils.isEmpty(s.savingMatte.name)
                ? String.valueOf(s.savingMatte.color) : s.savingMatte.name);
        boolean strip = FrameStyle.isStrip(s.savingFrame.majorType);
        // Only strip frames store a color; every other frame stores the literal text "null", not
        // an SQL NULL.
        values.put("frameColor", strip
                ? String.valueOf(s.savingFrame.color) : "null");
        values.put("cropped", s.cropped);
        values.put("time", DateUtil.currentTimestamp());
        values.put("status", status);
        Logger.log("JoeyFui", values.toString());

        return insert(context, FuiProvider.FREQUENCY_URI, values);
    }

    /**
     * When the name is empty, returns the color in hex: 0xFF0000 gives "ff0000" and -1 gives
     * "ffffffff". Otherwise returns the name with its extension stripped.
     */
    public static String nameOf(IntString intValue) {
        String name = intValue.name;
        if (TextUtils.isEmpty(name)) {
            return Integer.toHexString(intValue.color);
        }
        return FileUtils.stripExtension(name);
    }

    public static boolean submitIds(Context context, LinkedList<Integer> idList) {
        SavingRecorder.recordSyncHistory(context, idList);
        SavingRecorder.wakeWaiters();
        return SavingRecorder.markDone(context, idList);
    }

    public static boolean submitIdsRetry(Context context, LinkedList<Integer> idList) {
        SavingRecorder.recordSyncHistory(context, idList);
        SavingRecorder.wakeWaiters();
        return SavingRecorder.markFailed(context, idList);
    }

    private static void recordSyncHistory(Context context, LinkedList<Integer> idList) {
        String uploadHistory = AppPreferences.getSavingFrequencyUploadHistoryKeys(context);
        // A null list is recorded as -1, so the history can tell it apart from an empty list,
        // which is recorded as 0.
        int historySize = idList == null ? -1 : idList.size();
        String yearMonth = DateUtil.formatYearMonth();
        // Only the first call in a given year-month adds an entry. For example, 5 ids and an empty
        // history store "<yearMonth>(5)"; a call in a later month appends ",<yearMonth>(n)".
        if (uploadHistory.contains(yearMonth)) {
            return;
        }
        String newHistory = yearMonth + "(" + historySize + ")";
        AppPreferences.setSavingFrequencyUploadHistoryKeys(context, uploadHistory + (TextUtils.isEmpty(uploadHistory)
                ? newHistory : "," + newHistory));
    }

    private static void wakeWaiters() {
        synchronized (lock) {
            if (!ready) {
                ready = true;
            }
            lock.notifyAll();
        }
    }
}
