package com.prinoren.appevents.constant

import com.prinoren.core.common.util.ResourceUtil

/**
 * 事件名和 Adjust 事件 token；token 是随应用发布的字符串资源 adjust_token_<事件名>
 */
object AppEventsConfig {
    /**
     * 首次进入后第 N 天登录的事件名，如 login_day_7
     */
    fun buildNDaysLoginEventName(onlineDays: Int) = "login_day_$onlineDays"

    /**
     * 没有或为空时返回 null，该事件不上报 Adjust
     */
    fun getAdjustEventToken(eventName: String): String? =
        ResourceUtil.findStringByName("adjust_token_$eventName").ifBlank { null }
}
