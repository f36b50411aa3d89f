/*
 * Creates and migrates the SQLite database "common.db", at schema version 6, which holds the
 * Feedback, SavingFrequency and Media tables. onCreate builds all three tables at once, while
 * onUpgrade applies steps chosen by oldVersion. Each upgrade statement goes through execAll, so
 * one failed statement is logged and the rest still run.
 */
package com.privetra.fui.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privetra.track.Logger;

/**
 * A Helper sub-class for the {@link FuiProvider} content provider.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, "common.db", factory, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table Feedback (_id integer primary key autoincrement, status integer, type integer, body text not null, time text not null);");
        db.execSQL("create table SavingFrequency (_id integer primary key autoincrement, majorType text not null, bitmapShape text not null, stampText text not null, stampScale float, label text not null, signatureText text not null, stampType bool not null, subType integer, backgroundColor text not null, matteColor text, frameColor text, cropped bool not null, status integer, time text not null);");
        db.execSQL("create table Media (_id integer primary key autoincrement, status integer, size integer, type integer, width integer, height integer, duration integer, matte text not null, md5 text not null, background text not null, frame text not null, saving_size text not null, time text not null);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        final String upgradeInfo = oldVersion + " onUpgrade to " + newVersion;
        try {
            // Versions 1 and below get SavingFrequency with every column at once, which is why the
            // ALTER steps below start at version 2.
            if (oldVersion <= 1) {
                execAll(db, "create table SavingFrequency (_id integer primary key autoincrement, majorType text not null, bitmapShape text not null, stampText text not null, stampScale float, label text not null, signatureText text not null, stampType bool not null, subType integer, backgroundColor text not null, matteColor text, frameColor text, cropped bool not null, status integer, time text not null);");
            }
            // The overlapping ranges add only the columns each older version lacks: from 2, all
            // six columns are added; from 3, signatureText, label and stampScale; from 4, only
            // label and stampScale.
            if (oldVersion == 2) {
                execAll(db, "ALTER TABLE SavingFrequency ADD COLUMN bitmapShape TEXT DEFAULT 'unmark'",
                        "ALTER TABLE SavingFrequency ADD COLUMN stampText TEXT DEFAULT 'unmark'",
                        "ALTER TABLE SavingFrequency ADD COLUMN stampType BOOL DEFAULT 'unmark'");
            }
            if (oldVersion >= 2 && oldVersion <= 3) {
                execAll(db, "ALTER TABLE SavingFrequency ADD COLUMN signatureText TEXT DEFAULT 'unmark'");
            }
            if (oldVersion >= 2 && oldVersion <= 4) {
                execAll(db, "ALTER TABLE SavingFrequency ADD COLUMN label TEXT DEFAULT 'unmark'",
                        "ALTER TABLE SavingFrequency ADD COLUMN stampScale FLOAT DEFAULT 'unmark'");
            }
            // Every version up to 5 gets the Media table, after any SavingFrequency steps.
            if (oldVersion <= 5) {
                execAll(db, "create table Media (_id integer primary key autoincrement, status integer, size integer, type integer, width integer, height integer, duration integer, matte text not null, md5 text not null, background text not null, frame text not null, saving_size text not null, time text not null);");
            }
        } catch (SQLException e) {
            // SQLException may be caused by a `create` or `alter` statement,
            // e.g. when the table or the column already exists.
            Logger.log("FuiApp", e, "Upgrade db error:" + upgradeInfo);
        }
    }

    /**
     * Executes the statements in order.
     */
    private void execAll(SQLiteDatabase db, String... sqls) {
        if (db != null && sqls != null) {
            for (String sql : sqls) {
                // Each statement has its own try, so a failure, such as a column that already
                // exists, is logged and the next statement still runs.
                try {
                    db.execSQL(sql);
                } catch (SQLException e) {
                    Logger.log("FuiApp", e, "Upgrade db error:" + sql);
                }
            }
        }
    }
}
