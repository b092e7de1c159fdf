/*
 * Sends analytics events and purchases to Adjust. onApplicationCreate starts the Adjust SDK in the
 * sandbox or production environment and stores the Adjust device id under MgAdjustId once Adjust
 * supplies it. logEvent and logPurchase both build their event through newEvent, which chooses the
 * event token. When no token is found, nothing is reported.
 */
package com.prinoren.adjust

import android.app.Application
import android.content.Context
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.prinoren.appevents.constant.AppEventsConfig
import com.prinoren.core.common.inf.IGameLifecycle
import com.prinoren.core.common.inf.ILogEventPresenter
import com.prinoren.core.common.util.DebugUtils
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.SharedPreferencesUtils

/**
 * 向 Adjust 上报事件和付费；应用启动时启动 Adjust，并把 Adjust 的设备 id 存为 MgAdjustId
 */
class AdjustPresenter private constructor() : IGameLifecycle, ILogEventPresenter {

    override fun onApplicationCreate(application: Application) {
        // Debug mode selects the sandbox environment, so test traffic is kept apart from
        // production data.
        val environment = if (DebugUtils.getInstance().isDebugMode) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION
        Adjust.initSdk(AdjustConfig(application, ResourceUtil.findStringByName("adjust_app_token"), environment))
        Adjust.getAdid { adid ->
            MgLog.d("Adjust adid:$adid")
            // The callback can arrive later. A null or blank adid leaves any MgAdjustId stored
            // earlier untouched.
            if (!adid.isNullOrBlank()) SharedPreferencesUtils.setString("MgAdjustId", adid)
        }
    }

    /**
     * 没有给 token 时按事件名查；查不到则不上报
     */
    private fun newEvent(eventName: String, eventToken: String?, extendParams: Map<String, String>?): AdjustEvent? {
        // A blank explicit token counts as no token. For example, logEvent with eventName
        // login_day_7 and no token looks up the resource adjust_token_login_day_7.
        val token = eventToken?.ifBlank { null } ?: AppEventsConfig.getAdjustEventToken(eventName)
        if (token == null) {
            MgLog.d("$eventName 没有 Adjust token，不上报")
            return null
        }
        return AdjustEvent(token).apply { extendParams?.forEach { (k, v) -> addCallbackParameter(k, v) } }
    }

    override fun logEvent(context: Context, eventName: String, eventToken: String?, extendParams: Map<String, String>?) {
        newEvent(eventName, eventToken, extendParams)?.let { Adjust.trackEvent(it) }
    }

    override fun logPurchase(
        context: Context,
        eventName: String,
        orderId: String,
        valToSum: Double,
        currency: String,
        extendParams: Map<String, String>?
    ) {
        newEvent(eventName, null, extendParams)?.let {
            it.setRevenue(valToSum, currency)
            // orderId is used as the deduplication id, so Adjust can drop a second report of the
            // same order. Here the token always comes from eventName.
            it.setDeduplicationId(orderId)
            Adjust.trackEvent(it)
        }
    }

    companion object {
        @JvmStatic
        val instance: AdjustPresenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AdjustPresenter() }
    }
}
