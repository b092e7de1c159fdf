/*
 * Reads an Android system property by calling SystemProperties.get through reflection.
 */
package com.prinoren.core.common.util

import android.content.Context

/**
 * 读取系统属性，如 adb shell setprop log.tag.mglog true
 */
object PropertiesUtil {

    fun getString(context: Context, key: String, defValue: String): String? {
        return try {
            val clazz = Class.forName("android.os.SystemProperties")
            clazz.getMethod("get", String::class.java, String::class.java).invoke(null, key, defValue) as String?
        } catch (e: Exception) {
            e.printStackTrace()
            // Any reflection failure falls back to defValue.
            defValue
        }
    }
}
