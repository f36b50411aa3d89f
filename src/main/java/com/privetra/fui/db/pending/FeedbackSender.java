/*
 * Keeps a local queue of feedback rows in the provider's feedback table and uploads them. Rows are
 * inserted with status 0. sendPendingFeedback reads rows whose status is 0 or 3 and hands their
 * ids and a text dump to FeedbackReporter. It then sets status 1 on success or 3 on failure, so
 * failed rows are selected again on the next attempt. An instance registers a content observer
 * when it is constructed; a change notification on the feedback URI that carries the send tag,
 * arriving while Wi-Fi is connected, sends the row whose id is in the URI path. The observer stays
 * registered until unregisterObserver is called.
 */
package com.privetra.fui.db.pending;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.privetra.common.graphics.TimingHandler;
import com.privetra.common.image.DateUtil;
import com.privetra.common.util.NetworkUtil;
import com.privetra.fui.db.FuiProvider;
import com.privetra.fui.db.table.FeedbackTable;
import com.privetra.fui.utils.feedback.FeedbackReporter;
import com.privetra.track.Logger;

import java.util.LinkedList;

public class FeedbackSender extends BaseDbOperator {

    /**
     * Used to reach the content resolver, both to register the observer and to unregister it.
     */
    private Context context;
    /**
     * Holds the one observer registered by the constructor; unregisterObserver removes this same
     * instance, so the field must not be replaced while that observer is registered.
     */
    private DbObserver dbObserver;

    /**
     * Call this when the owner is done with the instance; until then the observer keeps receiving
     * feedback table changes and can start uploads.
     */
    public void unregisterObserver() {
        context.getContentResolver().unregisterContentObserver(dbObserver);
    }

    public FeedbackSender(Context context) {
        this.context = context;
        dbObserver = registerObserver();
    }

    private DbObserver registerObserver() {
        // A ContentObserver built with a handler delivers onChange through that handler, so
        // handleDbChange runs on the TimingHandler's thread, not on the thread that sent the
        // notification.
        DbObserver dbObserver = new DbObserver(new TimingHandler(), this::handleDbChange);
        // Descendant notifications are enabled, so a change reported on a row URI under
        // FEEDBACK_URI also reaches this observer.
        context.getContentResolver().registerContentObserver(FuiProvider.FEEDBACK_URI, true, dbObserver);
        return dbObserver;
    }

    private void handleDbChange(boolean selfChange, Uri uri) {
        if (uri == null) {
            return;
        }

        // Only notifications that carry this query parameter with this exact value start a send;
        // any other change to the table is ignored.
        String dbNotifyTag = uri.getQueryParameter("db_notify_need_send_feedback_tag");
        if ("db_notify_need_send_feedback_value".equals(dbNotifyTag)) {
            // Uploads started by a notification happen only on Wi-Fi; a skipped row keeps its
            // status and can be sent by a later sendPendingFeedback call that covers it.
            if (NetworkUtil.isWifiConnected(context)) {
                try {
                    // The second path segment carries the feedback row id.
                    String id = uri.getPathSegments().get(1);
                    // For a path like /x/42 the segments are [x, 42], so row 42 is sent. A
                    // non-numeric segment, or a path with fewer than two segments, is logged and
                    // dropped.
                    FeedbackSender.sendPendingFeedback(context, Integer.valueOf(id));
                } catch (NumberFormatException e) {
                    Logger.log("JoeyFui", e, "onDbChange.");
                } catch (IndexOutOfBoundsException e) {
                    Logger.log("JoeyFui", e, "onDbChange.");
                }
            }
        }
    }

    private class DbObserver extends ContentObserver {

        private OnDbChangeListener listener;

        public DbObserver(TimingHandler handler, OnDbChangeListener listener) {
            super(handler);
            this.listener = listener;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (listener != null) {
                listener.onDbChange(selfChange, uri);
            }
        }
    }

    public interface OnDbChangeListener {
        void onDbChange(boolean selfChange, Uri uri);
    }

    /**
     * In-memory copy of one feedback row; its fields mirror the columns that readFeedback reads.
     */
    static class FeedbackRecord {
        int id;
        String time;
        String body;
        int type;
        int status;

        public FeedbackRecord(int id, String time, String body, int type, int status) {
            this.id = id;
            this.time = time;
            this.body = body;
            this.type = type;
            this.status = status;
        }

        @Override
        public String toString() {
            return "Feedback{" +
                    "id=" + id +
                    ", time='" + time + '\'' +
                    ", type=" + type +
                    ", status=" + status +
                    ", content='" + body + '\'' +
                    '}';
        }
    }

    /**
     * Status 1 means the upload succeeded; rows with this status no longer match the pending
     * query.
     */
    private static boolean markUploaded(Context context, LinkedList<Integer> ids) {
        return updateStatus(context, FuiProvider.FEEDBACK_URI, ids, 1);
    }

    /**
     * Status 3 means the upload failed; the pending query still selects these rows, so they are
     * retried.
     */
    public static boolean markUploadFailed(Context context, LinkedList<Integer> ids) {
        return updateStatus(context, FuiProvider.FEEDBACK_URI, ids, 3);
    }

    public static boolean insertFeedback(Context context, String feedback, int type) {
        // New rows start at status 0, so they count as pending.
        return FeedbackSender.insertRow(context, feedback, type, 0);
    }

    public static boolean deleteUploaded(Context context, LinkedList<Integer> ids) {
        return deleteByIds(context, FuiProvider.FEEDBACK_URI, ids);
    }

    /**
     * Queries pending rows for one id, or for all rows when feedbackId is negative, uploads them
     * in a single call and updates their status. On success it returns the result of the status
     * update. It returns false when nothing is pending or the upload fails; the result of marking
     * the failure is not passed back.
     */
    public static boolean sendPendingFeedback(Context context, int feedbackId) {
        LinkedList<FeedbackRecord> feedbacks = queryPending(context, feedbackId);
        if (feedbacks != null && !feedbacks.isEmpty()) {
            boolean success = uploadRecords(context, feedbacks);
            if (success) {
                return markUploaded(context, extractIds(feedbacks));
            }
            markUploadFailed(context, extractIds(feedbacks));
        }
        return false;
    }

    /**
     * Returns null rather than an empty list for null or empty input.
     */
    private static LinkedList<Integer> extractIds(LinkedList<FeedbackRecord> pendingRecords) {
        if (pendingRecords != null && !pendingRecords.isEmpty()) {
            LinkedList<Integer> ids = new LinkedList<>();
            for (FeedbackRecord record : pendingRecords) {
                ids.add(record.id);
            }
            return ids;
        }
        return null;
    }

    /**
     * Builds the upload text. For example, two records give "size:2" followed by one Feedback{...}
     * line per record, each line ending in a newline. Null or empty input gives "".
     */
    private static String describeRecords(LinkedList<FeedbackRecord> pendingRecords) {
        if (pendingRecords != null && !pendingRecords.isEmpty()) {
            StringBuilder sb = new StringBuilder("size:" + pendingRecords.size());
            sb.append('\n');
            for (FeedbackRecord record : pendingRecords) {
                sb.append(record.toString());
                sb.append('\n');
            }
            return sb.toString();
        }
        return "";
    }

    private static boolean uploadRecords(Context context, LinkedList<FeedbackRecord> pendingRecords) {
        String recordDescription = describeRecords(pendingRecords);
        LinkedList<Integer> recordIds = extractIds(pendingRecords);
        // Both values are empty or null only when the input list is empty; in that case nothing is
        // sent and false is returned.
        if (!TextUtils.isEmpty(recordDescription) && recordIds != null && !recordIds.isEmpty()) {
            return FeedbackReporter.sendFeedback(context, recordIds, recordDescription);
        }
        return false;
    }

    private static boolean insertRow(Context context, String body, int type, int status) {
        ContentValues values = new ContentValues();
        values.put("body", body);
        values.put("type", type);
        values.put("status", status);
        values.put("time", DateUtil.currentTimestamp());

        return insert(context, FuiProvider.FEEDBACK_URI, values);
    }

    private static LinkedList<FeedbackRecord> queryPending(Context context, int feedbackId) {
        LinkedList<FeedbackRecord> records = new LinkedList<>();

        Uri uri = FuiProvider.FEEDBACK_URI;
        // Zero counts as a valid id and is appended to the URI; any negative id queries the whole
        // table, which is still filtered by status.
        if (feedbackId > -1) {
            uri = ContentUris.withAppendedId(uri, feedbackId);
        }

        Cursor cursor = context.getContentResolver().query(
                uri,
                FeedbackTable.COLUMNS,
                "status IN ('0' , '3')", null,
                "_id asc");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    records.add(readFeedback(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // Never returns null: a null cursor or no matching rows gives an empty list.
        return records;
    }

    /**
     * Columns are looked up by name, so FeedbackTable.COLUMNS must include _id, time, type, status
     * and body.
     */
    private static FeedbackRecord readFeedback(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        String time = cursor.getString(cursor.getColumnIndex("time"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        String content = cursor.getString(cursor.getColumnIndex("body"));
        return new FeedbackRecord(id, time, content, type, status);
    }
}
