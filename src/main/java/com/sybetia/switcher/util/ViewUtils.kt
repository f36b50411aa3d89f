/*
 * Helpers: an API 21+ check, dp-to-pixel conversion truncated toward zero, and linear
 * interpolation, e.g. lerp(10, 20, 0.25) = 12.5.
 */
package com.sybetia.switcher.util

import android.content.Context
import android.os.Build
import android.util.TypedValue

fun isLollipop() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

fun Context.toPx(value: Float) =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()

fun lerp(start: Float, stop: Float, fraction: Float) = start + fraction * (stop - start)
