package com.privetra.fui.bz.fc.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.privetra.activity.ToolbarActivity;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.R;
import com.privetra.fui.bz.fc.FCCommitActivity;
import com.privetra.fui.bz.fc.FCEntity;
import com.privetra.fui.net.FuiApi;
import com.privetra.net.ResultCallback;
import com.privetra.net.result.Result;
import com.privetra.net.result.ResultCodeHandler;

/**
 * Looks an earlier entry up by its code and opens it to read or modify.
 */
public class FCHistoryActivity extends ToolbarActivity {
    private EditText code;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, FCHistoryActivity.class).putExtra(ANIM_TYPE_EXTRA, ANIM_DEFAULT));
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fchistory);
        setTitle(R.string.read);
        code = findViewById(R.id.fc_code);
        findViewById(R.id.fc_query).setOnClickListener(this::query);
    }

    private void query(View view) {
        String text = code.getText().toString().trim();
        if (TextUtils.isEmpty(text) || !TextUtils.isDigitsOnly(text)) {
            code.requestFocus();
            return;
        }
        long fcCode;
        try {
            fcCode = Long.parseLong(text);
        } catch (NumberFormatException e) {
            code.requestFocus();
            return;
        }
        FuiApi.getInstance().queryFc(this, fcCode, new ResultCallback() {
            @Override public void onSuccess(String data) {
                Result<FCEntity> result = PersistUtil.gson.fromJson(data, new TypeToken<Result<FCEntity>>() {}.getType());
                if (result.getCode() == 0 && result.getData() != null) {
                    FCCommitActivity.start(FCHistoryActivity.this, result.getData());
                } else if (!ResultCodeHandler.handleResultCode(result.getCode())) {
                    ToastUtils.show(result.getCode() + ", " + result.getMsg());
                }
            }

            @Override public void onError(Throwable t) {
                ToastUtils.show(t.getMessage());
            }
        });
    }

    @Override protected boolean onHomeAction(View v) {
        finish();
        return true;
    }

    @Override protected boolean onMoreAction(View v) {
        return false;
    }

    @Override protected boolean isMoreHidden() {
        return true;
    }
}
