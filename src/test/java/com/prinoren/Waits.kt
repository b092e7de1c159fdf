package com.prinoren

import android.os.Looper
import com.prinoren.core.common.inf.IGameLifecycle
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.ReflectUtil
import com.prinoren.core.common.util.ResourceUtil
import org.robolectric.RuntimeEnvironment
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

/** 应用启动时做的：创建 sdk_game_lifecycle 里的各项并回调 onApplicationCreate */
fun startGameLifecycles() {
    val app = RuntimeEnvironment.getApplication()
    ContextUtil.setApplicationContext(app)
    ResourceUtil.findStringArrayByName("sdk_game_lifecycle")!!.forEach {
        ReflectUtil.getClassInstance<IGameLifecycle>(it).onApplicationCreate(app)
    }
    shadowOf(Looper.getMainLooper()).idle()
}
