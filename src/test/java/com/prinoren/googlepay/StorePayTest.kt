/*
 * Robolectric tests of the store purchase flow against an in-process SdkServer and a scripted
 * BillingClient. setUp runs in a fixed order: wait for app start, start the server, register a
 * priced product, log in as guest, open a game activity, then initialise store pay and query
 * product details. pay() calls prePay on the main thread and runs the payment in an IO coroutine,
 * then waits for the result. Tests compare the result code with the server's order record and with
 * the local table of unfinished orders.
 */
package com.prinoren.googlepay

import android.app.Activity
import android.content.Intent
import com.android.billingclient.api.BillingClient
import com.prinoren.core.app.TestSdkApplication
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.constant.PayStatusCode
import com.prinoren.server.SdkServer
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.DBTaskPresenter
import com.prinoren.task.InitTaskPresenter
import com.prinoren.task.UserTaskPresenter
import com.prinoren.task.bean.PaymentInfo
import com.prinoren.task.bean.RoleInfo
import com.prinoren.task.bean.request.ReqInitData
import com.prinoren.task.bean.response.LoginResult
import com.prinoren.task.inf.IStorePayPresenter
import com.prinoren.task.inf.StorePayResult
import com.prinoren.waitFor
import com.prinoren.waitForAppStart
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestSdkApplication::class)
class StorePayTest {
    private lateinit var server: SdkServer
    private lateinit var login: LoginResult
    private lateinit var game: Activity

    @Before
    fun setUp() {
        waitForAppStart()
        server = SdkServer.startForApp()
        // The price 499 matches the amount that pay() sends by default.
        server.products["com.zenlerel.mfdq4.99"] = 499
        login = runBlocking { UserTaskPresenter.guestLogin() }
        CommonDataDepot.loginResultLiveData.postValue(login)
        // postValue delivers on the main thread later, so the test waits until the value really is
        // this login.
        waitFor("login") { CommonDataDepot.loginResultLiveData.value == login }
        game = Robolectric.buildActivity(Activity::class.java, Intent("com.prinoren.action.main")).setup().get()
        // 初始化后连上商店、登记下发的商品，并在这里查到商品详情；
        // 登记时起的后台查询要等主线程空下来才开始，那时详情已在，不会两处同时写
        IStorePayPresenter.initStorePay()
        IStorePayPresenter.querySkuDetails(runBlocking { InitTaskPresenter.sdkInit(ReqInitData()) })
        runBlocking { GoogleStorePresenter.queryInAppSkuDetails() }
    }

    @After
    fun tearDown() = server.stop()

    /** 像游戏那样先 prePay 再在后台协程里付款；商店的回调在等结果时于主线程上运行 */
    private fun pay(productCode: String = "com.zenlerel.mfdq4.99", amount: Int = 499, beforeResult: () -> Unit = {}): StorePayResult {
        var result: StorePayResult? = null
        val info = PaymentInfo.Builder().productCode(productCode).serverId("s1").roleId("r1").gameOrderId("g1").gameExt("e1")
            .amount(amount).currency("USD").build().apply { platformUId = login.platformUId; authToken = login.authToken }
        // The callback gets the activity and payment info. The result is written from an IO thread
        // and polled by waitFor.
        IStorePayPresenter.prePay(game, info) { a, p -> CoroutineScope(Dispatchers.IO).launch { result = IStorePayPresenter.pay(a, p) } }
        // Runs while the payment is in progress, so a test can change server behaviour partway
        // through.
        beforeResult()
        waitFor("the pay result") { result != null }
        return result!!
    }

    @Test
    fun payEndsAsTheStoreAndTheServerSay() {
        // nextFlowResponse scripts what the store's purchase flow answers.
        BillingClient.nextFlowResponse = BillingClient.BillingResponseCode.OK
        val paid = pay()
        assertEquals(CommonStatusCode.SUCCESS.code, paid.code)
        assertEquals("g1", paid.gameOrderId)
        // The server's order record, looked up by the platform order id in the result, must be
        // marked paid.
        assertEquals("paid", server.orders[paid.platformOrderId]!!.status)
        // A verified purchase must leave no row in the local unfinished-order table.
        assertTrue(DBTaskPresenter.getAllInGameOrders().isEmpty())

        // 已消耗，所以同一商品能再买；没付款时是商店的失败码，用户取消时是 CANCEL
        val unpaid = pay()
        assertEquals(BillingClient.BillingResponseCode.ERROR, unpaid.code)
        // The server records a failed order as "failed " followed by the store's code.
        assertEquals("failed ${unpaid.code}", server.orders[unpaid.platformOrderId]!!.status)
        BillingClient.nextFlowResponse = BillingClient.BillingResponseCode.USER_CANCELED
        assertEquals(CommonStatusCode.CANCEL.code, pay().code)

        server.products["com.zenlerel.mfdq9.99"] = 999
        // This product is added only after setUp queried product details, and its payment must end
        // with NOPRODUCT.
        assertEquals(PayStatusCode.NOPRODUCT.code, pay("com.zenlerel.mfdq9.99", 999).code)
    }

    @Test
    fun unverifiedPurchaseIsKeptAndSentAgainOnceARoleIsSet() {
        BillingClient.nextFlowResponse = BillingClient.BillingResponseCode.OK
        val result = pay {
            // 订单建好后，核对购买的回复在路上被改掉
            repeat(500) { if (IStorePayPresenter.platformOrderId == null) Thread.sleep(10) }
            server.tamper = { it.replace("\"isTestOrder\":true", "\"isTestOrder\":false") }
        }
        // The changed reply must end the payment with FAIL_NORESPONE.
        assertEquals(CommonStatusCode.FAIL_NORESPONE.code, result.code)
        val stored = DBTaskPresenter.getAllInGameOrders().single()
        // The single stored row must keep the order id, the amount 499 and the currency USD.
        assertEquals(listOf(result.platformOrderId, 499, "USD"), listOf(stored.platformOrderId, stored.purchaseAmount, stored.purchaseCurrency))

        // Posting role info must cause the stored row to be sent again. The wait ends only when
        // the table is empty.
        CommonDataDepot.roleInfoLiveData.postValue(RoleInfo.Builder().serverId("s1").roleId("r1").build())
        waitFor("the record to be sent again") { DBTaskPresenter.getAllInGameOrders().isEmpty() }
    }
}
