/*
 * Timer helpers that post a once-per-second countdown into LiveData or run a task periodically.
 */
package com.prinoren.core.common.util

import androidx.lifecycle.MutableLiveData
import java.util.Timer
import kotlin.concurrent.schedule

object CountDown {

    /**
     * 每秒依次发出 max, max-1 … 0
     */
    fun startCount(max: Int, cd: MutableLiveData<Int>, timer: Timer = Timer()) {
        var count = max
        timer.schedule(0L, 1000L) {
            cd.postValue(count)
            // The value is posted before it is decremented, so max 3 emits 3, 2, 1, 0. Then only
            // this task is cancelled, not the Timer.
            if (count-- <= 0) cancel()
        }
    }

    fun startCount(timer: Timer, delay: Long, period: Long, task: () -> Unit) {
        timer.schedule(delay, period) { task() }
    }

    fun cancel(timer: Timer?) {
        timer?.cancel()
    }
}
