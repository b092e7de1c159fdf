/*
 * Checks which analytics events the SDK sends to Adjust, Facebook and Firebase for registration,
 * login days and purchases, and that the Adjust id reaches the server. Each test waits for app
 * start, starts the SDK server with one priced product and clears the recorded events, so every
 * assertion sees only what its own calls sent. sent() gathers the three recorders into one triple
 * of lists that is compared whole, so both missing and extra events fail.
 */
package com.prinoren.appevents

import com.prinoren.core.app.TestSdkApplication
import com.adjust.sdk.Adjust
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.util.Base64Coder
import com.prinoren.core.common.util.DebugUtils
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.server.SdkServer
import com.prinoren.waitForAppStart
import com.prinoren.task.InitTaskPresenter
import com.prinoren.task.PayTaskPresenter
import com.prinoren.task.UserTaskPresenter
import com.prinoren.task.bean.PaymentInfo
import com.prinoren.task.bean.request.RegisterData
import com.prinoren.task.bean.request.ReqInitData
import com.prinoren.task.bean.response.LoginResult
import com.prinoren.task.inf.StoreGoodsType
import com.prinoren.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestSdkApplication::class)
class AppEventsTest {
    private lateinit var server: SdkServer
    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
     */
    private val day = 24 * 3600 * 1000L

    @Before
    fun setUp() {
        waitForAppStart()
        server = SdkServer.startForApp()
        // Priced 499 in the smallest unit, which the purchase events report as 4.99.
        server.products["com.zenlerel.mfdq4.99"] = 499
        clearSent()
    }

    @After
    fun tearDown() = server.stop()

    private fun clearSent() {
        Adjust.trackedEvents.clear()
        AppEventsLogger.logged.clear()
        Firebase.analytics.events.clear()
    }

    /** 三家各自收到的：Adjust 的 token，Facebook 和 Firebase 的事件名 */
    private fun sent() = Triple(Adjust.trackedEvents.map { it.eventToken }, AppEventsLogger.logged.map { it.eventName },
        Firebase.analytics.events.map { it.first })

    private suspend fun register(email: String): LoginResult {
        // Requests a code first so the server has one to hand back through emailCode for the
        // registration.
        UserTaskPresenter.sendEmailCode(email, 1)
        return UserTaskPresenter.register(RegisterData().apply {
            this.email = email
            password = "secret1"
            verifyCode = server.emailCode(email)
        })
    }

    @Test
    fun firstLoginLogsRegistration() = runBlocking {
        val guest = UserTaskPresenter.guestLogin()
        // The first guest login sends both a guest-login and a registration event to every
        // service.
        assertEquals(Triple(listOf("gst001", "reg001"), listOf("guest_login", "registration"), listOf("guest_login", "registration")), sent())
        val params = Firebase.analytics.events.last().second!!
        assertEquals(1L, params.get("channelId"))
        assertEquals(guest.platformUId, params.get("platformUId"))
        clearSent()
        // A second guest login sends nothing, and registering by email sends only the registration
        // event.
        UserTaskPresenter.guestLogin()
        register("c@example.com")
        assertEquals(Triple(listOf("reg001"), listOf("registration"), listOf("registration")), sent())
    }

    @Test
    fun laterLoginLogsTheDayEventOnceWhereATokenExists() = runBlocking {
        val uid = register("d@example.com").platformUId
        // Moving the first join date back by 7 days plus 1 s makes the next login count as day 7.
        server.accounts[uid]!!.firstJoinDate -= 7 * day + 1000
        clearSent()
        UserTaskPresenter.ptLogin("d@example.com", "secret1")
        // One more day back makes the second login day 8, which sends no event, so only the day-7
        // event is seen.
        server.accounts[uid]!!.firstJoinDate -= day
        UserTaskPresenter.ptLogin("d@example.com", "secret1")
        assertEquals(Triple(listOf("ld0007"), listOf("login_day_7"), listOf("login_day_7")), sent())
    }

    @Test
    fun paidOrdersLogPurchaseEvents() = runBlocking {
        val login = UserTaskPresenter.guestLogin()
        suspend fun pay(purchase: String = "", notifyTwice: Boolean = false) {
            val order = PayTaskPresenter.createOrder(PaymentInfo.Builder().productCode("com.zenlerel.mfdq4.99").gameOrderId("g")
                .gameExt("g").amount(499).build().apply { platformUId = login.platformUId; authToken = login.authToken })
            // The notify payload is the product JSON, Base64-encoded and then compressed and
            // encoded again; extra fields such as purchaseType are appended inside the object.
            val data = Base64Coder.compressAndEncode(Base64Coder.encodeString("{\"productId\":\"${order.goodsId}\"$purchase}"), true)
            repeat(if (notifyTwice) 2 else 1) {
                assertTrue(PayTaskPresenter.inGamePayNotify(StoreGoodsType.INAPP, order.platformOrderId, CommonStatusCode.SUCCESS.code,
                    order.goodsId, 499, "USD", data, "sig-" + order.platformOrderId).res.isSuccess)
            }
        }
        clearSent()
        // Notifying the same order twice still sends one purchase, and this first purchase also
        // sends the device and user events.
        pay(notifyTwice = true)
        assertEquals(Triple(listOf("iap001", "iapd01", "iapu01"), listOf("purchase", "iap_device", "iap_users"),
            listOf("iap_events", "iap_device", "iap_users")), sent())
        val adjustPurchase = Adjust.trackedEvents[0]
        // 499 from the server becomes 4.99 in USD in every service.
        assertEquals(4.99, adjustPurchase.revenue!!, 0.0)
        assertEquals("USD", adjustPurchase.currency)
        assertEquals(4.99, AppEventsLogger.logged[0].purchaseAmount.toDouble(), 0.0)
        assertEquals(4.99, Firebase.analytics.events[0].second!!.get("amount"))

        clearSent()
        pay()
        // Backdating the last user-event time by more than a day lets the next purchase send it
        // again; the device event is not repeated.
        SharedPreferencesUtils.setLong("hasSentIapUsers", System.currentTimeMillis() - day - 1000)
        pay()
        assertEquals(listOf("iap001", "iap001", "iapu01"), sent().first)

        clearSent()
        pay(",\"purchaseType\":0")
        // purchaseType 0 sends no purchase events unless debug is on, when only the purchase event
        // is sent.
        assertEquals(0, Adjust.trackedEvents.size)
        DebugUtils.getInstance().enableDebug(true)
        pay(",\"purchaseType\":0")
        DebugUtils.getInstance().enableDebug(false)
        assertEquals(listOf("iap001"), sent().first)
    }

    @Test
    fun adjustIdReachesTheServer() {
        val adid = SharedPreferencesUtils.getString("MgAdjustId")
        assertTrue(adid.isNotBlank())
        SharedPreferencesUtils.setBoolean("KEY_NEED_UPDATE_ADID", true)
        runBlocking { InitTaskPresenter.sdkInit(ReqInitData()) }
        val device = BasicInfo.getInstance().deviceId!!
        // Init sends the pending Adjust id with the device id; removing it and waiting for it to
        // come back shows a further update that also clears KEY_NEED_UPDATE_ADID.
        assertEquals(adid, server.adIds.remove(device))
        waitFor("the ad id update") { server.adIds[device] == adid && SharedPreferencesUtils.getBoolean("KEY_NEED_UPDATE_ADID", null) == null }
    }
}
