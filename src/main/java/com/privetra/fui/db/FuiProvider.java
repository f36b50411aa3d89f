/*
 * Exposes the three tables of DatabaseHelper through a ContentProvider under one authority, with a
 * directory URI and a single-row URI for each table. URI_MATCHER turns each incoming URI into a
 * code, and every operation switches on that code to pick the table, the row filter and the
 * projection map, throwing for codes it does not handle. Successful inserts, and every update and
 * delete, call notifyChange. query registers its cursor on the requested URI, so observers of
 * these URIs see those changes. call offers one extra method, which counts Feedback rows whose
 * status is 0 or 3.
 */
package com.privetra.fui.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.privetra.track.Logger;

import java.util.Arrays;

/**
 * Provides the feedback, saving frequency and media tables.
 */
public class FuiProvider extends ContentProvider {

    /**
     * Public base URIs; insert appends the new row id to these to build the URI it returns and
     * notifies.
     */
    public static final Uri FEEDBACK_URI =
            Uri.parse("content://com.example.fui.lite.authorities/feedback");
    public static final Uri FREQUENCY_URI =
            Uri.parse("content://com.example.fui.lite.authorities/frequency");
    public static final Uri MEDIA_URI =
            Uri.parse("content://com.example.fui.lite.authorities/media");

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    // 1/2: feedback dir/item, 3/4: frequency dir/item, 5/6: media dir/item
    static {
        // Odd codes match a whole table and even codes match one row; "#" matches only a number,
        // which the row branches read back as path segment 1 and splice into an _id clause.
        URI_MATCHER.addURI("com.example.fui.lite.authorities", "feedback", 1);
        URI_MATCHER.addURI("com.example.fui.lite.authorities", "feedback/#", 2);
        URI_MATCHER.addURI("com.example.fui.lite.authorities", "frequency", 3);
        URI_MATCHER.addURI("com.example.fui.lite.authorities", "frequency/#", 4);
        URI_MATCHER.addURI("com.example.fui.lite.authorities", "media/#", 6);
        URI_MATCHER.addURI("com.example.fui.lite.authorities", "media", 5);
    }

    /**
     * Projection maps for SQLiteQueryBuilder: each name maps to itself, so the maps only limit
     * which columns a query may name, and a null projection selects every listed column.
     */
    private static final ArrayMap<String, String> FEEDBACK_PROJECTION_MAP;
    static {
        FEEDBACK_PROJECTION_MAP = new ArrayMap<>();
        FEEDBACK_PROJECTION_MAP.put("_id", "_id");
        FEEDBACK_PROJECTION_MAP.put("body", "body");
        FEEDBACK_PROJECTION_MAP.put("time", "time");
        FEEDBACK_PROJECTION_MAP.put("type", "type");
        FEEDBACK_PROJECTION_MAP.put("status", "status");
    }

    private static final ArrayMap<String, String> FREQUENCY_PROJECTION_MAP;
    static {
        FREQUENCY_PROJECTION_MAP = new ArrayMap<>();
        FREQUENCY_PROJECTION_MAP.put("_id", "_id");
        FREQUENCY_PROJECTION_MAP.put("bitmapShape", "bitmapShape");
        FREQUENCY_PROJECTION_MAP.put("majorType", "majorType");
        FREQUENCY_PROJECTION_MAP.put("subType", "subType");
        FREQUENCY_PROJECTION_MAP.put("backgroundColor", "backgroundColor");
        FREQUENCY_PROJECTION_MAP.put("matteColor", "matteColor");
        FREQUENCY_PROJECTION_MAP.put("frameColor", "frameColor");
        FREQUENCY_PROJECTION_MAP.put("cropped", "cropped");
        FREQUENCY_PROJECTION_MAP.put("stampText", "stampText");
        FREQUENCY_PROJECTION_MAP.put("stampScale", "stampScale");
        FREQUENCY_PROJECTION_MAP.put("label", "label");
        FREQUENCY_PROJECTION_MAP.put("stampType", "stampType");
        FREQUENCY_PROJECTION_MAP.put("time", "time");
        FREQUENCY_PROJECTION_MAP.put("status", "status");
        FREQUENCY_PROJECTION_MAP.put("signatureText", "signatureText");
    }

    private static final ArrayMap<String, String> MEDIA_PROJECTION_MAP;
    static {
        MEDIA_PROJECTION_MAP = new ArrayMap<>();
        MEDIA_PROJECTION_MAP.put("_id", "_id");
        MEDIA_PROJECTION_MAP.put("time", "time");
        MEDIA_PROJECTION_MAP.put("md5", "md5");
        MEDIA_PROJECTION_MAP.put("status", "status");
        MEDIA_PROJECTION_MAP.put("type", "type");
        MEDIA_PROJECTION_MAP.put("size", "size");
        MEDIA_PROJECTION_MAP.put("width", "width");
        MEDIA_PROJECTION_MAP.put("height", "height");
        MEDIA_PROJECTION_MAP.put("duration", "duration");
        MEDIA_PROJECTION_MAP.put("frame", "frame");
        MEDIA_PROJECTION_MAP.put("matte", "matte");
        MEDIA_PROJECTION_MAP.put("background", "background");
        MEDIA_PROJECTION_MAP.put("saving_size", "saving_size");
    }

    /**
     * Created in onCreate; SQLiteOpenHelper opens, creates or upgrades the database only on the
     * first call that asks for a readable or writable database.
     */
    private DatabaseHelper dbHelper;

    @Override
    public String getType(Uri uri) {
        // Directory codes return a dir MIME type and row codes return an item type; any other URI
        // throws.
        switch (URI_MATCHER.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.fui.feedback";
            case 2:
                return "vnd.android.cursor.item/vnd.fui.feedback";
            case 3:
                return "vnd.android.cursor.dir/vnd.fui.frequency";
            case 4:
                return "vnd.android.cursor.item/vnd.fui.frequency";
            case 5:
                return "vnd.android.cursor.dir/vnd.fui.media";
            case 6:
                return "vnd.android.cursor.item/vnd.fui.media";
            default:
                throw new IllegalArgumentException("Unknown uri:" + uri);
        }
    }

    @Override
    public boolean onCreate() {
        /** Creates a new helper object. */
        dbHelper = new DatabaseHelper(getContext(), null);
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Logger.log("FuiApp", "insert uri:%s, value:%s", uri, values);

        // Only the three directory URIs are accepted; a row URI or an unknown one reaches the
        // default branch and throws SQLException.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int type = URI_MATCHER.match(uri);
        switch (type) {
            case 1: {
                long rowId = db.insert("Feedback", null, values);
                // SQLiteDatabase.insert returns -1 on failure, which skips the notification and
                // makes the method return null.
                if (rowId > 0) {
                    Uri insertedUri = ContentUris.withAppendedId(FEEDBACK_URI, rowId);
                    // Only Feedback inserts add this extra query parameter, to both the notified
                    // and the returned URI: row 7, for example, becomes feedback/7 with
                    // db_notify_need_send_feedback_tag set.
                    insertedUri = insertedUri.buildUpon()
                            .appendQueryParameter("db_notify_need_send_feedback_tag",
                                    "db_notify_need_send_feedback_value")
                            .build();
                    getContext().getContentResolver().notifyChange(insertedUri, null);
                    return insertedUri;
                }
                break;
            }
            case 3: {
                long rowId = db.insert("SavingFrequency", null, values);
                if (rowId > 0) {
                    Uri insertedUri = ContentUris.withAppendedId(FREQUENCY_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertedUri, null);
                    return insertedUri;
                }
                break;
            }
            case 5: {
                long rowId = db.insert("Media", null, values);
                if (rowId > 0) {
                    Uri insertedUri = ContentUris.withAppendedId(MEDIA_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertedUri, null);
                    return insertedUri;
                }
                break;
            }
            default:
                throw new SQLException("Failed to insert row into " +
                        uri);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;

        // Only Feedback rows can be deleted; every other code throws.
        switch (URI_MATCHER.match(uri)) {
            case 1: {
                count = db.delete("Feedback", // the table to delete from
                        selection, // the where clause
                        selectionArgs // the where clause args
                );
                break;
            }
            case 2: {
                // The row's _id clause becomes the whole where clause; the caller's selection is
                // not added to it.
                String rowId = uri.getPathSegments().get(1);
                String where = "_id=" + rowId;
                count = db.delete("Feedback", where, selectionArgs);
                break;
            }
            default:
                throw new IllegalArgumentException("Delete unsupported URI:" + uri);
        }

        // Notifies the URI as given, even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        /**
         * Constructs a new query builder
         */
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        final SQLiteDatabase db = dbHelper.getReadableDatabase();

        Logger.log("FuiApp", "query uri:%s, projection\uff1a%s, selection:%s, selectionArgs:%s, sortOrder:%s", uri,
                Arrays.deepToString(projection), selection, Arrays.deepToString(selectionArgs), sortOrder);
        /**
         * Choose the table and projection and adjust the "where" clause based on
         * URI pattern-matching.
         */
        switch (URI_MATCHER.match(uri)) {
            case 1: {
                qb.setTables("Feedback");
                qb.setProjectionMap(FEEDBACK_PROJECTION_MAP);
                break;
            }
            // appendWhere adds the row's id clause, and SQLiteQueryBuilder ANDs it with the
            // caller's selection: feedback/4 with "status=?" reads only row 4, and only if its
            // status matches.
            case 2: {
                String rowId = uri.getPathSegments().get(1);
                qb.setTables("Feedback");
                qb.setProjectionMap(FEEDBACK_PROJECTION_MAP);
                qb.appendWhere("_id=" + rowId);
                break;
            }
            case 3: {
                qb.setTables("SavingFrequency");
                qb.setProjectionMap(FREQUENCY_PROJECTION_MAP);
                break;
            }
            case 4: {
                String rowId = uri.getPathSegments().get(1);
                qb.setTables("SavingFrequency");
                qb.setProjectionMap(FREQUENCY_PROJECTION_MAP);
                qb.appendWhere("_id=" + rowId);
                break;
            }
            case 5: {
                qb.setTables("Media");
                qb.setProjectionMap(MEDIA_PROJECTION_MAP);
                break;
            }
            case 6: {
                String rowId = uri.getPathSegments().get(1);
                qb.setTables("Media");
                qb.setProjectionMap(MEDIA_PROJECTION_MAP);
                qb.appendWhere("_id=" + rowId);
                break;
            }
            default:
                // If the URI doesn't match any of the known patterns, it's invalid
                throw new IllegalArgumentException();
        }

        // If no sort order is specified, sort by id in ascending order
        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = "_id asc";
        }

        // With a projection map set, the builder rejects column names missing from the map;
        // groupBy, having and limit are all null.
        Cursor c = qb.query(
                db,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder,
                null
        );
        /*
         * Tells the Cursor what URI to watch,
         * so it knows when its source data changes
         */
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        // Feedback and SavingFrequency can be updated; Media URIs and unknown ones throw.
        switch (URI_MATCHER.match(uri)) {
            case 1: {
                count = db.update("Feedback",
                        values, selection, selectionArgs);
                break;
            }
            case 2: {
                // The id clause comes first and the caller's selection is wrapped in parentheses:
                // id 5 with "a=1 or b=2" gives "_id=5 and (a=1 or b=2)", so the or cannot widen
                // the match beyond row 5.
                String noteId = uri.getPathSegments().get(1);
                count = db.update("Feedback", values,
                        "_id=" + noteId
                                + (!TextUtils.isEmpty(selection) ? " and (" + selection + ')' : ""),
                        selectionArgs);
                break;
            }
            case 3: {
                count = db.update("SavingFrequency",
                        values, selection, selectionArgs);
                break;
            }
            case 4: {
                String noteId = uri.getPathSegments().get(1);
                count = db.update("SavingFrequency", values,
                        "_id=" + noteId
                                + (!TextUtils.isEmpty(selection) ? " and (" + selection + ')' : ""),
                        selectionArgs);
                break;
            }
            default:
                throw new IllegalArgumentException("Update unknown URI: " + uri);
        }
        // Notifies the URI as given, for directory and row updates alike, even when no row
        // changed.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * The only method name that call accepts.
     */
    private static final String METHOD_GET_UNSEND_AND_SEND_FAIL_ITEM_COUNT = "get_unsend_and_send_fail_item_count_key";

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Any other method name throws IllegalArgumentException.
        if (METHOD_GET_UNSEND_AND_SEND_FAIL_ITEM_COUNT.equals(method)) {
            return getUnsendAndFailCount();
        } else {
            throw new IllegalArgumentException("Error method call: " + method);
        }
    }

    @Deprecated
    private Bundle getUnsendAndFailCount() {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();

        int count = 0;
        // COUNT(*) without grouping yields exactly one row, so when no Feedback rows match, count
        // reads 0.
        final String sql = "SELECT COUNT(*) FROM Feedback WHERE status = 0 OR status = 3";

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }

        final Bundle bundle = new Bundle();
        // The result goes back under "get_item_count_key", not under the method name.
        bundle.putInt("get_item_count_key", count);

        // Closed once the count is read, before the Bundle is returned.
        cursor.close();
        return bundle;
    }
}
