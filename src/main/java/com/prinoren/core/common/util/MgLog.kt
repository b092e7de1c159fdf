/*
 * Logs under the MgLog tag, or under a given tag for p. enabled is read on every call, so
 * switching logging on or off takes effect at once.
 */
package com.prinoren.core.common.util

import android.util.Log

/**
 * SDK 日志，只在 DebugUtils 打开日志时输出
 */
object MgLog {
    private const val TAG = "MgLog"

    private val enabled get() = DebugUtils.getInstance().isEnableLog()

    fun d(msg: String) {
        if (enabled) Log.d(TAG, msg)
    }

    fun e(msg: String) {
        if (enabled) Log.e(TAG, msg)
    }

    fun v(msg: String) {
        if (enabled) Log.v(TAG, msg)
    }

    fun p(tag: String, msg: String) {
        if (enabled) Log.d(tag, msg)
    }
}
