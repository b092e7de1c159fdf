/*
 * Reads and writes the private prinoren_sdk preferences file through the app context from
 * ContextUtil. Writes use apply, so they are visible in memory at once and saved to disk in the
 * background.
 */
package com.prinoren.core.common.util

import android.content.Context
import android.content.SharedPreferences

/**
 * SDK 的 SharedPreferences 文件的读写
 */
object SharedPreferencesUtils {

    private const val SP_NAME = "prinoren_sdk"

    private val sp: SharedPreferences
        get() = ContextUtil.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /**
     * A missing key reads as an empty string.
     */
    fun getString(key: String): String = sp.getString(key, "") ?: ""

    /**
     * A null value removes the key, as putString with null does.
     */
    fun setString(key: String, value: String?) = sp.edit().putString(key, value).apply()

    fun getInt(key: String): Int = sp.getInt(key, 0)

    /**
     * Tells a stored 0 apart from no value: defValue is returned only when the key is absent.
     */
    fun getInteger(key: String, defValue: Int?): Int? = if (sp.contains(key)) sp.getInt(key, 0) else defValue

    fun setInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    fun getBoolean(key: String): Boolean = sp.getBoolean(key, false)

    fun getBoolean(key: String, defValue: Boolean?): Boolean? =
        if (sp.contains(key)) sp.getBoolean(key, false) else defValue

    /**
     * null 表示删除
     */
    fun setBoolean(key: String, value: Boolean?) {
        if (value == null) remove(key) else sp.edit().putBoolean(key, value).apply()
    }

    fun getLong(key: String): Long = sp.getLong(key, 0L)

    fun setLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()

    /**
     * 一次写入多个值；值为 null 的键被删除
     */
    fun setMap(map: Map<String, Any?>) {
        val editor = sp.edit()
        for ((key, value) in map) {
            // Ints, longs and booleans keep their type. Anything else is stored as its toString,
            // so 1.5 becomes "1.5" and must be read back with getString.
            when (value) {
                null -> editor.remove(key)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Boolean -> editor.putBoolean(key, value)
                else -> editor.putString(key, value.toString())
            }
        }
        // All changes in the map are applied together in one apply.
        editor.apply()
    }

    fun remove(key: String) = sp.edit().remove(key).apply()
}
