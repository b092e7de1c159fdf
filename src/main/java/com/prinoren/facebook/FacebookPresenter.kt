package com.prinoren.facebook

import android.content.Context
import android.os.Bundle
import com.facebook.appevents.AppEventsLogger
import com.prinoren.core.common.inf.ILogEventPresenter
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.MgLog
import java.math.BigDecimal
import java.util.Currency

/**
 * 向 Facebook 的应用事件上报事件和付费
 */
class FacebookPresenter private constructor() : ILogEventPresenter {
    private val logger: AppEventsLogger by lazy { AppEventsLogger.newLogger(ContextUtil.getApplicationContext()) }

    private fun toBundle(extendParams: Map<String, String>?) = Bundle().apply {
        extendParams?.forEach { (k, v) -> putString(k, v) }
    }

    override fun logEvent(context: Context, eventName: String, eventToken: String?, extendParams: Map<String, String>?) {
        logger.logEvent(eventName, toBundle(extendParams))
    }

    override fun logPurchase(
        context: Context,
        eventName: String,
        orderId: String,
        valToSum: Double,
        currency: String,
        extendParams: Map<String, String>?
    ) {
        val cur = try {
            Currency.getInstance(currency)
        } catch (e: IllegalArgumentException) {
            MgLog.e("Facebook 付费上报：无效币种 $currency")
            return
        }
        logger.logPurchase(BigDecimal.valueOf(valToSum), cur, toBundle(extendParams).apply { putString("orderId", orderId) })
    }

    companion object {
        @JvmStatic
        val instance: FacebookPresenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FacebookPresenter() }
    }
}
