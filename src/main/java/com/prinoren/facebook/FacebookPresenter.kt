/*
 * Singleton that connects the Facebook SDK to the SDK's event-report and third-party-login
 * interfaces, and also shares links. Login and the share dialog register on one shared
 * CallbackManager. The login callback is attached lazily, the first time loginManager is used.
 * Every login outcome becomes a ThirdAuthResult passed to makeThirdAuthResult, and reqAuth then
 * returns through the inherited implementation. Event and purchase reports go through one lazily
 * created AppEventsLogger.
 */
package com.prinoren.facebook

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.appevents.AppEventsLogger
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.inf.ILogEventPresenter
import com.prinoren.core.common.inf.IThirdAuthPresenter
import com.prinoren.core.common.inf.ThirdAuthResult
import com.prinoren.core.common.share.ShareObject
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.widget.MgToast
import java.math.BigDecimal
import java.util.Currency

/**
 * 向 Facebook 的应用事件上报事件和付费；Facebook 登录（用户 id 和 access token 作为第三方授权结果）和分享
 */
class FacebookPresenter private constructor() : ILogEventPresenter, IThirdAuthPresenter {
    /**
     * Created on the first logEvent or logPurchase call, using the application context.
     */
    private val logger: AppEventsLogger by lazy { AppEventsLogger.newLogger(ContextUtil.getApplicationContext()) }
    @Volatile override var authResult: ThirdAuthResult? = null
    @Volatile override var isCancelled = false
    override var needOpenIdsTurbo = false
    /**
     * Shared by the login callback and by every share dialog's callback.
     */
    private val callbackManager = CallbackManager.Factory.create()

    /**
     * The lazy block makes registerCallback run once, on the first reqAuth or undoAuth call, so
     * callbacks do not pile up across logins.
     */
    private val loginManager: LoginManager by lazy {
        LoginManager.getInstance().apply {
            registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                // The access token's userId and token become the successful auth result.
                override fun onSuccess(result: LoginResult) =
                    makeThirdAuthResult(ThirdAuthResult(result.accessToken.userId, result.accessToken.token))

                // A user cancel becomes the common CANCEL code and text.
                override fun onCancel() =
                    makeThirdAuthResult(ThirdAuthResult(failCode = CommonStatusCode.CANCEL.code, failMsg = CommonStatusCode.CANCEL.des))

                // Any SDK error becomes FAIL_NORESPONE, with the exception's message as failMsg.
                override fun onError(error: FacebookException) =
                    makeThirdAuthResult(ThirdAuthResult(failCode = CommonStatusCode.FAIL_NORESPONE.code, failMsg = error.message))
            })
        }
    }

    override suspend fun reqAuth(activity: Activity, fragment: Fragment?): ThirdAuthResult {
        // Started on the UI thread because reqAuth is suspend and may run elsewhere; only the
        // public_profile permission is requested.
        activity.runOnUiThread { loginManager.logInWithReadPermissions(activity, listOf("public_profile")) }
        // 等 makeThirdAuthResult 给出结果
        return super.reqAuth(activity, fragment)
    }

    override fun undoAuth(activity: Activity, fragment: Fragment?, callback: (() -> Unit)?) {
        // Logs out and then invokes the callback at once, without waiting for any server result.
        loginManager.logOut()
        callback?.invoke()
    }

    /**
     * 用 Facebook 应用分享 shareObject，没有链接时分享游戏在 Google Play 的页面；结果回调其一：
     * onShared(帖子 id)、onCancelled(null)、onFailed(原因)。没装 Facebook 应用时提示 tips_fb_share_needfbclient 并回调 onFailed
     */
    fun share(
        activity: Activity,
        shareObject: ShareObject?,
        onShared: (String?) -> Unit,
        onCancelled: (String?) -> Unit,
        onFailed: (String?) -> Unit
    ) {
        val link = shareObject?.link ?: ("https://play.google.com/store/apps/details?id=" +
            ResourceUtil.findStringByName("play_packagename").ifEmpty { activity.packageName })
        val content = ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).setQuote(shareObject?.quote).build()
        val dialog = ShareDialog(activity)
        // Only NATIVE mode is tried; when it cannot show, the same tip text is both shown as a
        // toast and passed to onFailed, and no callback is registered.
        if (!dialog.canShow(content, ShareDialog.Mode.NATIVE)) {
            val tips = activity.getString(R.string.tips_fb_share_needfbclient)
            MgToast.showLongTimeToast(activity, tips)
            onFailed(tips)
            return
        }
        // A new dialog is created for each share, and this registers its result callback on the
        // shared manager before it is shown.
        dialog.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result) = onShared(result.postId)
            override fun onCancel() = onCancelled(null)
            override fun onError(error: FacebookException) = onFailed(error.message)
        })
        dialog.show(content, ShareDialog.Mode.NATIVE)
    }

    /**
     * Copies each entry as a string parameter; a null map gives an empty Bundle.
     */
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
        // An unknown currency code makes Currency.getInstance throw, and then the purchase is
        // logged as an error and not reported.
        val cur = try {
            Currency.getInstance(currency)
        } catch (e: IllegalArgumentException) {
            MgLog.e("Facebook 付费上报：无效币种 $currency")
            return
        }
        // orderId is put after the extra parameters, so it replaces any "orderId" key that came in
        // extendParams.
        logger.logPurchase(BigDecimal.valueOf(valToSum), cur, toBundle(extendParams).apply { putString("orderId", orderId) })
    }

    companion object {
        /**
         * Built once on first access under a lock; the private constructor keeps this the only
         * instance.
         */
        @JvmStatic
        val instance: FacebookPresenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FacebookPresenter() }
    }
}
