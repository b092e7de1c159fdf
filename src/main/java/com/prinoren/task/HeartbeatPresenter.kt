/*
 * Sends a periodic online heartbeat while the app is in the foreground. startHeartbeat takes the
 * interval in seconds from the init config and hands a fresh Timer to CountDown. On each tick, if
 * a login result exists, its user id and auth token are posted in a coroutine. The timer is shared
 * state, and each start cancels the previous one first.
 */
package com.prinoren.task

import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.CountDown
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.core.common.util.http.OkHttpUtil
import com.prinoren.task.bean.request.HeartbeatData
import com.prinoren.task.bean.response.BaseResult
import com.prinoren.task.bean.response.OpResult
import com.prinoren.task.constant.TaskConfig

import java.util.Timer

/**
 * 心跳服务
 */
object HeartbeatPresenter {
    fun startHeartbeat() {
        CommonDataDepot.configLiveData.value?.also {
            // If there is no config yet, or the interval is zero or below, no heartbeat starts.
            // For example, an interval of 30 gives a 30000 ms period after the default 1000 ms
            // delay.
            if (it.heartbeatInterval > 0) {
                postHeartbeatData(period = 1000L * it.heartbeatInterval)
            }
        }
    }

    fun cancelHeartbeat() {
        CountDown.cancel(timer)
        timer = null
    }

    private var timer: Timer? = null

    private fun postHeartbeatData(delay: Long = 1000L, period: Long = 30000L) {
        cancelHeartbeat()
        timer = Timer()
        CountDown.startCount(timer ?: return, delay, period) {
            if (ContextUtil.isAppOnForeground()) {
                CommonDataDepot.loginResultLiveData.value?.also {
                    RunnableHandler.runWithCoroutine({}, {
                        postHeartbeatData(
                            HeartbeatData(
                                it.platformUId,
                                authToken = it.authToken
                            )
                        )
                    }, {})
                }
            } else {
                MgLog.d("App在后台，不发送心跳")
            }
        }
    }

    /**
     * A null response becomes a failure result with the no-response status code.
     */
    private suspend fun postHeartbeatData(heartbeatData: HeartbeatData): OpResult {
        return OkHttpUtil.getInstance().postJsonData(
            TaskConfig.buildAdvancedApiUrl("/sdk/User/onlinePop"),
            heartbeatData,
            OpResult::class.java
        ) ?: OpResult(
            BaseResult(
                CommonStatusCode.FAIL_NORESPONE.code,
                CommonStatusCode.FAIL_NORESPONE.des
            )
        )
    }
}
