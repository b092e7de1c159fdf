/*
 * Polling helpers for Robolectric tests whose work finishes on background threads and posts to the
 * main looper. waitFor checks its condition, fails with a named message once the timeout has
 * passed, and otherwise runs queued main-thread tasks and sleeps 10 ms before checking again; the
 * other two wrap it with conditions on stored ids and loaded store data.
 */
package com.prinoren

import android.os.Looper
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.googlepay.GoogleStorePresenter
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

/** 等应用启动时的异步工作做完：设备 id 已生成，Adjust 的 adid 已存下 */
fun waitForAppStart() = waitFor("the app's device id and Adjust id") {
    SharedPreferencesUtils.getString("adDeviceId").isNotEmpty() && SharedPreferencesUtils.getString("MgAdjustId").isNotEmpty()
}

/** 等初始化时起的后台查询存下商店的商品详情；玩家也是在那之后才付款 */
fun waitForStoreDetails() = waitFor("the store's product details") {
    // Reads the Kotlin lazy delegate field by reflection so the check does not force the lazy to
    // load; it holds only once the map is loaded and non-empty.
    val details = GoogleStorePresenter::class.java.getDeclaredField("inAppSkuDetails\$delegate").apply { isAccessible = true }
    (details.get(GoogleStorePresenter) as Lazy<*>).let { it.isInitialized() && (it.value as Map<*, *>).isNotEmpty() }
}
