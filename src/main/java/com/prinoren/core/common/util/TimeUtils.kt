/*
 * Counts whole days between two millisecond times, truncating, so 47 hours gives 1.
 */
package com.prinoren.core.common.util

object TimeUtils {
    private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

    /**
     * 两个毫秒时间之间的整天数
     */
    fun daysBetween(start: Long, end: Long): Int = ((end - start) / DAY_MILLIS).toInt()
}
