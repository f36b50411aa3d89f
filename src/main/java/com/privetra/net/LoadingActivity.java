/*
 * An activity that only hosts a loading dialog fragment and is controlled from elsewhere by two
 * local broadcasts. change_txt sets the dialog message from the data extra, and finish_loading
 * tears down the dialog and the activity. The receiver is registered in onCreate and unregistered
 * both in dismissAndFinish and in onDestroy, and unregister failures are ignored. After recreation
 * the existing dialog fragment is reused rather than added again, and fade transitions wrap entry
 * and exit.
 */
package com.privetra.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
    /**
     * One receiver instance, so the register call and both unregister calls act on the same
     * object.
     */
    private BroadcastReceiver receiver = new LoadingReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();

        // A previously added dialog can exist only when state is being restored. It is found by
        // the same empty tag used in showDialog.
        Fragment restored = savedInstanceState == null ? null : getSupportFragmentManager().findFragmentByTag("");
        loadingDialog = restored instanceof CatLoadingDialog ? (CatLoadingDialog) restored
                : showDialog(this, getIntent().getBooleanExtra("cancelable", true));
        // Cancelling the dialog runs the same teardown as a finish_loading broadcast.
        loadingDialog.setCancelCallback(() -> {
            onLoadingCancelled();
        });

        enterAnimation();
    }

    private void onLoadingCancelled() {
        dismissAndFinish();
    }

    /**
     * Unregisters first so no further broadcasts reach an activity that is finishing.
     */
    private void dismissAndFinish() {
        unregisterReceiver(this);
        dismissDialog(loadingDialog);
        finish();
    }

    /**
     * Sent through LocalBroadcastManager, so it reaches only receivers in this process. It has no
     * effect when no LoadingActivity is registered.
     */
    public static void sendChangeText(Context context, String txt) {
        Intent intent = new Intent("change_txt");
        intent.putExtra("data", txt);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendFinish(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("finish_loading"));
    }

    private static CatLoadingDialog showDialog(AppCompatActivity activity, boolean canceledOnTouchOutside) {
        CatLoadingDialog newDialog = new CatLoadingDialog();
        try {
            // Sets whether the dialog can be cancelled at all, using the value of the cancelable
            // extra.
            newDialog.setCancelable(canceledOnTouchOutside);
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            // Committing after state is saved throws IllegalStateException, which is swallowed
            // here. The unattached dialog is still returned, so callers always get a non-null
            // object.
            ft.add(newDialog, "");
            ft.commit();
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
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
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
                // Text updates are dropped while no dialog is held.
                if (loadingDialog == null) {
                    return;
                }
                String txt = intent.getStringExtra("data");
                loadingDialog.setMessage(txt);
            }
        }
    }

    /**
     * Called from both dismissAndFinish and onDestroy, so it can run twice. Any exception is
     * swallowed.
     */
    private void unregisterReceiver(Context context) {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (Exception ignore) {
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // overridePendingTransition has to follow finish to apply to the closing transition.
        super.finish();
        exitAnimation();
    }

    @Override
    public void onBackPressed() {
        // Requests the fade-out after the default back handling.
        super.onBackPressed();
        exitAnimation();
    }

    private void enterAnimation() {
        // Fades this activity in while the outgoing one does not animate.
        overridePendingTransition(com.privetra.common.R.anim.alpha_show, com.privetra.common.R.anim.no_animation);
    }

    private void exitAnimation() {
        overridePendingTransition(com.privetra.common.R.anim.no_animation, com.privetra.common.R.anim.alpha_hide);
    }
}
