/*
 * Checks how the SDK's MainAgent answers a game running inside the channel framework. Each test
 * starts the launch screen, lets its splash pass on the paused main looper and builds the
 * GameActivity from the intent it started. The game calls initialize, login, pay, the role reports
 * and reserveCallback on that activity, and the test reads back the listener's event strings, the
 * fake server's accounts and orders, the SDK's LiveData and the started intents. SDK state lives
 * in singletons, so setup and teardown reset the shared flags and the listener.
 */
package com.rensarix.game

import android.os.Looper
import com.adjust.sdk.Adjust
import com.android.billingclient.api.BillingClient
import com.facebook.share.widget.ShareDialog
import com.nirvana.android.GameActivity
import com.nirvana.channel.ChannelAgent
import com.prinoren.core.app.SdkLaunchActivity
import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.core.common.inf.IThirdAuthPresenter
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.sdk.R
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.UserTaskPresenter
import com.prinoren.ui.SdkUiActivity
import com.prinoren.ui.SdkUiPresenter
import com.prinoren.ui.SdkUiTestBase
import com.prinoren.waitFor
import com.prinoren.waitForStoreDetails
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** 渠道框架的游戏界面里运行的 MainAgent：游戏经 GameActivity 调用，收到的事件按顺序记在 events 里 */
class MainAgentTest : SdkUiTestBase() {
    /**
     * A new list per test, as JUnit builds a fresh instance for each; entries read "event data",
     * with a null payload written as null, e.g. "exit null".
     */
    private val events = ArrayList<String>()
    private val listener = ChannelAgent.GameListener { event, data -> events += "$event $data" }
    private lateinit var gameActivity: GameActivity

    @Before
    fun listen() {
        ChannelAgent.addGameListener(listener)
        SharedPreferencesUtils.setBoolean(IThirdAuthPresenter.SP_KEY_ISFIRSTLOGIN, false)
        SdkUiPresenter.instance.clearQuickLoginData()
        // Cleared so startGame's wait succeeds only on a config from this test's own init.
        CommonDataDepot.configLiveData.value = null
    }

    @After
    fun stopListening() = ChannelAgent.removeGameListener(listener)

    /** 启动页闪屏后打开的游戏界面；MainAgent.onCreate 开始初始化，wait 时等初始化完成 */
    private fun startGame(wait: Boolean = true): GameActivity {
        val launch = Robolectric.buildActivity(SdkLaunchActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        // Built from the intent the launch screen started, as on a device, rather than from a bare
        // intent.
        gameActivity = Robolectric.buildActivity(GameActivity::class.java, shadowOf(launch).nextStartedActivity).setup().get()
        game = gameActivity
        // Drains the intents queued so far, so later started() calls return only what the test
        // itself opens.
        started()
        if (wait) waitFor("the SDK's init", 10000) { CommonDataDepot.configLiveData.value != null }
        return gameActivity
    }

    /** 打开过的界面（按打开的顺序），取出后清空 */
    private fun started() = generateSequence { shadowOf(game).nextStartedActivity }.toList().reversed()

    /**
     * Takes the newest continent event, strips the "reserve " prefix and reads eventValue:
     * "reserve {"type":"continent","eventValue":"AM"}" gives AM.
     */
    private fun continent() = JSONObject(events.last { "continent" in it }.removePrefix("reserve ")).getString("eventValue")

    @Test
    fun initializeSendsTheSwitchesAndTheContinent() {
        // With this switch off, open_userCenter goes out with status 0 while the other switches
        // stay 1.
        server.initConfig["userCenter"] = false
        startGame().initialize()
        assertEquals(listOf("initialized true", """reserve {"type":"open_share","status":1}""",
            """reserve {"type":"open_userCenter","status":0}""", """reserve {"type":"open_community","status":1}""",
            """reserve {"type":"continent","eventValue":"AM"}"""), events)
        // 大洲来自 assets/area 按地区（这里是 US）查得的 NA
        assertEquals("NA", BasicInfo.getInstance().continent)
        // Each value is put into BasicInfo and initialize rerun; the game gets a coarser region:
        // NA and SA go out as AM, EU stays EU, AF and an unknown value go out as AS.
        val sent = listOf("SA", "EU", "AF", "UNKNOWN").map { BasicInfo.getInstance().continent = it; gameActivity.initialize(); continent() }
        assertEquals(listOf("AM", "EU", "AS", "AS"), sent)
    }

    @Test
    fun loginBeforeInitFinishesIsCarriedOutWhenInitSucceeds() {
        // 服务器扣住初始化的回复，直到游戏已调用登录
        val reply = CountDownLatch(1)
        // The tamper hook blocks the server's thread on the latch, for at most 10 seconds, then
        // returns the reply unchanged.
        server.tamper = { reply.await(10, TimeUnit.SECONDS); it }
        startGame(wait = false).login("")
        idle()
        // Nothing has opened yet: the login request waits while init is still pending.
        assertNull(shadowOf(game).peekNextStartedActivity())
        reply.countDown()
        // Releasing the latch lets init finish, and only then is the pending login carried out.
        waitFor("the login page") { shadowOf(game).peekNextStartedActivity() != null }
        assertEquals("TAG_PAGE_LOGIN_HOME", startedUi().page())
    }

    @Test
    fun initializeBeforeInitFinishesGetsTheSwitchesWhenInitSucceeds() {
        val reply = CountDownLatch(1)
        server.tamper = { reply.await(10, TimeUnit.SECONDS); it }
        startGame(wait = false).initialize()
        reply.countDown()
        // Five entries: initialized plus the share, user-centre, community and continent events,
        // sent only after the held init completes.
        waitFor("the switches") { events.size == 5 }
        assertEquals(listOf("initialized true", """reserve {"type":"open_share","status":1}""",
            """reserve {"type":"open_userCenter","status":1}""", """reserve {"type":"open_community","status":1}""",
            """reserve {"type":"continent","eventValue":"AM"}"""), events)
    }

    @Test
    fun guestLoginDeliversTheTokenEvent() {
        startGame().login("")
        val ui = startedUi()
        ui.tap("btn_login_guest")
        waitFor("the bind prompt") { ui.curFragment?.tag == "TAG_PAGE_ALERTBIND" }
        ui.tap("skip")
        // The fake server holds a single account, the guest just created, and the game gets its
        // auth token.
        assertEquals(listOf("""login {"token":"${server.accounts.values.single().authToken}"}"""), events)
    }

    @Test
    fun payTurnsTheGameJsonIntoAPaymentInfoForTheStore() {
        server.products["com.zenlerel.mfdq4.99"] = 499
        startGame()
        // Logs in directly through the presenter, bypassing the UI; idle delivers the posted value
        // on the main looper.
        CommonDataDepot.loginResultLiveData.postValue(runBlocking { UserTaskPresenter.guestLogin() })
        idle()
        waitForStoreDetails()
        BillingClient.nextFlowResponse = BillingClient.BillingResponseCode.OK
        gameActivity.pay("""{"ProductDesc":"60 gems","ZoneID":"z1","RoleLevel":"3","RoleName":"Ann","ZoneName":"Zone 1",
            "ProductName":"Gems","RoleID":"r1","VIP":"0","UserID":"u1","Ratio":10}""", "o1", "gems60", 4.99)
        waitFor("the paid order") { server.orders.values.singleOrNull()?.status == "paid" }
        val order = server.orders.values.single()
        // The server's order carries the store id com.zenlerel.mfdq4.99 and 499 cents in USD, not
        // the game's gems60 and 4.99.
        assertEquals(listOf("com.zenlerel.mfdq4.99", 499, "USD"), listOf(order.goodsId, order.amount, order.currency))
    }

    @Test
    fun roleReportsReachCreateLoginAndUpdate() {
        val role = { level: Int -> """{"RoleID":"r1","RoleLevel":"$level","RoleName":"Ann","ZoneID":"z1","ZoneName":"Zone 1",
            "VIP":"2","CreateTime":"","UserID":"u1","roleCapability":"1500"}""" }
        val game = startGame()
        val reported = ArrayList<String>()
        for (report in listOf(game::reportCreateRole, game::reportLoginRole, game::reportLevelUp)) {
            // Levels 1, 2 and 3 in turn, since reported grows by one per report.
            report(role(reported.size + 1))
            idle()
            CommonDataDepot.roleInfoLiveData.value!!.run {
                // Read back from roleInfoLiveData after idling: an empty CreateTime gives
                // roleCTime 0 and roleCapability becomes battleStrength.
                reported += "$serverId $serverName $platformUId $roleId $roleName $roleLevel $vipLevel $battleStrength $roleCTime"
            }
        }
        assertEquals((1..3).map { "z1 Zone 1 u1 r1 Ann $it 2 1500 0" }, reported)
        // 角色登录后还告诉游戏支付配置和好评开关
        assertEquals(listOf("""reserve {"type":"sdk_data","payConfig":"en","paySymbol":"USD"}""",
            """reserve {"type":"open_rateGame","status":1}"""), events)
    }

    @Test
    fun eachReserveCallbackReachesItsSdkCall() {
        server.initConfig["cancelUserAddress"] = "https://example.com/delete"
        val game = startGame()
        // Set synchronously, so the login is in place before the callbacks below run.
        CommonDataDepot.loginResultLiveData.value = runBlocking { UserTaskPresenter.guestLogin() }
        for (type in listOf("app_openUserCenter", "vipCenter", "cancelUser", "fb_community")) game.reserveCallback("""{"type":"$type"}""")
        game.reserveCallback("""{"type":"questionnaire","eventValue":"https://example.com/q"}""")
        val intents = started()
        // The first three open SDK pages; the last two carry no page extra, being plain links
        // checked next.
        assertEquals(listOf("TAG_PAGE_USERCENTER", "TAG_PAGE_VIPCENTER", "TAG_PAGE_WEBVIEW", null, null),
            intents.map { it.getStringExtra(SdkUiActivity.EXTRA_PAGE) })
        assertEquals(listOf("https://www.facebook.com/mfdq", "https://example.com/q"), intents.drop(3).map { it.dataString })
        game.reserveCallback("""{"type":"fb_share"}""")
        game.reserveCallback("""{"type":"eventReport","eventName":"level_up","eventValue":"lvl001"}""")
        game.reserveCallback("""{"type":"rate_game"}""")
        idle()
        // The event token Adjust records is the callback's eventValue.
        assertEquals("https://example.com/mfdq", ShareDialog.shared.single().contentUrl.toString())
        assertEquals("lvl001", Adjust.trackedEvents.last().eventToken)
        val rateUs = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(game.getString(R.string.tips_rateus), shadowOf(rateUs).message)

        // 不认识的类型和没有类型的消息什么都不做
        val tracked = Adjust.trackedEvents.size
        game.reserveCallback("""{"type":"open_shop"}""")
        game.reserveCallback("""{"eventName":"level_up","eventValue":"lvl001"}""")
        idle()
        assertTrue(started().isEmpty())
        // Same dialog object, so no second rate prompt appeared; the counts below show no new
        // Adjust event and still one share.
        assertSame(rateUs, ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(listOf(tracked, 1), listOf(Adjust.trackedEvents.size, ShareDialog.shared.size))
        // None of the callbacks, recognised or not, sent the game an event.
        assertTrue(events.isEmpty())
    }

    @Test
    fun logoutAndExitDeliverTheirEvents() {
        val game = startGame()
        CommonDataDepot.loginResultLiveData.postValue(runBlocking { UserTaskPresenter.guestLogin() })
        game.logout("")
        idle()
        game.exit()
        // After logout and exit the shared login result is null.
        assertNull(CommonDataDepot.loginResultLiveData.value)
        assertEquals(listOf("logout null", "exit null"), events)
    }
}
