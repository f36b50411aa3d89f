/*
 * Shows a loading dialog while a callback runs and removes it afterwards, following the host
 * activity's lifecycle. The constructor shows the dialog, blocks its back key once the dialog
 * exists and registers itself as a lifecycle listener. run executes the callback on whatever
 * thread runs this task, then posts the dismissal to the handler. A stop hides the dialog when the
 * fragment manager allows it, and a start re-shows one that is not attached. A destroy dismisses
 * at once and drops any pending dismissal.
 */
package com.privetra.fui.crop;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;

import com.privetra.activity.LifecycleActivity;
import com.privetra.activity.callback.ActivityCallback;
import com.privetra.activity.callback.EmptyActivityCallback;
import com.privetra.common.graphics.TimingHandler;
import com.privetra.common.util.ActivityUtils;
import com.privetra.w.catloading.CatLoadingDialog;

class LoadingTask extends EmptyActivityCallback implements Runnable {

    private final LifecycleActivity activity;
    private final Runnable callback;
    private final TimingHandler handler;
    private CatLoadingDialog loadingDialog;
    /**
     * Upper bound on back-key retries; also the base of the retry delay exponent.
     */
    private final int retryCount = 10;

    public LoadingTask(LifecycleActivity activity, Runnable callback, TimingHandler handler) {
        CatLoadingDialog loadingDialog = new CatLoadingDialog();
        loadingDialog.setMessage("");
        try {
            loadingDialog.show(activity.getHostFragmentManager(), "");
        } catch (IllegalStateException ignored) {
        }
        blockBackKeyWhenReady(loadingDialog, handler, retryCount);
        activity.addLifecycleListener((ActivityCallback) this);
        this.activity = activity;
        this.loadingDialog = loadingDialog;
        this.callback = callback;
        this.handler = handler;
    }

    // Waits for the dialog to exist, retrying with a growing delay, then blocks the back key on it.
    private void blockBackKeyWhenReady(final CatLoadingDialog loadingDialog, final TimingHandler handler, final int retryCount) {
        if (loadingDialog == null) {
            return;
        }
        Dialog dialog = loadingDialog.getDialog();
        if (dialog != null) {
            dialog.setOnKeyListener(LoadingTask::isBackKey);
        } else {
            if (handler != null && retryCount > 0) {
                // Shift binds more loosely than minus, so the delay is 1 << (10 - retryCount) ms.
                // That gives 1 ms on the first try, then 2, 4 and so on up to 512 ms: ten posts in
                // all, about 1 s, before giving up.
                handler.postDelayed(() -> retryBlockBackKey(loadingDialog, handler, retryCount), 1 << this.retryCount - retryCount);
            }
        }
    }

    private void retryBlockBackKey(CatLoadingDialog loadingDialog, TimingHandler handler, int retryCount) {
        blockBackKeyWhenReady(loadingDialog, handler, retryCount - 1);
    }

    private static boolean isBackKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Returning true consumes every back key event, so back cannot cancel the dialog.
        return keyCode == KeyEvent.KEYCODE_BACK ;
    }

    private final Runnable dismissAction = new Runnable() {
        @Override
        public void run() {
            activity.removeLifecycleListener((ActivityCallback) LoadingTask.this);
            // Only a dialog that is attached and showing is dismissed; the listener is removed
            // either way.
            if (loadingDialog != null && loadingDialog.isAdded() && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    };

    @Override
    public void run() {
        try {
            Thread.sleep(0);
            callback.run();
        } catch (InterruptedException ignored) {
        } finally {
            // The dismissal is posted even when the callback throws, and it runs on the handler's
            // thread.
            handler.post(dismissAction);
        }
    }

    @Override
    public void onDestroyed(LifecycleActivity activity) {
        dismissAction.run();
        // Drops a dismissal posted by run that has not executed yet, since dismissal has just run.
        handler.removeCallbacks(dismissAction);
    }

    @Override
    public void onStopped(LifecycleActivity activity) {
        if (loadingDialog != null && ActivityUtils.isActive(activity)) {
            // Once the host fragment manager has saved its state, the dialog is left in place
            // rather than dismissed.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && activity.getHostFragmentManager().isStateSaved()) {
                return;
            }
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onStarted(LifecycleActivity activity) {
        // Re-shows a dialog that was never attached, e.g. when the constructor's show threw
        // IllegalStateException; one dismissed in onStopped is null and stays gone.
        if (loadingDialog != null && !loadingDialog.isAdded()) {
            loadingDialog.show(activity.getHostFragmentManager(), "");
        }
    }
}
