package com.privetra.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.e.a.a_2;
import androidx.fragment.a.n;

import com.privetra.w.catloading.CatLoadingDialog;

/**
 * 显示加载框的页面，显示效果和加载框类似。
 * <p>
 * Usage:
 * LoadingActivity.sendChangeText(getContext(), "changed");
 * <p>
 * LoadingActivity.sendFinish(getContext());
 *
 */
public class LoadingActivity extends AppCompatActivity {

    private CatLoadingDialog loadingDialog;
    private BroadcastReceiver receiver = new LoadingReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();

        loadingDialog = showDialog(this, getIntent().getBooleanExtra("cancelable", true));
        loadingDialog.setCancelCallback(() -> {
            onLoadingCancelled();
        });

        enterAnimation();
    }

    private void onLoadingCancelled() {
        dismissAndFinish();
    }

    private void dismissAndFinish() {
        unregisterReceiver(this);
        dismissDialog(loadingDialog);
        finish();
    }

    public static void sendChangeText(Context context, String txt) {
        Intent intent = new Intent("change_txt");
        intent.putExtra("data", txt);
        a_2.a(context).a(intent);
    }

    public static void sendFinish(Context context) {
        a_2.a(context).a(new Intent("finish_loading"));
    }

    private static CatLoadingDialog showDialog(AppCompatActivity activity, boolean canceledOnTouchOutside) {
        CatLoadingDialog newDialog = new CatLoadingDialog();
        try {
            newDialog.setCancelable(canceledOnTouchOutside);
            n ft = activity.getSupportFragmentManager().a();
            ft.a(newDialog, "");
            ft.c();
        } catch (IllegalStateException ignore) {
        }
        return newDialog;
    }

    private static void dismissDialog(CatLoadingDialog dialog) {
        if (dialog == null) {
            return;
        }
        dialog.setCancelable(true);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish_loading");
        filter.addAction("change_txt");
        a_2.a(this).a(receiver, filter);
    }

    private final class LoadingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if ("finish_loading".equals(intent.getAction())) {
                dismissAndFinish();
            } else if ("change_txt".equals(intent.getAction())) {
                if (loadingDialog == null) {
                    return;
                }
                String txt = intent.getStringExtra("data");
                loadingDialog.setMessage(txt);
            }
        }
    }

    private void unregisterReceiver(Context context) {
        try {
            a_2.a(context).a(receiver);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void finish() {
        super.finish();
        exitAnimation();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitAnimation();
    }

    private void enterAnimation() {
        overridePendingTransition(com.privetra.common.R.anim.alpha_show, com.privetra.common.R.anim.no_animation);
    }

    private void exitAnimation() {
        overridePendingTransition(com.privetra.common.R.anim.no_animation, com.privetra.common.R.anim.alpha_hide);
    }
}
