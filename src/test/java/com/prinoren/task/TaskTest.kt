/*
 * Covers the SDK's start-up call and its local storage. sdkInit is checked for the config it
 * returns, for the device ids it sends to the server and for how it creates and stores a new
 * device id. It is also checked for refusing an answer that was changed on the way. Order records
 * are checked through DBTaskPresenter, and the saved login is checked by reading it back through a
 * fresh SaveAbleLiveData.
 */
package com.prinoren.task

import com.prinoren.core.app.TestSdkApplication
import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.util.Base64Coder
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.server.SdkServer
import com.prinoren.task.bean.request.ReqInitData
import com.prinoren.task.bean.response.LoginResult
import com.prinoren.task.db.InGameOrder
import com.prinoren.task.db.OutsideGameOrder
import com.prinoren.waitForAppStart
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = TestSdkApplication::class)
class TaskTest {
    private lateinit var server: SdkServer

    @Before
    fun setUp() {
        waitForAppStart()
        server = SdkServer.startForApp()
        // This priced product is what comes back as the only in-app goods in the init config.
        server.products["com.zenlerel.mfdq4.99"] = 499
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun initReturnsConfigAndSendsTheDeviceIds() {
        val result = runBlocking { InitTaskPresenter.sdkInit(ReqInitData()) }
        assertTrue(result.res.isSuccess)
        assertEquals(30, result.heartbeatInterval)
        assertEquals(listOf("com.zenlerel.mfdq4.99"), result.goods!!.inapp!!.toList())
        // The server keeps the id stored under "MgAdjustId", keyed by the device id that init
        // sent.
        assertEquals(SharedPreferencesUtils.getString("MgAdjustId"), server.adIds[BasicInfo.getInstance().deviceId])
    }

    @Test
    fun initMakesADeviceIdAndStoresItEncoded() {
        // The device id and its saved copy are both cleared, so init has to make a new id.
        BasicInfo.getInstance().deviceId = null
        SharedPreferencesUtils.remove("adDeviceId")
        runBlocking { InitTaskPresenter.sdkInit(ReqInitData()) }
        val deviceId = BasicInfo.getInstance().deviceId!!
        // The saved value is the new id compressed and Base64 encoded. Decoding it must give back
        // the id exactly.
        assertEquals(deviceId, Base64Coder.decodeAndUnCompress(SharedPreferencesUtils.getString("adDeviceId"), true))
    }

    @Test
    fun tamperedAnswerIsRefused() {
        // The answer text is changed after the server builds it, so the interval in it becomes 1.
        // The client has to reject this with FAIL_NORESPONE rather than use the value.
        server.tamper = { it.replace("\"heartbeatInterval\":30", "\"heartbeatInterval\":1") }
        val result = runBlocking { InitTaskPresenter.sdkInit(ReqInitData()) }
        assertEquals(CommonStatusCode.FAIL_NORESPONE.code, result.res.code)
    }

    @Test
    fun ordersAreKeptInTheDatabase() {
        val inGame = InGameOrder("PO1", "com.zenlerel.mfdq4.99", "data", "sign", 499, "USD")
        val outside = OutsideGameOrder("pre.1", "data", "sign-2")
        DBTaskPresenter.insertInGameOrder(inGame)
        DBTaskPresenter.insertOutsideGameOrder(outside)
        // In-game orders are looked up by their first field, "PO1". Outside orders are looked up
        // by their signature, "sign-2".
        assertEquals(inGame, DBTaskPresenter.getInGameOrder("PO1"))
        assertEquals(outside, DBTaskPresenter.getOutsideGameOrder("sign-2"))
        // An id with no row gives null.
        assertNull(DBTaskPresenter.getInGameOrder("PO2"))
        assertEquals(listOf(inGame), DBTaskPresenter.getAllInGameOrders())
        assertEquals(listOf(outside), DBTaskPresenter.getAllOutsideGameOrders())
        DBTaskPresenter.deleteInGameOrder(inGame)
        DBTaskPresenter.deleteOutsideGameOrder(outside)
        assertTrue(DBTaskPresenter.getAllInGameOrders().isEmpty())
        assertTrue(DBTaskPresenter.getAllOutsideGameOrders().isEmpty())
    }

    @Test
    fun savedValuesComeBackAfterARestart() {
        val login = LoginResult().apply { platformUId = "U1"; authToken = "t" }
        CommonDataDepot.loginResultLiveData.postValue(login)
        // A new SaveAbleLiveData for the same class reads back the login that was posted, which is
        // how a restart is modelled.
        val restored = SaveAbleLiveData.createInstance(LoginResult::class.java).value!!
        assertEquals("U1", restored.platformUId)
        // The restored login comes back with isVerified true.
        assertTrue(restored.isVerified)
        CommonDataDepot.loginResultLiveData.postValue(null)
        // The null is only applied once the main looper has run. After that, a fresh instance has
        // no value.
        ShadowLooper.idleMainLooper()
        assertNull(SaveAbleLiveData.createInstance(LoginResult::class.java).value)
        // The saved entry's key is the class name with dots turned into underscores, and the entry
        // is empty once the login is cleared.
        assertFalse(SharedPreferencesUtils.getString("com_prinoren_task_bean_response_LoginResult").isNotEmpty())
    }
}
