/*
 * Relays one app-local broadcast, the reselect-batch-image action, to a ReselectListener.
 * sendReselectBroadcast posts the action through the application-wide LocalBroadcastManager, and
 * every ReselectReceiver registered at that moment receives it. A receiver acts once per
 * register() call, because onReceive unregisters itself before calling the listener. register()
 * and unregister() swallow any exception, so a failed or repeated call leaves no visible trace.
 */
package com.privetra.fui.splash.welcome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privetra.fui.FuiApplication;

public class ReselectReceiver extends BroadcastReceiver {

    private final ReselectListener listener;

    /**
     * The listener may be null; onReceive then only unregisters.
     */
    public ReselectReceiver(ReselectListener reselectListener) {
        this.listener = reselectListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // Any other action returns early without unregistering, so the receiver stays registered.
        if (!"action_reselect_batch_image".equals(intent.getAction())) {
            return;
        }

        // Unregistered before onReselect() runs, so each register() yields at most one load.
        // Register again to receive further broadcasts.
        unregister();
        final ReselectListener reselectListener = listener;
        if (reselectListener != null) {
            reselectListener.onReselect();
        }
    }

    public void unregister() {
        try {
            LocalBroadcastManager.getInstance(FuiApplication.getInstance())
                    .unregisterReceiver(this);
        } catch (Exception exp) {
            // ignore it
        }
    }

    public void register() {
        try {
            final IntentFilter filter = new IntentFilter();
            filter.addAction("action_reselect_batch_image");
            LocalBroadcastManager.getInstance(FuiApplication.getInstance())
                    .registerReceiver(this, filter);
        } catch (Exception exp) {
            // ignore it
        }
    }

    public static void sendReselectBroadcast() {
        LocalBroadcastManager.getInstance(FuiApplication.getInstance())
                .sendBroadcast(new Intent("action_reselect_batch_image"));
    }

    public interface ReselectListener {
        void onReselect();
    }

}
