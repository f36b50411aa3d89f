package com.privetra.fui.bz.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.privetra.account.AccountManager;
import com.privetra.account.b.ShadowWxApiHolder;
import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.common.widget.dialog.DialogActivity;
import com.privetra.common.widget.toggle.FaceOffToggleButton;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.db.FuiProvider;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.utils.ShadowSecureConfig;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The settings screen: sign-in and sign-out follow whichever account is signed in, the saving
 * toggles of dialog 10020 are kept, and feedback typed in its dialog reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class SettingActivityTest {

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static String label(SettingActivity settings) {
        return ((TextView) settings.findViewById(R.id.setting_login)).getText().toString();
    }

    /** Taps a settings row and runs the dialog screen it starts for a result. */
    private static DialogActivity openDialog(SettingActivity settings, int row) {
        settings.findViewById(row).performClick();
        return Robolectric.buildActivity(DialogActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /** Confirms the dialog and hands its answer back to the settings screen. */
    private static void confirm(SettingActivity settings, DialogActivity dialog) {
        dialog.findViewById(R.id.confirm).performClick();
        shadowOf(settings).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    @Test
    @Config(shadows = ShadowWxApiHolder.class)
    public void aWechatUserSignsInAndOutHere() {
        FuiApplication app = FuiApplication.getInstance();
        AccountManager.getInstance().getSession().logout(app);
        ShadowWxApiHolder.sent.clear();
        SettingActivity settings = open();
        assertEquals(app.getString(R.string.setting_login), label(settings));
        settings.findViewById(R.id.setting_login_wx).performClick();
        assertEquals("snsapi_userinfo", ((SendAuth.Req) ShadowWxApiHolder.sent.get(0)).scope);

        StandIn.signIn("21001");
        settings = open();
        assertEquals(app.getString(R.string.setting_logout), label(settings));
        assertEquals(View.GONE, settings.findViewById(R.id.setting_login_wx).getVisibility());
        settings.findViewById(R.id.setting_login).performClick();
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals(app.getString(R.string.setting_login), label(settings));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_login_wx).getVisibility());
    }

    @Test
    public void aSavingToggleChangedInItsDialogIsKept() {
        SettingActivity settings = open();
        boolean crop = AppPreferences.isSavingWithCrop(settings);
        DialogActivity dialog = openDialog(settings, R.id.setting_saving);
        // the toggles listen only after a short delay, as the dialog sets their first state
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((View) dialog.findViewById(R.id.t3).findViewById(R.id.label_toggle).getParent()).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(!crop, AppPreferences.isSavingWithCrop(settings));
        confirm(settings, dialog);

        dialog = openDialog(settings, R.id.setting_saving);
        FaceOffToggleButton again = dialog.findViewById(R.id.t3).findViewById(R.id.label_toggle);
        assertEquals(!crop, again.isChecked());
    }

    @Test
    public void feedbackTypedInTheDialogReachesTheServer() {
        FuiApplication app = StandIn.signIn("21003");
        StandIn.setOnline(app, true);
        SettingActivity settings = open();

        DialogActivity report = openDialog(settings, R.id.setting_report);
        ((EditText) report.findViewById(R.id.t_dialog_input_content)).setText("   ");
        confirm(settings, report);
        // an empty report is not stored
        try (Cursor rows = app.getContentResolver().query(FuiProvider.FEEDBACK_URI, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }

        DialogActivity feedback = openDialog(settings, R.id.setting_feedback);
        ((EditText) feedback.findViewById(R.id.t_dialog_input_content)).setText("Frames load slowly");
        ((EditText) feedback.findViewById(R.id.contact)).setText("ann@example.com");
        confirm(settings, feedback);
        assertTrue(StandIn.await(() -> StandIn.server().getLogs().stream().map(JsonObject::toString)
                .anyMatch(log -> log.contains("Frames load slowly") && log.contains("ann@example.com"))));
    }

    @Test
    public void mediaRowsAreStoredAfterAVersion1DatabaseIsUpgraded() {
        FuiApplication app = FuiApplication.getInstance();
        // version 1 of common.db held only the Feedback table
        File file = app.getDatabasePath("common.db");
        file.getParentFile().mkdirs();
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            old.execSQL("create table Feedback (_id integer primary key autoincrement, status integer, type integer, body text not null, time text not null);");
            old.setVersion(1);
        }

        ContentValues media = new ContentValues();
        for (String column : new String[]{"matte", "background", "frame", "saving_size", "time"}) {
            media.put(column, "1");
        }
        media.put("md5", "9e107d9d372bb6826bd81d3542a419d6");
        app.getContentResolver().insert(FuiProvider.MEDIA_URI, media);
        try (Cursor rows = app.getContentResolver().query(FuiProvider.MEDIA_URI, new String[]{"md5"}, null, null, null)) {
            assertTrue(rows.moveToFirst());
            assertEquals("9e107d9d372bb6826bd81d3542a419d6", rows.getString(0));
        }
    }
}
