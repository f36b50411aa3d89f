/*
 * Tracks the soft keyboard's height for one host container and reports changes after the layout
 * settles. attach registers a global layout listener on the host's container. On each layout pass,
 * the listener measures how far the visible window frame falls short of the root view's height.
 * sendHeightDelayed posts that height 300 ms later, replacing any pending post, and handleMessage
 * then calls the host with a showing flag. detach removes the listener, and the attached flag set
 * by attach and detach also gates the listener.
 */
package com.privetra.common.image;

import android.content.Context;
import android.graphics.Rect;
import android.os.Message;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.privetra.common.graphics.TimingHandler;
import com.privetra.common.graphics.WeakCallbackHandler;
import com.privetra.common.util.ContextHolder;
import com.privetra.common.util.DisplayUtil;

public class KeyboardHeightWatcher {

    public interface KeyboardHost {

        /**
         * 监听到键盘信息变化后，会回调该方法
         * 例如：某些组件收到键盘变化后，会一并缩放或移动。
         *
         * @param showing 是否显示键盘
         * @param height  键盘的高度
         */
        void onKeyboardChanged(boolean showing, int height);

        /**
         * 返回要监听的容器，一般为包裹并需要监听键盘信息变化的容器
         */
        ViewGroup getContainer();
    }

    private final TimingHandler handler;
    private final KeyboardHost host;

    public KeyboardHeightWatcher(final KeyboardHost host) {
        this.host = host;
        final Context appContext = ContextHolder.getContext();
        // The handler is built on the application context from ContextHolder, and its callback
        // routes every message to handleMessage with the host captured here.
        this.handler = new WeakCallbackHandler(appContext, (context, message) -> handleMessage(host, context, message));
    }

    private void handleMessage(final KeyboardHost host, Context context, Message message) {
        if (message.what == messageWhat) {
            int keypadHeight = message.arg1;
            // Only heights above 200 dp, converted to pixels, count as showing; the raw height is
            // passed either way, so the host also sees small nonzero values.
            boolean showing = keypadHeight > DisplayUtil.dpToPx(200);
            host.onKeyboardChanged(showing, keypadHeight);
        }
    }

    private final int messageWhat = 1;

    private void sendHeightDelayed(int keypadHeight) {
        // Removing the queued message first means a burst of layout passes within 300 ms delivers
        // only its last height.
        handler.removeMessages(messageWhat);
        Message message = Message.obtain();
        message.what = messageWhat;
        message.arg1 = keypadHeight;
        handler.sendMessageDelayed(message, 300);
    }

    private boolean attached = false;
    private ViewGroup container;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The listener does nothing unless attach has stored a container and marked the
            // watcher as attached.
            if (host == null) {
                return;
            }
            if (container == null) {
                return;
            }
            if (!attached) {
                return;
            }
            Rect rect = new Rect();
            ViewGroup container = KeyboardHeightWatcher.this.container;
            container.getWindowVisibleDisplayFrame(rect);
            int rootHeight = container.getRootView().getHeight(); // 应用窗口的高度
            int windowHeight = rect.bottom - rect.top; // 应用窗口的可见高度
            int keypadHeight = rootHeight - windowHeight; // 高度改变，就是键盘的高度改变
            sendHeightDelayed(keypadHeight); // 延迟执行，虚拟键盘得时间差
        }
    };

    public void attach() {
        if (host == null) {
            return;
        }
        if (attached) {
            return;
        }
        // The container is stored before its null check, so a null container leaves attached
        // false, and a later attach asks the host again.
        ViewGroup container = host.getContainer();
        this.container = container;
        if (container == null) {
            return;
        }
        if (attached) {
            return;
        }
        attached = true;
        container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void detach() {
        if (!attached) {
            return;
        }
        // Removes the listener from the container saved by attach, not from a fresh
        // host.getContainer() result.
        container.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        attached = false;
    }

}
