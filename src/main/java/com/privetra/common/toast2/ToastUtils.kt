/*
 * Shows a text toast, optionally with an icon, always on the main looper. On MIUI, vivo or OPPO
 * ROMs, or when the app's notifications are enabled, it uses a system Toast with a custom view. It
 * also wraps that toast's internal handler so exceptions during message dispatch are swallowed. In
 * every other case it hands a CustomToast to that class's queue. Only the system toast is
 * remembered for cancel.
 */
package com.privetra.common.toast2

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import com.privetra.common.R
import com.privetra.common.util.ContextHolder
import com.privetra.common.util.DisplayUtil
import java.lang.reflect.Field

object ToastUtils {

    /**
     * These fields are cached after the first successful lookup. initialized is set only once both
     * fields are found, so a failed lookup is retried on the next toast.
     */
    private var tnField: Field? = null
    private var handlerField: Field? = null
    val toastWidth = DisplayUtil.dpToPx(160)
    private var initialized = false
    private val mainHandler = Handler(Looper.getMainLooper())
    private var lastToast: Toast? = null


    /**
     * Passes resId 0, so the icon is hidden. duration is handed unchanged to Toast.makeText or to
     * CustomToast.setDuration.
     */
    fun show(text: CharSequence, duration: Int, x: Int, y: Int) {
        showInternal(text, 0, duration, x, y)
    }

    /** Takes the last system toast off the screen. */
    fun cancel() {
        // Posted so it runs after any show still waiting on the main handler. Toasts already sent
        // to the CustomToast queue are not affected.
        mainHandler.post {
            lastToast?.cancel()
            lastToast = null
        }
    }

    private fun showInternal(text: CharSequence, resId: Int, duration: Int, x: Int, y: Int) {
        // Empty text is dropped before anything is posted.
        if (TextUtils.isEmpty(text)) return
        mainHandler.post {
            val context = ContextHolder.getContext()
            val useFallback = RomChecker.isMiui() ||
                    RomChecker.isVivo() ||
                    RomChecker.isOppo() ||
                    NotificationManagerCompat.from(context).areNotificationsEnabled()

            if (useFallback) {
                val view = inflateView(context, resId, text)
                val toast = Toast.makeText(context, "", duration)
                toast.view = view
                toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, x, y)
                injectHandler(toast)
                toast.show()
                lastToast = toast
            } else {
                val toast = buildCustomToast(context, resId, text)
                toast.setDuration(duration.toLong())
                toast.setPosition(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, x, y)
                toast.enqueue()
            }
        }
    }

    private fun buildCustomToast(context: Context, resId: Int, text: CharSequence): CustomToast {
        val view = inflateView(context, resId, text)

        return CustomToast(context).apply {
            setView(view)
        }
    }

    private fun inflateView(context: Context, resId: Int, text: CharSequence): View {
        val view = LayoutInflater.from(context).inflate(R.layout.vw_toast, null)
        view.findViewById<TextView>(R.id.toast_text)?.apply {
            this.text = text
            val iconView = view.findViewById<ImageView>(R.id.toast_icon)
            // The icon is set only when resId is positive. Both icon branches run only if the
            // layout contains toast_text.
            if (resId > 0) {
                iconView?.setImageResource(resId)
                iconView?.visibility = View.VISIBLE
            } else {
                iconView?.visibility = View.GONE
            }
        }
        return view
    }

    /**
     * 为 [Toast] 的内部 Handler 注入安全包装
     *
     * 仅在 Android 7.0+ 上生效，包装后的 Handler 在分发消息时会拦截抛出的异常。
     */
    private fun injectHandler(toast: Toast) {
        if (!isNougatOrLater()) return
        try {
            if (!initialized) {
                tnField = Toast::class.java.getDeclaredField("mTN").apply {
                    isAccessible = true
                }
                handlerField = tnField!!.type.getDeclaredField("mHandler").apply {
                    isAccessible = true
                }
                initialized = true
            }
            // Swaps mHandler inside the toast's mTN object for a SafeHandler that wraps the
            // original handler.
            val tn = tnField!!.get(toast)
            val originalHandler = handlerField!!.get(tn) as Handler
            handlerField!!.set(tn, SafeHandler(originalHandler))
        } catch (e: Exception) {
            // 反射注入失败时静默忽略；Toast 仍能正常功能，只是内部异常无法被拦截
        }
    }

    /**
     * 判断手机是否为 Android 7.0 以上版本
     */
    private fun isNougatOrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    }

    /**
     * dispatchMessage runs the normal dispatch inside a try, so exceptions are dropped. Messages
     * without a callback reach handleMessage, which forwards them to the original handler. The
     * no-arg Handler constructor binds to the current thread's looper, which is the main one when
     * called from showInternal.
     */
    private class SafeHandler constructor(private val impl: Handler?) : Handler() {

        override fun dispatchMessage(msg: Message) {
            try {
                super.dispatchMessage(msg)
            } catch (e: Exception) {
                // 捕获并忽略分发消息时抛出的异常
            }
        }

        override fun handleMessage(msg: Message) {
            impl?.handleMessage(msg)
        }
    }
}
