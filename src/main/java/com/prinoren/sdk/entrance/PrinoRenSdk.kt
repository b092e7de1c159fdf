package com.prinoren.sdk.entrance

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.core.view.OnApplyWindowInsetsListener

import com.prinoren.browser.SDKBrowser
import com.prinoren.core.common.share.ShareObject
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.MgUtils
import com.prinoren.core.common.util.ScreenUtil
import com.prinoren.core.common.util.permission.PermissionChecker
import com.prinoren.core.ui.widget.webview.WebDialog
import com.prinoren.core.widget.SplashView
import com.prinoren.sdk.entrance.listener.SdkListener
import com.prinoren.task.bean.PaymentInfo
import com.prinoren.task.bean.RoleInfo

/**
 * Public facade for the game: abstract members are per-channel behaviour, concrete ones forward to
 * shared utilities.
 */
abstract class PrinoRenSdk {

    /**
     * sdk的入口方法
     * @param sdkListener sdk核心运行监听器
     */
    abstract fun init(activity: Activity, sdkListener: SdkListener)

    /**
     * sdk登录界面，点击登录按钮时，调用此方法
     */
    abstract fun login()

    /**
     * 退出登录，点击登出按钮时，调用此方法
     */
    abstract fun logout()

    /**
     * 当游戏启动所有流程全部结束时，调用此方法，通知启动画面游戏已就绪
     */
    fun onGameReady() {
        // Ends the splash screen, so call it only after every startup step of the game has
        // finished.
        SplashView.onGameReady()
    }

    /**
     * 用于标记用户角色创建成功
     * @param roleInfo 角色信息
     */
    abstract fun onCreateRole(roleInfo: RoleInfo)

    /**
     * 用于更新用户角色信息
     * @param roleInfo 角色信息
     */
    abstract fun updateRoleInfo(roleInfo: RoleInfo)

    /**
     * 上报登录回调
     */
    abstract fun onLoginServer(roleInfo: RoleInfo)

    /**
     * 上报登录失败回调
     */
    abstract fun onLoginServerFail(code: String, msg: String)

    /**
     * 上报创建角色失败
     */
    abstract fun onCreateRoleFail(code: String, msg: String)

    /**
     * 游戏唤起支付
     * @param paymentInfo 必须设定PaymentInfo中的goodsId
     */
    abstract fun pay(paymentInfo: PaymentInfo)

    /**
     * 获取当前登录的MG账号UID
     */
    abstract fun getLoginUid(): String?

    /**
     * 获取配置
     */
    abstract fun getConfig(key: String, valueType: String, defaultVal: Any?): Any?

    /**
     * 获取刘海屏高度
     */
    fun getNotchHeight(activity: Activity): Int {
        // The !! throws NullPointerException when ScreenUtil cannot report a notch height instead
        // of returning 0.
        return ScreenUtil.getInstance(activity).notchHeight!!
    }

    /**
     * 调用这个方法，设置界面横竖向变化的监听，这里可监听界面配置， 包括刘海屏高度变化、虚拟按键高度等变化
     */
    fun setOnCutoutChangeListener(activity: Activity, onApplyWindowInsetsListener: OnApplyWindowInsetsListener) {
        // Listeners are added, not replaced, so calling this repeatedly registers several
        // listeners.
        ScreenUtil.getInstance(activity).addOnApplyWindowInsetsListener(activity, onApplyWindowInsetsListener)
    }

    /**
     * 查询对应类型的MG界面是否可用 <br></>
     * type类型值
     * VIP中心      = {@link InvokeType#VIP_CENTER}
     * 用户中心     = {@link InvokeType#USER_CENTER}
     * 社区         = {@link InvokeType#COMMUNITY}
     * 好评界面     = {@link InvokeType#RATE_US}
     * 分享界面     = {@link InvokeType#SHARE}
     * 粉丝         = {@link InvokeType#FANS}
     * 注销账号     = {@link InvokeType#CANCEL_USER}
     */
    abstract fun shouldInvoke(type: String): Boolean

    /**
     * 当activity调用onWindowFocusChanged时，调用此方法
     */
    abstract fun onWindowFocusChanged(activity: Activity, hasFocus: Boolean)

    /**
     * 在退出游戏的界面上调用
     */
    abstract fun showExitDialog(activity: Activity)

    /**
     * 退出游戏
     */
    fun exitGame() {
        // Delegates the whole shutdown to ContextUtil; no per-channel cleanup runs here.
        ContextUtil.exitGame()
    }

    /**
     * 设置全屏
     */
    fun requestFullScreen(activity: Activity) {
        // Requested on every call; call it again after focus or configuration changes if the bars
        // come back.
        ScreenUtil.getInstance(activity).requestFullScreen(activity)
    }

    /**
     * Channel specific; unlike trackEvent it takes an event id and properties.
     */
    abstract fun sensorsTrack(eventId: String, properties: Map<String, String>)

    /**
     * 上报统计事件
     */
    abstract fun trackEvent(eventName: String, eventToken: String, extendParams: Map<String, String>?)

    /**
     * 上报统计事件
     */
    abstract fun trackEvent(eventName: String, extendParams: Map<String, String>)

    /**
     * Must return the context the caller should pass on, which may differ from the one given.
     */
    abstract fun attachBaseContext(context: Context): Context

    abstract fun showSplashView(activity: Activity, splashFinishListener: SplashView.SplashFinishListener)

    abstract fun showPopup()

    abstract fun vipCenter()

    abstract fun userCenter()

    abstract fun rateUs()

    abstract fun openMarketDetailPage()

    abstract fun community()

    abstract fun share()

    abstract fun share(shareObject: ShareObject)

    abstract fun fans()

    abstract fun cancelUser()

    /**
     * 发送邮件
     */
    fun mailto(mailAdress: String, subject: String, content: String) {
        // Uses the current activity from ContextUtil, not one passed in, so it needs a foreground
        // activity.
        MgUtils.mailto(ContextUtil.getCurrentActivity(), mailAdress, subject, content)
    }

    /**
     *  当Activity 回调onActivityResult方法的时调用该方法，方便sdk做后续逻辑
     */
    abstract fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)

    /**
     * 打开网页
     *
     * @param activity           当前活跃的 Activity
     * @param url                网页路径
     */
    fun openUrl(activity: Activity, url: String): Boolean {
        // The Boolean is SDKBrowser's result, telling whether the page could be opened.
        return SDKBrowser.openUrl(activity, url)
    }

    /**
     * 打开 WebView 框，以 Dialog 方式显示网页
     *
     * @param activity 当前活跃的 Activity
     * @param url      网页路径
     *
     * A null listener is passed straight to the dialog, meaning no dismiss callback.
     */
    @Deprecated(
        message = "\u8be5\u65b9\u6cd5\u5df2\u7ecf\u5e9f\u5f03, \u8bf7\u4f7f\u7528openUrl()\u4ee3\u66ff",
        replaceWith = ReplaceWith("openUrl(activity, url)", "com.prinoren.sdk.entrance.PrinoRenSdk"),
        level = DeprecationLevel.WARNING
    )
    fun showWebDialog(activity: Activity, url: String, onDismissListener: (() -> Unit)?) {
        // The dialog is tied to this activity and must be shown while it is alive.
        val webDialog = WebDialog(activity, url)
        webDialog.onDismissListener = onDismissListener
        webDialog.show()
    }

    /**
     * 用于检查权限是否已授权
     *
     * @param activity    当前在栈顶的界面
     * @param permissions 需要要检查的权限
     * @return 返回的map，表示每个权限的结果
     * [PackageManager.PERMISSION_GRANTED]或者[PackageManager.PERMISSION_DENIED]
     */
    fun checkPermission(activity: Activity, permissions: Array<String>): MutableMap<String, Int>? {
        // Each permission maps to PermissionChecker's state: 1 granted, 2 denied with a rationale to
        // show, 3 denied otherwise.
        return PermissionChecker.check(activity, permissions)
    }

    /**
     * 用于请求权限
     *
     * @param activity    当前在栈顶的界面
     * @param permissions 需要要检查的权限
     * @param requester   权限申请后的监听器
     */
    fun requestPermission(
        activity: Activity,
        permissions: Array<String>,
        requester: PermissionChecker.PermissionListener
    ) {
        // The result reaches requester only if onRequestPermissionsResult is forwarded from the
        // activity.
        PermissionChecker.request(activity, permissions, requester)
    }

    /**
     * 当Activity 回调onRequestPermissionsResult时调用该方法，方便sdk做后续逻辑
     *
     * @param activity     当前在栈顶的界面
     * @param requestCode  请求代码
     * @param permissions  索要权限的列表
     * @param grantResults 授权结果
     */
    abstract fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    )

    /**
     * 当用户需要在已拒绝再次授权时调用，就调用该方法
     *
     * @param activity 当前在栈顶的界面
     */
    fun toPermissionSettings(activity: Activity) {
        // Meant for permissions the user already refused, which the system dialog can no longer
        // ask for again.
        PermissionChecker.toPermissionSettings(activity)
    }

}
