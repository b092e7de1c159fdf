/*
 * Connects the app's event-logging and game-lifecycle hooks to Firebase through one lazily created
 * shared instance. When the application is created it initializes Firebase and the remote config
 * helper. When the game activity is created it sets device details as analytics user properties
 * and requests the messaging token, which it only logs. logEvent and logPurchase turn string
 * parameters into a Bundle, typed as long, then double, then string, before sending it to Firebase
 * Analytics.
 */
package com.prinoren.firebase

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.core.common.inf.IGameLifecycle
import com.prinoren.core.common.inf.ILogEventPresenter

class FirebasePresenter private constructor() : ILogEventPresenter, IGameLifecycle {
    private var inited = false

    /**
     * Resolved on first use, so init must have initialized FirebaseApp before any analytics call
     * reaches this.
     */
    private val firebaseAnalytics: FirebaseAnalytics by lazy {
        Firebase.analytics
    }

    override fun onApplicationCreate(application: Application) {
        init(application)
    }

    /**
     * Fetched from BasicInfo on the first setDeviceProperties call and reused afterwards.
     */
    private var basicInfo: BasicInfo? = null
    fun init(context: Context) {
        // Initialize Firebase
        FirebaseApp.initializeApp(context)
        FirebaseRemoteConfigHelper.instance.init(context)
    }

    override fun onGameActivityCreate(activity: Activity) {
        initPush()
    }

    fun initPush() {
        setDeviceProperties() // 设置设备属性打点
        // The token request is asynchronous, so the listener runs later and only logs the token or
        // the failure.
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            if (!it.isSuccessful) {
                Log.w("FCM", "Fetching FCM registration token failed", it.exception)
                return@addOnCompleteListener;
            }

            val token = it.result
            val msg = "Current Firebase token: $token"
            Log.d("FCM", msg)
        }
    }

    private fun setDeviceProperties() {
        if(basicInfo == null){
            basicInfo = BasicInfo.getInstance();
        }
        // If getInstance returned null, run is skipped and no user properties are set; channelId
        // goes through a string template, so any value becomes its text form.
        basicInfo?.run {
            firebaseAnalytics.setUserProperty("osVersion", osVersion);
            firebaseAnalytics.setUserProperty("phoneModel", model);
            firebaseAnalytics.setUserProperty("channelId", "$channelId");
            firebaseAnalytics.setUserProperty("packageName", packageName);
            firebaseAnalytics.setUserProperty("packageName", packageName);
            firebaseAnalytics.setUserProperty("uuid", uniqueId);
        }
    }

    override fun logEvent(
        context: Context,
        eventName: String,
        eventToken: String?,
        extendParams: Map<String, String>?
    ) {
        val param = Bundle()
        // Each value takes the first parse that succeeds: "42" is stored as long 42, "4.5" fails
        // toLong and is stored as double 4.5, "abc" fails both and stays a string. A null map
        // still logs the event with an empty Bundle.
        extendParams?.forEach { (k, v) ->
            try {
                param.putLong(k, v.toLong())
            } catch (ex: Exception) {
                try {
                    param.putDouble(k, v.toDouble())
                } catch (ex: Exception) {
                    param.putString(k, v)
                }
            }
        }
        firebaseAnalytics.logEvent(eventName, param)
    }

    override fun logPurchase(
        context: Context,
        eventName: String,
        orderId: String,
        valToSum: Double,
        currency: String,
        extendParams: Map<String, String>?
    ) {
        // A null map becomes an empty one, so the event still goes out with only the fixed
        // purchase fields.
        val params = extendParams ?: ArrayMap()
        val param = Bundle()
        params.forEach { (k, v) ->
            try {
                param.putLong(k, v.toLong())
            } catch (ex: Exception) {
                try {
                    param.putDouble(k, v.toDouble())
                } catch (ex: Exception) {
                    param.putString(k, v)
                }
            }
        }
        // These are written after the extra params, so they replace any entries from extendParams
        // with the same keys.
        param.putString("orderId", orderId)
        param.putDouble("amount", valToSum)
        param.putString("currency", currency)
        firebaseAnalytics.logEvent(eventName, param)
    }

    interface FirebaseTokenListener {
        fun onReceived(token: String)

        fun onReceivedError(e: Exception)
    }

    companion object {
        /**
         * SYNCHRONIZED lazy lets concurrent first accesses create only one instance, and the
         * private constructor leaves this as the only way to get one.
         */
        @JvmStatic
        val instance: FirebasePresenter by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            FirebasePresenter()
        }
    }
}
