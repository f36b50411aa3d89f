/*
 * Shows toasts as PopupWindows over the current activity, so several can be on screen together
 * instead of replacing each other. Callers call setView, then position and duration, then enqueue.
 * enqueue adds the instance to a shared queue and starts the dispatcher if it is idle. The
 * dispatcher takes one toast at a time, posts its show and a delayed hide, and runs again every
 * 200 ms until the queue is empty. The popup is stored in the view's tag, so hide knows whether to
 * dismiss it or to remove the view from the WindowManager.
 */
package com.privetra.common.toast2

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.Toast
import com.privetra.common.R
import com.privetra.common.util.ContextHolder
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger

/**
 * 自定义 Toast，可以多个一起显示不会被覆盖
 */
class CustomToast(context: Context) {

    private var view: View? = null
    private var duration: Long = 0

    private var popupWindow: PopupWindow? = null

    private val mWindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * show reads only gravity, x and y from these params.
     */
    private val layoutParams = WindowManager.LayoutParams().apply {
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.width = ViewGroup.LayoutParams.WRAP_CONTENT
        this.format = PixelFormat.TRANSLUCENT
        this.windowAnimations = android.R.style.Animation_Toast
        this.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_TOAST
        }
        this.title = "Toast"
        this.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        this.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
    }

    private val showRunnable = Runnable { show() }
    private val hideRunnable = Runnable { hide() }

    /**
     * setView must be called first, because the layout direction comes from the view's context.
     * Relative gravity is resolved to absolute gravity; for example, START under right-to-left
     * becomes RIGHT. A FILL gravity also gets a weight of 1 on that axis.
     */
    fun setPosition(gravity: Int, x: Int, y: Int) = apply {
        var fixedGravity = gravity
        val absoluteGravity =
            Gravity.getAbsoluteGravity(fixedGravity, view!!.context.resources.configuration.layoutDirection)
        layoutParams.gravity = absoluteGravity
        if (absoluteGravity and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.FILL_HORIZONTAL) {
            layoutParams.horizontalWeight = 1.0f
        }
        if (absoluteGravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.FILL_VERTICAL) {
            layoutParams.verticalWeight = 1.0f
        }
        layoutParams.y = y
        layoutParams.x = x
    }

    /**
     * Values are milliseconds except for the Toast constants: 0 (LENGTH_SHORT) or less becomes
     * 2500, 1 (LENGTH_LONG) becomes 3500, and 5000 stays 5000.
     */
    fun setDuration(duration: Long) = apply {
        var fixedDuration = duration

        if (duration <= 0) {
            fixedDuration = 2500L
        } else if (duration == Toast.LENGTH_LONG.toLong()) {
            fixedDuration = 3500L
        }
        this.duration = fixedDuration
    }

    fun setView(view: View) = apply {
        this.view = view
    }

    fun enqueue() {
        pendingToasts.offer(this)
        // runningCount acts as a 0/1 flag for the dispatcher. Only an enqueue into an idle queue
        // starts it; later toasts are picked up by the running dispatch loop.
        if (runningCount.get() == 0) {
            runningCount.incrementAndGet()
            mainHandler.post(starterRunnable)
        }
    }

    private fun show() {
        if (view == null) {
            return
        }
        try {
            // Nothing is shown when there is no activity. While the activity is finishing the
            // popup is not shown, but it is still stored in the tag, so hide dismisses it.
            val activity: Activity? = ContextHolder.getActivity()
            if (activity != null) {
                popupWindow = PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT).apply {
                    animationStyle = R.style.DialogTheme
                }
                if (!activity.isFinishing) {
                    popupWindow?.showAtLocation(activity.findViewById<View>(android.R.id.content), layoutParams.gravity, layoutParams.x, layoutParams.y)
                }
                view?.tag = popupWindow
            }
        } catch (ignored: Exception) {}
    }

    private fun hide() {
        try {
            if(view != null) {
                // A PopupWindow tag means show created a popup; otherwise, a view that has a
                // parent is removed from the WindowManager. Clearing view turns any later hide or
                // show into a no-op.
                if(view!!.tag != null && view!!.tag is PopupWindow) {
                    popupWindow?.dismiss()
                    popupWindow = null
                } else if(view!!.parent != null) {
                    mWindowManager.removeView(view)
                }
                view = null
            }
        } catch (ignored: Exception) {}
    }

    private object QueueStarter : Runnable {
        override fun run() = CustomToast.dispatch()
    }

    companion object {

        private val pendingToasts = LinkedBlockingQueue<CustomToast>()

        private val runningCount = AtomicInteger(0)

        /**
         * Handler() binds to the looper of the thread that first touches the companion object, so
         * every show, hide and dispatch step runs there.
         */
        private val mainHandler = Handler()
        private val starterRunnable: Runnable = QueueStarter

        /**
         * An empty poll lowers the count back to 0, so the next enqueue restarts the loop.
         * Otherwise the toast shows now, hides after its duration, and the next one is tried 200
         * ms later. With 2500 ms toasts, the ones started at 0, 200, … 2400 ms are all on screen
         * at 2400 ms, which makes 13.
         */
        private fun dispatch() {
            val t = pendingToasts.poll()
            if (t == null) {
                runningCount.decrementAndGet()
            } else {
                mainHandler.post(t.showRunnable)
                mainHandler.postDelayed(t.hideRunnable, t.duration)
                mainHandler.postDelayed(starterRunnable, 200)
            }
        }
    }
}
