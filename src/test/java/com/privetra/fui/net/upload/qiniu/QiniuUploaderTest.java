package com.privetra.fui.net.upload.qiniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.privetra.fui.net.upload.qiniu.task.UploadCallback;
import com.privetra.fui.net.upload.qiniu.task.UploadTask;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * A picture is uploaded with a token from the server; the upload reaches the stand-in's form
 * upload (the test points the uploader there instead of Qiniu's hosts) under the key it asked for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class QiniuUploaderTest {

    @Test
    public void aPictureIsUploadedWithAServerToken() throws Exception {
        FuiApplication app = StandIn.signIn("20009");
        QiniuUploader uploader = QiniuUploader.getInstance();
        Field manager = QiniuUploader.class.getDeclaredField("uploadManager");
        manager.setAccessible(true);
        manager.set(uploader, new UploadManager(new Configuration.Builder()
                .useHttps(false)
                .zone(new FixedZone(new String[]{"127.0.0.1:" + StandIn.server().getPort()}))
                .build()));

        File picture = new File(app.getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int[] finished = {-1};
        UploadTask task = new UploadTask(1, picture, new UploadCallback() {
            @Override
            public void onParams(Map<String, String> params) {
                params.put("file_name", "avatar/20009.png");
                params.put("x:uid", "20009");
            }

            @Override
            public void onProgress(double percent) {
            }

            @Override
            public void onFinish(int resCode, JSONObject result) {
                finished[0] = resCode;
            }

            @Override
            public void onError(int code) {
                finished[0] = 1000 + code;
            }
        });
        uploader.upload(app, task);
        assertTrue(StandIn.await(() -> finished[0] != -1));
        assertEquals(0, finished[0]);
        assertNotNull(StandIn.server().getUpload("avatar/20009.png"));
    }
}
