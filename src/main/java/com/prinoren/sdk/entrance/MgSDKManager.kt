/*
 * Singleton facade the game calls. Init, login, pay, UI pages and reports all go to other modules,
 * and results come back through the one SdkListener stored by init. init must succeed first: it
 * places the server config in CommonDataDepot. shouldInvoke, showPopup, community, fans, share and
 * cancelUser all read that config. pay needs the login result that login stores there. Role events
 * post RoleInfo into the same depot for later VIP requests.
 */
package com.prinoren.sdk.entrance

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import com.prinoren.appevents.AppEventsPresenter
import com.prinoren.core.app.BaseSdkApplication
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.constant.PayStatusCode
import com.prinoren.core.common.inf.IThirdAuthPresenter
import com.prinoren.core.common.share.ShareObject
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.MgUtils
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.core.common.util.ScreenUtil
import com.prinoren.core.widget.MgDialog
import com.prinoren.core.widget.MgToast
import com.prinoren.core.widget.SplashView
import com.prinoren.facebook.FacebookPresenter
import com.prinoren.firebase.FirebaseRemoteConfigHelper
import com.prinoren.sdk.R
import com.prinoren.sdk.entrance.listener.SdkListener
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.HeartbeatPresenter
import com.prinoren.task.InitTaskPresenter
import com.prinoren.task.bean.PaymentInfo
import com.prinoren.task.bean.RoleInfo
import com.prinoren.task.bean.request.ReqInitData
import com.prinoren.task.inf.IStorePayPresenter
import com.prinoren.ui.SdkUiPresenter
import com.prinoren.ui.presenter.impl.CsCenterPresenter

/**
 * 游戏调用的SDK入口：初始化、登录、支付、各界面和上报都交给已有的各模块，结果回调 SdkListener
 */
class MgSDKManager private constructor() : PrinoRenSdk() {
    /**
     * Replaced on every init call; before the first init, every callback is skipped through the
     * null-safe calls.
     */
    private var sdkListener: SdkListener? = null

    /**
     * 初始化请求进行中；这时再调用 init 只换监听器，结果只回调一次
     */
    private var initing = false

    override fun init(activity: Activity, sdkListener: SdkListener) {
        this.sdkListener = sdkListener
        if (initing) return
        initing = true
        // Runs each time a new request starts, including a retry from the failure dialog.
        IThirdAuthPresenter.setUp()
        // 切换账号、改密码后的登出也回调游戏
        SdkUiPresenter.instance.logoutCallback = { this.sdkListener?.onLogoutSuccess() }
        // suspendBlock performs the init request and postBlock gets its result; initing is reset
        // there for both outcomes, so a retry can start a new request.
        RunnableHandler.runWithCoroutine(suspendBlock = { InitTaskPresenter.sdkInit(ReqInitData()) }, postBlock = { initResult ->
            initing = false
            if (initResult.res.isSuccess) {
                // postValue 存下配置，value 让随后的心跳、商店和登录页立即读到
                CommonDataDepot.configLiveData.apply { postValue(initResult); value = initResult }
                // sdkConfig is optional; when it is absent, sdkConfigLiveData keeps its previous
                // value.
                initResult.sdkConfig?.let { CommonDataDepot.sdkConfigLiveData.apply { postValue(it); value = it } }
                // Heartbeat, store setup and SKU query all start before onInitSuccess, so the game
                // is told only after they are under way.
                HeartbeatPresenter.startHeartbeat()
                IStorePayPresenter.initStorePay()
                IStorePayPresenter.querySkuDetails(initResult)
                this.sdkListener?.onInitSuccess()
            } else {
                // On failure the game gets no callback: the retry button calls init again with the
                // current listener, and the other button opens the Wi-Fi settings.
                MgDialog.showDialog(activity, activity.getString(R.string.tips_init_failed),
                    activity.getString(R.string.tips_init_try), { init(activity, this.sdkListener!!) },
                    activity.getString(R.string.tips_init_wifi_setting), { activity.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) })
            }
        })
    }

    /**
     * 有上次登录的令牌时进快速登录，否则进登录首页；成功时回调本次登录的 authToken
     */
    override fun login() {
        // Success passes the login's authToken to the game; failure passes the result code and
        // message.
        SdkUiPresenter.instance.login(ContextUtil.getCurrentActivity()) {
            if (it.res.isSuccess) sdkListener?.onLoginSuccess(it.authToken) else sdkListener?.onLoginFail(it.res.code, it.res.msg)
        }
    }

    override fun logout() = SdkUiPresenter.instance.logout { sdkListener?.onLogoutSuccess() }

    /**
     * All three role events post to the same live data, so the last one posted wins; postValue
     * delivers it later on the main thread.
     */
    override fun onCreateRole(roleInfo: RoleInfo) = CommonDataDepot.roleInfoLiveData.postValue(roleInfo)

    override fun updateRoleInfo(roleInfo: RoleInfo) = CommonDataDepot.roleInfoLiveData.postValue(roleInfo)

    override fun onLoginServer(roleInfo: RoleInfo) = CommonDataDepot.roleInfoLiveData.postValue(roleInfo)

    /**
     * Role failures are only written to the log; the game gets no callback.
     */
    override fun onLoginServerFail(code: String, msg: String) = MgLog.e("角色登录失败 $code $msg")

    override fun onCreateRoleFail(code: String, msg: String) = MgLog.e("创建角色失败 $code $msg")

    /**
     * 需要已登录；商店支付的结果回调 onPaySuccess 或 onPayFail
     */
    override fun pay(paymentInfo: PaymentInfo) {
        val activity = ContextUtil.getCurrentActivity()
        // Without a stored login, the payment fails with FAIL_NOTLOGGED and a null order id.
        val login = CommonDataDepot.loginResultLiveData.value
        if (login == null) {
            sdkListener?.onPayFail(null, CommonStatusCode.FAIL_NOTLOGGED.code, CommonStatusCode.FAIL_NOTLOGGED.des)
            return
        }
        // Without Google Play services, the same tip text is shown as a toast and passed to
        // onPayFail with the NOTCONNECT code.
        if (!MgUtils.isSupportGoogleServices(activity)) {
            val tips = ResourceUtil.findStringByName("tips_notsupport_googlepay")
            MgToast.showLongTimeToast(activity, tips)
            sdkListener?.onPayFail(null, PayStatusCode.NOTCONNECT.code, tips)
            return
        }
        // Writes the login's uid and token into the caller's PaymentInfo object.
        paymentInfo.platformUId = login.platformUId
        paymentInfo.authToken = login.authToken
        // prePay hands over the activity and payment info to use; the payment then runs in a
        // coroutine, and only the SUCCESS code counts as paid.
        IStorePayPresenter.prePay(activity, paymentInfo) { payActivity, payInfo ->
            RunnableHandler.runWithCoroutine(suspendBlock = { IStorePayPresenter.pay(payActivity, payInfo) }, postBlock = { payResult ->
                if (payResult.code == CommonStatusCode.SUCCESS.code) sdkListener?.onPaySuccess(payResult.platformOrderId)
                else sdkListener?.onPayFail(payResult.platformOrderId, payResult.code, payResult.msg)
            })
        }
    }

    /**
     * Null until a login result is stored.
     */
    override fun getLoginUid() = CommonDataDepot.loginResultLiveData.value?.platformUId

    override fun getConfig(key: String, valueType: String, defaultVal: Any?) =
        FirebaseRemoteConfigHelper.instance.getConfig(key, valueType, defaultVal)

    /**
     * 按初始化配置：开关，或链接是否下发
     */
    override fun shouldInvoke(type: String): Boolean {
        // Before init succeeds, every type returns false.
        val config = CommonDataDepot.configLiveData.value ?: return false
        return when (type) {
            InvokeType.VIP_CENTER -> config.vipCenter
            InvokeType.USER_CENTER -> config.userCenter
            InvokeType.RATE_US -> config.rateUs
            // Address types count as enabled when the address has visible text; for example, an
            // address of "  " gives false.
            InvokeType.COMMUNITY -> !config.communityAddress.isNullOrBlank()
            InvokeType.SHARE -> !config.shareAddress.isNullOrBlank()
            InvokeType.FANS -> !config.fansAddress.isNullOrBlank()
            InvokeType.CANCEL_USER -> !config.cancelUserAddress.isNullOrBlank()
            else -> false
        }
    }

    override fun onWindowFocusChanged(activity: Activity, hasFocus: Boolean) {
        // 重新获得焦点时系统栏可能又显示了
        if (hasFocus) ScreenUtil.getInstance(activity).hideNavigationBar(activity.window)
    }

    override fun showExitDialog(activity: Activity) {
        // onExit returns Unit, so the elvis operator calls exitGame only when no listener is set.
        MgDialog.showDialog(activity, activity.getString(R.string.tips_exit), activity.getString(R.string.tips_exit_ok),
            { sdkListener?.onExit(CommonStatusCode.SUCCESS.code) ?: exitGame() }, activity.getString(R.string.tips_exit_cancel))
    }

    /**
     * Goes to the two-argument trackEvent, so the event token is null.
     */
    override fun sensorsTrack(eventId: String, properties: Map<String, String>) = trackEvent(eventId, properties)

    override fun trackEvent(eventName: String, eventToken: String, extendParams: Map<String, String>?) =
        AppEventsPresenter.instance.logEvent(ContextUtil.getApplicationContext(), eventName, eventToken, extendParams)

    override fun trackEvent(eventName: String, extendParams: Map<String, String>) =
        AppEventsPresenter.instance.logEvent(ContextUtil.getApplicationContext(), eventName, null, extendParams)

    /**
     * 语言已由 BaseSdkApplication 设好
     */
    override fun attachBaseContext(context: Context) = context

    override fun showSplashView(activity: Activity, splashFinishListener: SplashView.SplashFinishListener) =
        SplashView.showSplashView(activity, splashFinishListener)

    private fun showSdkUi(tag: String, bundle: Bundle? = null) =
        SdkUiPresenter.instance.showSdkUi(ContextUtil.getCurrentActivity(), tag, bundle)

    override fun showPopup() {
        val config = CommonDataDepot.configLiveData.value
        // Without a config, the notice page gets null title and message.
        showSdkUi("TAG_PAGE_NOTICE", Bundle().apply { putString("title", config?.noticeTitle); putString("message", config?.notice) })
    }

    override fun vipCenter() = showSdkUi("TAG_PAGE_VIPCENTER")

    override fun userCenter() = showSdkUi("TAG_PAGE_USERCENTER")

    override fun rateUs() {
        val activity = ContextUtil.getCurrentActivity()
        // Confirming opens the market detail page; cancel does nothing more.
        MgDialog.showDialog(activity, activity.getString(R.string.tips_rateus), activity.getString(R.string.rateus_ok),
            { openMarketDetailPage() }, activity.getString(R.string.rateus_cancel))
    }

    override fun openMarketDetailPage() = MgUtils.openMarketDetailPage(ContextUtil.getCurrentActivity())

    override fun community() {
        // When no config or address exists, nothing is opened.
        CommonDataDepot.configLiveData.value?.communityAddress?.let { openUrl(ContextUtil.getCurrentActivity(), it) }
    }

    override fun fans() {
        CommonDataDepot.configLiveData.value?.fansAddress?.let { openUrl(ContextUtil.getCurrentActivity(), it) }
    }

    /**
     * A null share address leaves the link to FacebookPresenter, which then uses the store page.
     */
    override fun share() = share(ShareObject(CommonDataDepot.configLiveData.value?.shareAddress))

    override fun share(shareObject: ShareObject) = FacebookPresenter.instance.share(ContextUtil.getCurrentActivity(), shareObject,
        { sdkListener?.onShareSuccess(it) }, { sdkListener?.onShareCancel(it) }, { sdkListener?.onShareError(it) })

    /**
     * 注销账号页，同客服中心的注销入口：带上账号信息在SDK网页页打开（facebook 的地址用浏览器），没有配置地址时不打开
     */
    override fun cancelUser() {
        val address = CommonDataDepot.configLiveData.value?.cancelUserAddress
        if (address.isNullOrBlank()) return
        // A substring test, so any address that contains "facebook.com" opens outside the SDK web
        // page.
        if (address.contains("facebook.com")) openUrl(ContextUtil.getCurrentActivity(), address)
        else showSdkUi("TAG_PAGE_WEBVIEW", Bundle().apply { putString("url", CsCenterPresenter.webUrl(address)) })
    }

    /**
     * Forwarded only when the application is a BaseSdkApplication; otherwise the result is
     * dropped.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        (activity.application as? BaseSdkApplication)?.onActivityForResult(activity, requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        (activity.application as? BaseSdkApplication)?.onActivityPermissionResult(activity, requestCode, permissions, grantResults)
    }

    companion object {
        /**
         * Created once on first access under a lock.
         */
        private val sdk by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MgSDKManager() }

        /**
         * 首次调用在 Application.attachBaseContext 里，构造时不做任何事
         */
        @JvmStatic
        fun getInstance() = sdk
    }
}
