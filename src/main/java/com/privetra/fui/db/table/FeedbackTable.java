package com.privetra.fui.db.table;

/**
 * The columns of the Feedback table that DatabaseHelper creates.
 */
public class FeedbackTable {
    public static final String[] COLUMNS = {"_id", "time", "type", "status", "body"};
}
