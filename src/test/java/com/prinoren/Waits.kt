package com.prinoren

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** 一边运行主线程上排队的任务一边等条件成立，超时则失败 */
fun waitFor(what: String, timeoutMs: Long = 5000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
