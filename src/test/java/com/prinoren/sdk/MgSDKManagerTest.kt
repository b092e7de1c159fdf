/*
 * Tests MgSDKManager the way a game calls it, on top of SdkUiTestBase, which provides the
 * inherited server, game, idle and UI helpers. The listener appends one short string per callback
 * to events, so asserts can check both content and order. Most tests first call init(), which
 * waits for the init callback and clears events, then call one SDK entry point. They then drive
 * the resulting dialogs or SDK UI activity and check events, server accounts and orders, and the
 * intents started from the game activity.
 */
package com.prinoren.sdk

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.WebView
import com.adjust.sdk.Adjust
import com.android.billingclient.api.BillingClient
import com.facebook.NextOutcome
import com.facebook.share.widget.ShareDialog
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.constant.PlatformDef
import com.prinoren.core.common.inf.IThirdAuthPresenter
import com.prinoren.core.common.util.Base64Coder
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.core.common.util.permission.PermissionChecker
import com.prinoren.core.widget.MgXLoading
import com.prinoren.sdk.entrance.InvokeType
import com.prinoren.sdk.entrance.MgSDKManager
import com.prinoren.sdk.entrance.listener.SdkListener
import com.prinoren.server.SdkServer
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.UserTaskPresenter
import com.prinoren.task.bean.PaymentInfo
import com.prinoren.task.bean.RoleInfo
import com.prinoren.ui.SdkUiActivity
import com.prinoren.ui.SdkUiPresenter
import com.prinoren.ui.SdkUiTestBase
import com.prinoren.waitFor
import com.prinoren.waitForStoreDetails
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** 像 MainAgent 那样调用 MgSDKManager 的游戏；回调按顺序记在 events 里 */
class MgSDKManagerTest : SdkUiTestBase() {
    /**
     * The same manager instance serves every test, and each test passes it the listener again
     * through init.
     */
    private val sdk = MgSDKManager.getInstance()
    private val events = ArrayList<String>()
    private val listener = object : SdkListener {
        override fun onInitSuccess() { events += "init" }
        override fun onLoginSuccess(token: String?) { events += "login $token" }
        override fun onLoginFail(errorCode: Int, errorMsg: String?) { events += "loginFail $errorCode" }
        override fun onLogoutSuccess() { events += "logout" }
        override fun onPaySuccess(thirdOrderId: String?) { events += "paid $thirdOrderId" }
        override fun onPayFail(thirdOrderId: String?, errorCode: Int, errorMsg: String?) { events += "payFail $errorCode" }
        override fun onShareSuccess(postId: String?) { events += "shared" }
        override fun onShareCancel(msg: String?) { events += "shareCancel" }
        override fun onShareError(errorMsg: String?) { events += "shareError" }
        override fun onExit(code: Int) { events += "exit" }
    }

    @Before
    fun startGame() {
        game = Robolectric.buildActivity(Activity::class.java, Intent("com.prinoren.action.main")).setup().get()
        SharedPreferencesUtils.setBoolean(IThirdAuthPresenter.SP_KEY_ISFIRSTLOGIN, false)
    }

    private fun init() {
        sdk.init(game, listener)
        waitFor("init") { "init" in events }
        // Cleared so that later event indices start at 0.
        events.clear()
    }

    /**
     * Waits for at least n events, not exactly n.
     */
    private fun waitForEvents(n: Int) = waitFor("$n events") { events.size >= n }

    /** 游戏界面上打开过的界面（按打开的顺序），取出后清空 */
    private fun started() = generateSequence { shadowOf(game).nextStartedActivity }.toList().reversed()

    /**
     * Idles first so that a queued dialog is shown before the click, and again afterwards so the
     * click's callbacks run.
     */
    private fun tapDialog(button: Int) {
        idle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        idle()
    }

    @Test
    fun initShowsTheRetryDialogUntilTheServerAnswers() {
        // With the server stopped, init must fail and show the retry dialog.
        server.stop()
        sdk.init(game, listener)
        waitFor("the retry dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals(game.getString(R.string.tips_init_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // The server is restarted before the retry is tapped, so the retry succeeds.
        server = SdkServer.startForApp()
        tapDialog(DialogInterface.BUTTON_POSITIVE)
        // 初始化中再调用（MainAgent 的 login）只换监听器
        sdk.init(game, listener)
        waitForEvents(1)
        idle()
        // Even with two init calls, the game gets exactly one init callback.
        assertEquals(listOf("init"), events)
        // The config fetched on the successful retry must enable the Google login button.
        assertEquals(true, CommonDataDepot.sdkConfigLiveData.value!!.ui!!.login!!.google)
    }

    @Test
    fun eachLoginButtonLogsInWithTheServerAndGivesTheAuthToken() {
        init()
        for (button in listOf("guest", "google", "facebook")) {
            SdkUiPresenter.instance.clearQuickLoginData()
            sdk.login()
            val ui = startedUi()
            ui.tap("btn_login_$button")
            // Every login path must reach the bind prompt, and skipping it finishes the login.
            waitFor("the bind prompt") { ui.curFragment?.tag == "TAG_PAGE_ALERTBIND" }
            ui.tap("skip")
            // The token must be the auth token of the newest server account. removeLast leaves
            // events empty for the logout check.
            assertEquals("login ${server.accounts.values.last().authToken}", events.removeLast())
        }
        // Each button must create its own server account, with platform ids in button order.
        assertEquals(listOf(PlatformDef.GUEST, PlatformDef.GP, PlatformDef.FB).map { it.platformId }, server.accounts.values.map { it.platformId })
        sdk.logout()
        idle()
        assertEquals(listOf("logout"), events)
        assertNull(sdk.getLoginUid())

        // 取消的 Google 登录回到登录首页，返回时游戏收到取消
        SdkUiPresenter.instance.clearQuickLoginData()
        // Scripts the next Google sign-in to end as cancelled.
        GoogleSignIn.nextStatusCode = GoogleSignInStatusCodes.SIGN_IN_CANCELLED
        sdk.login()
        val ui = startedUi()
        ui.tap("btn_login_google")
        // The loading overlay going away shows that the cancelled sign-in has been handled.
        waitFor("the cancelled sign-in") { !MgXLoading.isShowing() }
        assertEquals("TAG_PAGE_LOGIN_HOME", ui.page())
        ui.onBackPressed()
        // "logout" is still there from earlier. The cancel reaches the game only when the user
        // backs out of the login UI.
        assertEquals(listOf("logout", "loginFail ${CommonStatusCode.CANCEL.code}"), events)
    }

    @Test
    fun payReportsTheStoreResultToTheGame() {
        // A lambda, so that each pay call gets a new PaymentInfo.
        val info = { PaymentInfo.Builder().productCode("com.zenlerel.mfdq4.99").serverId("s1").roleId("r1").gameOrderId("g1")
            .gameExt("g1").amount(499).currency("USD").build() }
        server.products["com.zenlerel.mfdq4.99"] = 499
        init()
        sdk.pay(info())
        // The not-logged-in failure is asserted with no wait, so it must be reported during the
        // pay call itself.
        assertEquals(listOf("payFail ${CommonStatusCode.FAIL_NOTLOGGED.code}"), events)
        CommonDataDepot.loginResultLiveData.postValue(runBlocking { UserTaskPresenter.guestLogin() })
        idle()
        // Product details must be loaded before a store payment can start.
        waitForStoreDetails()
        BillingClient.nextFlowResponse = BillingClient.BillingResponseCode.OK
        sdk.pay(info())
        waitForEvents(2)
        // The paid callback must carry the id of the newest server order.
        assertEquals("paid ${server.orders.keys.last()}", events[1])
        sdk.pay(info())
        waitForEvents(3)
        // nextFlowResponse was not set again, and the third payment must end with the store's
        // ERROR code.
        assertEquals("payFail ${BillingClient.BillingResponseCode.ERROR}", events[2])
    }

    @Test
    fun shouldInvokeFollowsTheInitConfig() {
        val types = listOf(InvokeType.VIP_CENTER, InvokeType.USER_CENTER, InvokeType.COMMUNITY, InvokeType.RATE_US,
            InvokeType.SHARE, InvokeType.FANS, InvokeType.CANCEL_USER)
        init()
        // The results follow the order of types. Under the default config, COMMUNITY and
        // CANCEL_USER are off.
        assertEquals(listOf(true, true, false, true, true, true, false), types.map(sdk::shouldInvoke))
        // Turning off VIP and rating, clearing the fans address and supplying community and cancel
        // addresses must flip six of the seven results. After the second init, USER_CENTER and
        // SHARE stay true.
        server.initConfig += mapOf("vipCenter" to false, "rateUs" to false, "fansAddress" to null,
            "communityAddress" to "https://example.com/c", "cancelUserAddress" to "https://example.com/d")
        init()
        assertEquals(listOf(false, true, true, false, true, false, true), types.map(sdk::shouldInvoke))
    }

    @Test
    fun rateUsAndExitDialogsActOnTheirButtons() {
        init()
        // Drains intents from earlier, so the next started() sees only new ones.
        started()
        sdk.rateUs()
        tapDialog(DialogInterface.BUTTON_NEGATIVE)
        // Tapping the negative button on the rating dialog must start nothing.
        assertTrue(started().isEmpty())
        sdk.rateUs()
        idle()
        assertEquals(game.getString(R.string.tips_rateus), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        tapDialog(DialogInterface.BUTTON_POSITIVE)
        // Tapping the positive button must open the store listing for this app's package.
        assertEquals("market://details?id=${game.packageName}", started().single().dataString)
        sdk.showExitDialog(game)
        tapDialog(DialogInterface.BUTTON_NEGATIVE)
        sdk.showExitDialog(game)
        tapDialog(DialogInterface.BUTTON_POSITIVE)
        // Tapping negative on the exit dialog gives no callback. Only the positive tap reports
        // exit.
        assertEquals(listOf("exit"), events)
    }

    @Test
    fun shareReportsItsOutcome() {
        init()
        // Each scripted share outcome must map to its own callback, in order.
        for (outcome in listOf(NextOutcome.SUCCESS, NextOutcome.CANCEL, NextOutcome.ERROR)) {
            ShareDialog.nextOutcome = outcome
            sdk.share()
            idle()
        }
        assertEquals(listOf("shared", "shareCancel", "shareError"), events)
        // Exactly one share is recorded, and its content URL must be the configured one.
        assertEquals("https://example.com/mfdq", ShareDialog.shared.single().contentUrl.toString())
    }

    @Test
    fun cancelUserOpensTheDeletionPageWithTheAccountAndBackReturnsToTheGame() {
        server.initConfig["cancelUserAddress"] = "https://example.com/delete"
        init()
        val guest = runBlocking { UserTaskPresenter.guestLogin() }
        // Setting value directly, not posting it, makes the login visible at once on the test
        // thread.
        CommonDataDepot.loginResultLiveData.value = guest
        started()
        sdk.cancelUser()
        val ui = startedUi()
        assertEquals("TAG_PAGE_WEBVIEW", ui.page())
        val url = Uri.parse(shadowOf(ui.curFragment!!.findViewById<WebView>(com.prinoren.core.ui.R.id.sdk_webView)!!).lastLoadedUrl)
        assertEquals("example.com/delete", url.host + url.path)
        // The data query parameter holds Base64Coder-encoded, compressed JSON that must carry the
        // account's platformUId.
        val data = JSONObject(Base64Coder.decodeAndUnCompress(url.getQueryParameter("data"), true)!!)
        assertEquals(guest.platformUId, data.getString("platformUId"))
        ui.onBackPressed()
        assertTrue(ui.isFinishing)
        // Leaving the deletion page finishes the UI and sends no callback to the game.
        assertTrue(events.isEmpty())
    }

    @Test
    fun pagesLinksAndReportsGoWhereTheyBelong() {
        server.initConfig += mapOf("noticeTitle" to "News", "communityAddress" to "https://example.com/c")
        init()
        started()
        sdk.userCenter()
        sdk.vipCenter()
        sdk.showPopup()
        sdk.cancelUser()
        sdk.fans()
        sdk.community()
        // Six calls give five intents. The two link calls start plain view intents with no page
        // extra.
        val intents = started()
        // 没有配置注销地址时 cancelUser 不打开界面
        assertEquals(listOf("TAG_PAGE_USERCENTER", "TAG_PAGE_VIPCENTER", "TAG_PAGE_NOTICE", null, null),
            intents.map { it.getStringExtra(SdkUiActivity.EXTRA_PAGE) })
        // The notice title from the config is passed in the bundle extra.
        assertEquals("News", intents[2].getBundleExtra(SdkUiActivity.EXTRA_BUNDLE)!!.getString("title"))
        assertEquals(listOf("https://www.facebook.com/mfdq", "https://example.com/c"), intents.drop(3).map { it.dataString })

        // MainAgent 的 eventReport 不带参数
        sdk.trackEvent("level_up", "lvl001", null)
        // The event token passed to trackEvent must be the last event recorded by Adjust.
        assertEquals("lvl001", Adjust.trackedEvents.last().eventToken)
        sdk.onLoginServer(RoleInfo.Builder().serverId("s1").roleId("r1").build())
        idle()
        // onLoginServer must publish the role on the main thread, hence the idle() first.
        assertEquals("r1", CommonDataDepot.roleInfoLiveData.value!!.roleId)
        var granted: Map<String, Boolean>? = null
        sdk.requestPermission(game, arrayOf(CAMERA), object : PermissionChecker.PermissionListener {
            override fun onPermissionCallback(results: Map<String, Boolean>) { granted = results }
        })
        val request = shadowOf(game).lastRequestedPermission
        // Feeds back a granted result for the recorded request code, which must reach the listener
        // as a map of permission to boolean.
        sdk.onRequestPermissionsResult(game, request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(mapOf(CAMERA to true), granted)
    }
}
