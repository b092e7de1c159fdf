/*
 * Fans out analytics events from login, payment and a few promotional triggers to Adjust and, when
 * present, Facebook and Firebase, through one shared singleton. The lifecycle callbacks decide
 * which event names to send and use SharedPreferences flags to suppress repeats, while logEvent
 * and logPurchase add the channel ids and, once login has run, the platform user id to every
 * parameter map. Adjust is always called, and the other two presenters are skipped when their
 * lookup fails. onLoginSucceeded should run first so later events carry platformUId.
 */
package com.prinoren.appevents

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.prinoren.adjust.AdjustPresenter
import com.prinoren.appevents.constant.AppEventsConfig
import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.core.common.inf.IGameLifecycle
import com.prinoren.core.common.inf.ILogEventPresenter
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.DebugUtils
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.core.common.util.TimeUtils
import com.prinoren.facebook.FacebookPresenter
import com.prinoren.firebase.FirebasePresenter

class AppEventsPresenter : IGameLifecycle, ILogEventPresenter {

    companion object {
        @JvmStatic
        val instance: AppEventsPresenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AppEventsPresenter() }
    }

    /**
     * Unlike the Facebook and Firebase presenters, this lookup is not guarded, so it must resolve
     * for any event to be sent.
     */
    private val adjustEventPresenter: ILogEventPresenter by lazy {
        AdjustPresenter.instance
    }
    /**
     * Being lazy, the lookup and its catch run only once, and a null result is cached for all
     * later calls.
     */
    private val facebookEventPresenter: ILogEventPresenter? by lazy {
        getFacebookPresenter()
    }
    private val firebaseEventPresenter: ILogEventPresenter? by lazy {
        getFirebasePresenter()
    }
    /**
     * Read once on first use, so later changes in BasicInfo are not reflected in events.
     */
    private val channelId: Int by lazy {
        BasicInfo.instance.channelId
    }
    private val channelIdSecond: Int by lazy {
        BasicInfo.instance.channelIdSecond
    }
    /**
     * Null until onLoginSucceeded, so events sent before login carry no platformUId key.
     */
    private var platformUId: String? = null

    override fun onApplicationCreate(application: Application) {
    }

    // The Facebook module is optional; null when it isn't packaged
    private fun getFacebookPresenter(): ILogEventPresenter? {
        // Throwable rather than Exception is caught because a missing class surfaces as an Error,
        // not an Exception.
        return try {
            FacebookPresenter.instance
        } catch (e: Throwable) {
            MgLog.e("找不到FacebookPresenter模块")
            null
        }
    }

    // The Firebase module is optional; null when it isn't packaged
    private fun getFirebasePresenter(): ILogEventPresenter? {
        return try {
            FirebasePresenter.instance
        } catch (e: Throwable) {
            MgLog.e("找不到FirebasePresenter模块")
            null
        }
    }

    fun onLoginSucceeded(
        platformUId: String,
        isGuestReg: Boolean,
        isFirstJoin: Boolean,
        firstJoinDate: Long,
        loginDate: Long
    ) {
        this.platformUId = platformUId
        // No stored flag guards this branch, so registration, and guest_login for guests, is sent
        // on every call with isFirstJoin true.
        if (isFirstJoin) {
            if (isGuestReg) {
                logEvent(ContextUtil.getApplicationContext(), "guest_login")
            }
            logEvent(ContextUtil.getApplicationContext(), "registration")
        } else {
            // A loginDate of 0 means the current time is used as the login time.
            val onlineDays = TimeUtils.daysBetween(
                firstJoinDate,
                if (0L == loginDate) System.currentTimeMillis() else loginDate
            )
            val eventName = AppEventsConfig.buildNDaysLoginEventName(onlineDays)
            val eventToken = AppEventsConfig.getAdjustEventToken(eventName)
            // Only day counts that have an Adjust token are reported, and the
            // platformUId_eventName flag limits each user to one send per milestone.
            if (!eventToken.isNullOrBlank()) {
                if (SharedPreferencesUtils.getBoolean(platformUId + "_" + eventName)) {
                    return
                }
                // The flag is written before logging, so a send that fails is not retried on the
                // next login.
                SharedPreferencesUtils.setBoolean(platformUId + "_" + eventName, true)
                logEvent(ContextUtil.getApplicationContext(), eventName, eventToken)
            }
        }
    }

    fun onPaySucceeded(
        isTestOrder: Boolean,
        orderId: String,
        valToSum: Double,
        currency: String
    ) {
        // Test orders are dropped unless debug mode is on.
        if (isTestOrder && !DebugUtils.getInstance().isDebugMode) {
            MgLog.v("非测试模式下的测试订单不上报orderId:$orderId,valToSum$valToSum,currency:$currency")
            return
        }
        /* iap event */
        val lastSentPlatformOrderId =
            SharedPreferencesUtils.getString("lastSentPlatformOrderId")
        // Only the most recent order id is stored, so a sequence of orders A, B, A reports A
        // twice.
        if (!TextUtils.isEmpty(lastSentPlatformOrderId) && lastSentPlatformOrderId == orderId) {
            MgLog.e("該訂單已經上報過ev_iap_events事件！")
            return
        }
        SharedPreferencesUtils.setString("lastSentPlatformOrderId", orderId)
        logPurchase(
            ContextUtil.getApplicationContext(),
            "iap_events",
            orderId,
            valToSum,
            currency
        )
        /* iap device */
        val hasSentIapDevice = SharedPreferencesUtils.getBoolean("hasSentIapDevice")
        // This flag is never cleared here, so iap_device is sent at most once.
        if (hasSentIapDevice) {
            MgLog.e("該設備已經上報過ev_iap_device！")
        } else {
            SharedPreferencesUtils.setBoolean("hasSentIapDevice", true)
            logEvent(ContextUtil.getApplicationContext(), "iap_device")
        }
        /* iap users, at most once a day */
        val lastIapUsersSentTime = SharedPreferencesUtils.getLong("hasSentIapUsers")
        val currentTimeMillis = System.currentTimeMillis()
        // 86400000 ms is 24 hours, measured from the last send rather than by calendar day: after
        // a send at 10:00, a purchase at 09:59 the next day is skipped and one at 10:00 is sent.
        if (currentTimeMillis - lastIapUsersSentTime < 86400000L) {
            MgLog.e("該設備已經上報過ev_iap_users！")
        } else {
            SharedPreferencesUtils.setLong("hasSentIapUsers", currentTimeMillis)
            logEvent(ContextUtil.getApplicationContext(), "iap_users")
        }
    }

    /**
     * Caller params are copied first, so the channel keys and platformUId overwrite any caller
     * values under the same names.
     */
    override fun logEvent(
        context: Context,
        eventName: String,
        eventToken: String?,
        extendParams: Map<String, String>?
    ) {
        val params: MutableMap<String, String> = mutableMapOf()
        if (extendParams != null) {
            params.putAll(extendParams)
        }
        params["channelId"] = channelId.toString()
        params["channelIdSecond"] = channelIdSecond.toString()
        platformUId?.let { params["platformUId"] = it }
        MgLog.d("logEvent $eventName $eventToken")
        // The same map goes to every presenter in this order, so an exception thrown by Adjust
        // stops Facebook and Firebase from receiving the event.
        adjustEventPresenter.logEvent(context, eventName, eventToken, params)
        facebookEventPresenter?.logEvent(context, eventName, eventToken, params)
        firebaseEventPresenter?.logEvent(context, eventName, eventToken, params)
    }

    /**
     * Builds its parameter map exactly as logEvent does before forwarding the purchase.
     */
    override fun logPurchase(
        context: Context,
        eventName: String,
        orderId: String,
        valToSum: Double,
        currency: String,
        extendParams: Map<String, String>?
    ) {
        val params: MutableMap<String, String> = mutableMapOf()
        if (extendParams != null) {
            params.putAll(extendParams)
        }
        params["channelId"] = channelId.toString()
        params["channelIdSecond"] = channelIdSecond.toString()
        platformUId?.let { params["platformUId"] = it }
        MgLog.d("logPurchase $eventName $orderId $valToSum $currency")
        adjustEventPresenter.logPurchase(context, eventName, orderId, valToSum, currency, params)
        facebookEventPresenter?.logPurchase(context, eventName, orderId, valToSum, currency, params)
        firebaseEventPresenter?.logPurchase(
            context,
            eventName,
            orderId,
            valToSum,
            currency,
            params
        )
    }

    /**
     * This and the next two methods send fixed event names with no deduplication, so each call
     * produces an event.
     */
    fun onPreRegistration() {
        logEvent(ContextUtil.getApplicationContext(), "iap_yzc")
    }

    fun onPreRegistrationOrder() {
        logEvent(ContextUtil.getApplicationContext(), "iap_yzc_order")
    }

    fun onGift() {
        logEvent(ContextUtil.getApplicationContext(), "iap_lpm")
    }
}
