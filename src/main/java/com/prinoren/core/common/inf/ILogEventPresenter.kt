/*
 * Contract for an analytics channel: named events with an optional token and parameters, and
 * purchases with an order id, amount and currency.
 */
package com.prinoren.core.common.inf

import android.content.Context

/**
 * 数据上报渠道
 */
interface ILogEventPresenter {
    fun logEvent(context: Context, eventName: String, eventToken: String? = null, extendParams: Map<String, String>? = null)

    fun logPurchase(
        context: Context,
        eventName: String,
        orderId: String,
        valToSum: Double,
        currency: String,
        extendParams: Map<String, String>? = null
    )
}
