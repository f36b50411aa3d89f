package com.privetra.fui.db.pending;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.LinkedList;

/**
 * Row operations through FuiProvider shared by the pending-upload queues. Ids go in as selection
 * arguments.
 */
public class BaseDbOperator {
    protected static boolean insert(Context context, Uri uri, ContentValues values) {
        return context.getContentResolver().insert(uri, values) != null;
    }

    /**
     * Sets status on every listed row; true when at least one row changed. An empty list changes
     * nothing.
     */
    protected static boolean updateStatus(Context context, Uri uri, LinkedList<Integer> ids, int status) {
        if (ids == null || ids.isEmpty()) return false;
        ContentValues values = new ContentValues();
        values.put("status", status);
        return context.getContentResolver().update(uri, values, inClause(ids), toArgs(ids)) > 0;
    }

    protected static boolean deleteByIds(Context context, Uri uri, LinkedList<Integer> ids) {
        if (ids == null || ids.isEmpty()) return false;
        return context.getContentResolver().delete(uri, inClause(ids), toArgs(ids)) > 0;
    }

    private static String inClause(LinkedList<Integer> ids) {
        StringBuilder where = new StringBuilder("_id IN (");
        for (int i = 0; i < ids.size(); i++) {
            where.append(i == 0 ? "?" : ",?");
        }
        return where.append(')').toString();
    }

    private static String[] toArgs(LinkedList<Integer> ids) {
        String[] args = new String[ids.size()];
        int i = 0;
        for (Integer id : ids) {
            args[i++] = String.valueOf(id);
        }
        return args;
    }
}
