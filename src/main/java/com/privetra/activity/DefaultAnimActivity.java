package com.privetra.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.privetra.common.util.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The plain (toolbar-less) base screen. Unless the intent extra "can_request_user_permission" is
 * false, it asks for the storage permissions it lacks, with request code 90.
 */
public class DefaultAnimActivity extends AnimActivity {

    public static final String EXTRA_CAN_REQUEST_PERMISSION = "can_request_user_permission";
    public static final int REQUEST_USER_PERMISSION = 90;

    private static final String[] USER_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_CAN_REQUEST_PERMISSION, true)) {
            requestUserPermissions();
        }
    }

    private void requestUserPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : USER_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_USER_PERMISSION);
        }
    }

    public boolean onKeyDown(boolean handled, int keyCode, KeyEvent event) {
        return handleKeyDown(handled, keyCode, event);
    }

    public void showTip(String tip) {
        ToastUtils.show(this, tip);
    }
}
