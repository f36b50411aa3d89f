/*
 * Singleton that relays user changes to registered listeners through a local broadcast.
 * notifyUserChanged registers the singleton when no delivery is pending, counts the delivery and
 * sends the broadcast. onReceive counts the delivery off, unregisters after the last one, and then
 * passes the current AccountManager user and the sender's tag to each non-null listener. The
 * listener list and the counter are the shared state, and only the counter is guarded by the
 * instance lock.
 */
package com.privetra.fui.bz.user.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privetra.account.AccountManager;
import com.privetra.account.entity.UserEntity;
import com.privetra.fui.FuiApplication;
import com.privetra.track.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用场景：
 * 任何需要实时获取登陆用户信息的页面，需要实现 {@link UserChangeListener}接口，并且调用
 * {@code UserChangeReceiver.getInstance().addListener(X)}
 * 页面销毁时，需要调用
 * {@code UserChangeReceiver.getInstance().removeListener(X)}
 */
public class UserChangeReceiver extends BroadcastReceiver {
    /**
     * The same action string builds both the filter and the sent intent, and onReceive ignores any
     * other action.
     */
    private static final String INTENT_NOTIFY_USER_IN_OUT = "action_user_in_out";
    private static final String EXTRA_SOURCE_TAG = "source_tag";

    public interface UserChangeListener {
        /**
         * 实现当登陆用户信息改变时需要进行的操作
         *
         * @param user      当前登陆用户信息
         * @param sourceTag 调用 notifyUserChanged方法时传入的标记
         */
        void onUserChanged(UserEntity user, long sourceTag);
    }

    /**
     * Not synchronized, and iterated with for-each in onReceive. A listener must therefore not add
     * or remove listeners from within onUserChanged, or the loop throws
     * ConcurrentModificationException.
     */
    private final List<UserChangeListener> listeners = new ArrayList<>();

    /**
     * Counts broadcasts sent but not yet received; zero means the receiver should not be
     * registered.
     */
    private int pendingDeliveries;

    private UserChangeReceiver() {
    }

    private static class SingletonHolder {
        private static final UserChangeReceiver INSTANCE = new UserChangeReceiver();
    }

    public static UserChangeReceiver getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void removeListener(UserChangeListener listener) {
        // addListener accepts duplicates, so a listener added twice is called twice per change,
        // and one remove takes out only one copy.
        listeners.remove(listener);
    }

    public void addListener(UserChangeListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * @param sourceTag 触发源标记
     */
    public void notifyUserChanged(long sourceTag) {
        // The singleton is registered only once while deliveries are pending, however often this
        // is called, so one notify yields one onReceive.
        synchronized (this) {
            if (pendingDeliveries == 0) {
                unregisterReceiver();
                registerReceiver();
            }
            pendingDeliveries++;
        }
        // Sent outside the lock; LocalBroadcastManager.sendBroadcast queues delivery for the main
        // thread, so onReceive runs later.
        LocalBroadcastManager.getInstance(FuiApplication.getInstance())
                .sendBroadcast(new Intent(INTENT_NOTIFY_USER_IN_OUT).putExtra(EXTRA_SOURCE_TAG, sourceTag));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The registration lasts until the last pending delivery; the next notifyUserChanged registers again.
        synchronized (this) {
            // For example, two notifies before any delivery leave the count at 2; the first
            // onReceive drops it to 1, and the second unregisters and resets it to 0.
            if (pendingDeliveries > 1) {
                pendingDeliveries--;
            } else {
                unregisterReceiver();
            }
        }
        // The count is settled before these checks, so a null or foreign intent still uses up a
        // pending delivery.
        if (intent == null) {
            return;
        }
        if (!INTENT_NOTIFY_USER_IN_OUT.equals(intent.getAction())) {
            return;
        }
        long sourceTag = intent.getLongExtra(EXTRA_SOURCE_TAG, -1);
        for (UserChangeListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onUserChanged(AccountManager.getInstance().getUser(), sourceTag);
        }
    }

    public void unregisterReceiver() {
        synchronized (this) {
            // When called from outside, this also zeroes the count, and deliveries already queued
            // may not reach onReceive.
            pendingDeliveries = 0;
        }
        try {
            LocalBroadcastManager.getInstance(FuiApplication.getInstance()).unregisterReceiver(SingletonHolder.INSTANCE);
        } catch (Exception e) {
            Logger.error("DemoFui", e, "");
        }
    }

    private void registerReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(INTENT_NOTIFY_USER_IN_OUT);
            LocalBroadcastManager.getInstance(FuiApplication.getInstance()).registerReceiver(SingletonHolder.INSTANCE, filter);
        } catch (Exception e) {
            Logger.error("DemoFui", e, "");
        }
    }

}
