package com.privetra.fui.bz.social.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.privetra.account.AccountManager;
import com.privetra.common.image.DateUtil;
import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.pay.limit.VipCounter;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.crop.CropBuilder;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.net.upload.qiniu.QiniuUploader;
import com.privetra.fui.utils.ShadowSecureConfig;
import com.privetra.net.ApiClient;
import com.privetra.w.input.InputViewMention;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Publishing: the picked image comes back to the social home (request 5000), which opens the
 * publish screen; with a category and a title the image goes up to the stand-in's upload endpoint
 * and the server then lists the new status as the signed-in user's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class PublishActivityTest {

    static void uploadsToStandIn() throws Exception {
        Field manager = QiniuUploader.class.getDeclaredField("uploadManager");
        manager.setAccessible(true);
        manager.set(QiniuUploader.getInstance(), new UploadManager(new Configuration.Builder()
                .useHttps(false)
                .zone(new FixedZone(new String[]{"127.0.0.1:" + StandIn.server().getPort()}))
                .build()));
    }

    /** A small picture in the app's cache, as the picker hands one on. */
    private static File picture(FuiApplication app, String name) throws Exception {
        File picture = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** The first category chosen and the title typed, as a publish needs. */
    private static void fillIn(PublishActivity activity, String title) {
        ViewGroup firstGroup = ((ViewGroup) activity.findViewById(R.id.categories)).getChildAt(0).findViewById(R.id.content);
        firstGroup.getChildAt(0).performClick();
        ((InputViewMention) activity.findViewById(R.id.title)).getInput().setText(title);
    }

    @Test
    public void pickedImageIsPublished() throws Exception {
        FuiApplication app = StandIn.signIn("52001");
        uploadsToStandIn();
        File picture = picture(app, "publish.png");

        ActivityController<SocialActivity> home = Robolectric.buildActivity(SocialActivity.class).setup();
        SocialActivity social = home.get();
        Intent picked = new Intent().setData(Uri.fromFile(picture)).putExtra("pick_mode_key", CropBuilder.getPickMode());
        social.onActivityResult(5000, Activity.RESULT_OK, picked);
        Intent publish = shadowOf(social).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());

        PublishActivity activity = Robolectric.buildActivity(PublishActivity.class, publish).setup().get();
        fillIn(activity, "dawn");
        activity.onConfirmClick(null);

        assertTrue(StandIn.await(() -> myStatuses().size() == 1, 10000));
        assertEquals("dawn", myStatuses().get(0).getAsJsonObject().get("title").getAsString());
        home.destroy(); // it stays on the app-wide event bus otherwise
    }

    @Test
    public void failedUploadSaysPublishingFailedAndStaysOpen() throws Exception {
        FuiApplication app = StandIn.signIn("52003");
        uploadsToStandIn();
        File picture = picture(app, "offline.png");
        PublishActivity.start(app, Uri.fromFile(picture).toString());
        PublishActivity activity = Robolectric.buildActivity(PublishActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        fillIn(activity, "noon");

        StandIn.setOnline(app, false); // the uploader gives up with an error
        activity.onConfirmClick(null);

        String failed = app.getString(R.string.publish_failed);
        StandIn.await(() -> failed.equals(latestToast()), 3000);
        assertEquals(failed, latestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, myStatuses("52003").size());
    }

    private static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(com.privetra.common.R.id.toast_text)).getText().toString();
    }

    @Test
    public void dailyQuotaStopsAPublishButNotAPrivilegedAccount() throws Exception {
        FuiApplication app = StandIn.signIn("52002");
        uploadsToStandIn();
        File picture = picture(app, "quota.png");
        String today = DateUtil.formatDayStamp(System.currentTimeMillis());
        while (AppPreferences.tryIncrementPublishCount(app, today, VipCounter.getPublishLimit())) {
        }
        PublishActivity.start(app, Uri.fromFile(picture).toString());
        PublishActivity activity = Robolectric.buildActivity(PublishActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        fillIn(activity, "dusk");

        activity.onConfirmClick(null);
        StandIn.await(() -> false, 1000);
        assertEquals(0, myStatuses("52002").size());

        AccountManager.getInstance().getUser().role = 1; // an admin account, set by the test only
        activity.onConfirmClick(null);
        assertTrue(StandIn.await(() -> myStatuses("52002").size() == 1, 10000));
    }

    private static JsonArray myStatuses() {
        return myStatuses("52001");
    }

    private static JsonArray myStatuses(String uid) {
        Map<String, Object> param = new HashMap<>();
        param.put("type", 1);
        param.put("muid", uid);
        try {
            String json = ApiClient.doPost(StandIn.url() + "/fui/social/status/profile", param);
            return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("data");
        } catch (Exception e) {
            return new JsonArray();
        }
    }
}
