/*
 * Runs as a single shared receiver that passes a "config_loaded" local broadcast on to a list of
 * ConfigLoadListener callbacks. notifyConfigLoaded re-registers the receiver and sends the
 * broadcast with the audit flag as an extra. onReceive unregisters first, so each registration
 * handles at most one broadcast. It then calls every listener with the flag. The listener list is
 * shared state with no locking, so callers are expected to use it from one thread.
 */
package com.privetra.fui.splash.welcome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privetra.common.util.AppUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.track.Logger;

import java.util.ArrayList;
import java.util.List;

public class ConfigLoadReceiver extends BroadcastReceiver {

  /**
   * Listeners run in the order they were added. Duplicates are kept, and removeListener drops only
   * the first match.
   */
  private final List<ConfigLoadListener> listeners = new ArrayList<>();

  /**
   * The instance is built the first time HOLDER is touched, which happens on the first call here.
   */
  public static ConfigLoadReceiver getInstance() {
    return HOLDER.instance;
  }

  public void removeListener(ConfigLoadListener listener) {
    listeners.remove(listener);
  }

  public void addListener(ConfigLoadListener listener) {
    if (listener == null) return;
    listeners.add(listener);
  }

  /**
   * 通知配置加载回来了.
   *
   * @param auditFinished 是否审核结束了
   */
  public void notifyConfigLoaded(boolean auditFinished) {
    // Unregistering first keeps the receiver from being registered twice, so a repeated notify
    // still delivers once. Failures in either step are only logged.
    unregister();
    register();
    LocalBroadcastManager.getInstance(FuiApplication.getInstance()).sendBroadcast(new Intent("config_loaded")
        .putExtra("huawei_audit_finish", auditFinished));
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Unregistering before any check makes each registration one-shot, even for a null or foreign
    // intent; the next notifyConfigLoaded registers it again.
    unregister();
    if (intent == null) return;
    if (!"config_loaded".equals(intent.getAction())) return;
    if (AppUtils.isEmpty(listeners)) return;
    // A broadcast without the extra reads as false.
    boolean HuaweiAuditFinished =
        intent.getBooleanExtra("huawei_audit_finish", false);
    // A copy, since a listener may remove itself while the listeners are told.
    for (ConfigLoadListener listener : new ArrayList<>(listeners)) {
      listener.onConfigLoaded(HuaweiAuditFinished);
    }
  }

  public void unregister() {
    try {
      LocalBroadcastManager.getInstance(FuiApplication.getInstance()).unregisterReceiver(HOLDER.instance);
    } catch (Exception ex) {
      Logger.logError("JoeyFui", ex, "");
    }
  }

  private void register() {
    try {
      IntentFilter filter = new IntentFilter();
      filter.addAction("config_loaded");
      LocalBroadcastManager.getInstance(FuiApplication.getInstance()).registerReceiver(HOLDER.instance, filter);
    } catch (Exception ex) {
      Logger.logError("JoeyFui", ex, "");
    }
  }

  /**
   * The holder class defers creating the instance until getInstance first reads it.
   */
  private static class HOLDER {
    private static final ConfigLoadReceiver instance = new ConfigLoadReceiver();
  }

  private ConfigLoadReceiver() {
  }


  public interface ConfigLoadListener {
    void onConfigLoaded(boolean HuaweiAuditFinished);
  }
}
