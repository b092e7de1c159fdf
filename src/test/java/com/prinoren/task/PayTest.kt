/*
 * Checks store payments end to end against the SdkServer. Each test logs in as a guest, orders a
 * product the server has priced, and then reports the store's purchase through PayTaskPresenter.
 * The tests then read the server's orders, the VIP point total, the gift code and the Adjust
 * events. purchaseData builds the store payload that the notify calls verify. Outside-game
 * purchases also need a role posted to CommonDataDepot.
 */
package com.prinoren.task

import com.adjust.sdk.Adjust
import com.prinoren.core.app.TestSdkApplication
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.util.Base64Coder
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.server.SdkServer
import com.prinoren.waitForAppStart
import com.prinoren.task.bean.PaymentInfo
import com.prinoren.task.bean.RoleInfo
import com.prinoren.task.bean.response.LoginResult
import com.prinoren.task.inf.StoreGoodsType
import com.prinoren.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestSdkApplication::class)
class PayTest {
    private lateinit var server: SdkServer
    private lateinit var login: LoginResult

    @Before
    fun setUp() {
        waitForAppStart()
        server = SdkServer.startForApp()
        // Only this id has a price here, so the 9.99 id is unknown in most tests and creating an
        // order for it fails.
        server.products["com.zenlerel.mfdq4.99"] = 499
        server.preGoods.add("pre.reward")
        login = runBlocking { UserTaskPresenter.guestLogin() }
        // postValue delivers later on the main looper, and waitFor holds the test until the login
        // value is really there.
        CommonDataDepot.loginResultLiveData.postValue(login)
        waitFor("login") { CommonDataDepot.loginResultLiveData.value == login }
    }

    @After
    fun tearDown() = server.stop()

    /** 商店给的购买数据，按 IStorePayPresenter 存的样子 */
    private fun purchaseData(productId: String) =
        Base64Coder.compressAndEncode(Base64Coder.encodeString("{\"orderId\":\"GPA.1\",\"productId\":\"$productId\",\"purchaseToken\":\"t\"}"), true)

    /**
     * The guest's platformUId and authToken are set after build(), on the built PaymentInfo.
     */
    private fun payment(productCode: String, amount: Int) = PaymentInfo.Builder().productCode(productCode).serverId("s1")
        .roleId("r1").gameOrderId("g1").gameExt("g1").amount(amount).currency("usd").build()
        .apply { platformUId = login.platformUId; authToken = login.authToken }

    @Test
    fun orderIsCreatedVerifiedAndCountsForVip() = runBlocking {
        // A product the server has no price for is refused with 2005.
        assertEquals(2005, PayTaskPresenter.createOrder(payment("com.zenlerel.mfdq9.99", 999)).res.code)
        val order = PayTaskPresenter.createOrder(payment("com.zenlerel.mfdq4.99", 499))
        assertEquals("com.zenlerel.mfdq4.99", order.goodsId)
        val id = order.platformOrderId!!
        // The currency is sent as "usd" and kept by the server as "USD".
        assertEquals("USD", server.orders[id]!!.currency)

        val wrong = PayTaskPresenter.inGamePayNotify(StoreGoodsType.INAPP, id, CommonStatusCode.SUCCESS.code,
            order.goodsId, 499, "USD", purchaseData("com.zenlerel.other"), "sig")
        // The payload names a different product than the order, so verification fails with 2006
        // and the order stays unpaid.
        assertEquals(2006, wrong.res.code)
        val paid = PayTaskPresenter.inGamePayNotify(StoreGoodsType.INAPP, id, CommonStatusCode.SUCCESS.code,
            order.goodsId, 499, "USD", purchaseData(order.goodsId!!), "sig")
        assertTrue(paid.res.isSuccess)
        // A verified order is marked paid on the server and is not flagged as a test order.
        assertFalse(paid.isTestOrder)
        assertEquals("paid", server.orders[id]!!.status)

        val second = PayTaskPresenter.createOrder(payment("com.zenlerel.mfdq4.99", 499)).platformOrderId!!
        // A cancel notify carries no payload. The server records the failure with the status code
        // appended, for example "failed " followed by CANCEL's code.
        PayTaskPresenter.inGamePayNotify(StoreGoodsType.SUBS, second, CommonStatusCode.CANCEL.code, "com.zenlerel.mfdq4.99")
        assertEquals("failed ${CommonStatusCode.CANCEL.code}", server.orders[second]!!.status)

        // Only the paid order counts: 499 becomes 4.99 points, and the cancelled second order adds
        // nothing.
        assertEquals(4.99f, VipTaskPresenter.getVipPoint().vipPoints)
        val gift = VipTaskPresenter.getGift().giftCode!!
        // Asking for the gift twice returns the same code.
        assertEquals(gift, VipTaskPresenter.getGift().giftCode)
    }

    @Test
    fun theBuyEventReportsTheVerifiedOrdersOwnAmount() = runBlocking {
        server.products["com.zenlerel.mfdq9.99"] = 999
        val first = PayTaskPresenter.createOrder(payment("com.zenlerel.mfdq4.99", 499)).platformOrderId!!
        // A second, dearer order is created after the first. The event for the first order must
        // still carry 4.99 and not 9.99.
        PayTaskPresenter.createOrder(payment("com.zenlerel.mfdq9.99", 999))
        PayTaskPresenter.inGamePayNotify(StoreGoodsType.INAPP, first, CommonStatusCode.SUCCESS.code,
            "com.zenlerel.mfdq4.99", 499, "USD", purchaseData("com.zenlerel.mfdq4.99"), "sig")
        // Events are matched to the order through their deduplicationId, and the last event for
        // the first order is the one that is checked.
        val bought = Adjust.trackedEvents.last { it.deduplicationId == first }
        assertEquals(listOf(4.99, "USD"), listOf(bought.revenue, bought.currency))
    }

    @Test
    fun outsidePurchasesNeedLoginAndRole() = runBlocking {
        val data = purchaseData("pre.reward")
        val noRole = PayTaskPresenter.outsideGamePayNotify(StoreGoodsType.PRE, CommonStatusCode.SUCCESS.code, "pre.reward", data, "pre-sig")
        // The guest is logged in from setUp, but with no role posted the purchase is refused as
        // not logged in.
        assertEquals(CommonStatusCode.FAIL_NOTLOGGED.code, noRole.res.code)
        CommonDataDepot.roleInfoLiveData.postValue(RoleInfo.Builder().serverId("s1").roleId("r1").build())
        waitFor("role") { CommonDataDepot.roleInfoLiveData.value != null }
        assertTrue(PayTaskPresenter.outsideGamePayNotify(StoreGoodsType.PRE, CommonStatusCode.SUCCESS.code, "pre.reward", data, "pre-sig").res.isSuccess)
        // The server records outside purchases keyed by the signature, here "pre-sig".
        assertEquals("pre.reward", server.outsidePurchases["pre-sig"])
        // The same goods reported as a GIFT purchase are refused with 2006.
        assertEquals(2006, PayTaskPresenter.outsideGamePayNotify(StoreGoodsType.GIFT, CommonStatusCode.SUCCESS.code, "pre.reward", data, "g-sig").res.code)
    }
}
