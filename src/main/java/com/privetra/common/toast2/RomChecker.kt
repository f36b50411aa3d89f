/*
 * Guesses the device's ROM family from system properties. MIUI is detected by running getprop in a
 * shell process; vivo and OPPO are detected by reading android.os.SystemProperties through
 * reflection. Each check reports false when its property is missing or cannot be read.
 */
package com.privetra.common.toast2

import android.text.TextUtils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale

object RomChecker {
    // 检测MIUI 适配
    fun isMiui(): Boolean {
        return !TextUtils.isEmpty(getProp(KEY_VERSION_MIUI))
    }

    // 检测vivo 适配
    fun isVivo(): Boolean {
        // The comparison is done in lower case, so VIVO or Vivo also match.
        val manufacturer = getSystemProperty("ro.product.manufacturer", "")
        return "vivo" == manufacturer.lowercase(Locale.getDefault())
    }

    // 检测oppo 适配
    fun isOppo(): Boolean {
        val rom = getSystemProperty("ro.build.version.opporom", "")
        return !TextUtils.isEmpty(rom)
    }


    private const val KEY_VERSION_MIUI = "ro.miui.ui.version.name"
    /**
     * Returns the first output line of getprop, or null when it prints nothing or an IOException
     * occurs. The finally block closes the reader again and destroys the process in both cases.
     */
    private fun getProp(property: String): String? {
        var input: BufferedReader? = null
        var p: Process? = null
        try {
            p = Runtime.getRuntime().exec("getprop $property")
            input = BufferedReader(InputStreamReader(p.inputStream), 1024)
            val line = input.readLine()
            input.close()
            return line
        } catch (ignored: IOException) {
        } finally {
            if (input != null) {
                try {
                    input.close()
                } catch (e: IOException) {
                }
            }
            p?.destroy()
        }
        return null
    }

    /**
     * 通过 SystemProperties 读取系统属性，失败时返回默认值
     */
    private fun getSystemProperty(key: String, defaultName: String): String {
        return try {
            val clz = Class.forName("android.os.SystemProperties")
            val get = clz.getMethod("get", String::class.java, String::class.java)
            get.invoke(clz, key, defaultName) as String
        } catch (e: Exception) {
            defaultName
        }
    }
}
