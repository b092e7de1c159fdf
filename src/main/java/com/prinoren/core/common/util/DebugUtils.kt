/*
 * Single shared holder for the log switch and the debug-mode switch. Both start off and are
 * changed through the enable methods.
 */
package com.prinoren.core.common.util

/**
 * 日志开关（log.tag.mglog）和调试模式开关（log.tag.mgdebug）
 */
class DebugUtils private constructor() {

    private var enableLog = false

    /**
     * 调试模式：测试订单也上报，远程配置每次重新拉取
     */
    var isDebugMode = false
        private set

    fun enableLog(enable: Boolean) {
        enableLog = enable
    }

    fun enableDebug(enable: Boolean) {
        isDebugMode = enable
    }

    fun isEnableLog() = enableLog

    companion object {
        private val INSTANCE = DebugUtils()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
