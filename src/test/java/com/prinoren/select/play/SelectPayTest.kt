/*
 * Tests the payment-method select page that a config with a web pay address puts in front of store
 * payment. The setup registers a product, logs in as guest, stores a config with the web pay
 * address, opens a game activity and loads store product details. pay(choice) starts a payment as
 * a game does, finds the started SdkUiActivity intent, launches that activity by hand, taps the
 * choice, tears the activity down and waits for the result. With web pay removed, the page must
 * not appear at all.
 */
package com.prinoren.select.play

import android.app.Activity
import android.content.Intent
import android.view.View
import com.android.billingclient.api.BillingClient
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.googlepay.GoogleStorePresenter
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.InitTaskPresenter
import com.prinoren.task.UserTaskPresenter
import com.prinoren.task.bean.PaymentInfo
import com.prinoren.task.bean.request.ReqInitData
import com.prinoren.task.bean.response.LoginResult
import com.prinoren.task.inf.IStorePayPresenter
import com.prinoren.task.inf.StorePayResult
import com.prinoren.ui.SdkUiActivity
import com.prinoren.ui.SdkUiPresenter
import com.prinoren.ui.SdkUiTestBase
import com.prinoren.waitFor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** 付款前在选择页上选商店支付、网页支付或返回的玩家 */
class SelectPayTest : SdkUiTestBase() {
    private lateinit var login: LoginResult
    private val webPay = "https://pay.example.com/web"

    @Before
    fun signInWithTheStore() {
        server.products["com.zenlerel.mfdq4.99"] = 499
        login = runBlocking { UserTaskPresenter.guestLogin() }
        CommonDataDepot.loginResultLiveData.value = login
        // 下发的配置带上架的商品和网页支付地址
        CommonDataDepot.configLiveData.value = runBlocking { InitTaskPresenter.sdkInit(ReqInitData()) }.apply { webPlayAddress = webPay }
        game = Robolectric.buildActivity(Activity::class.java, Intent("com.prinoren.action.main")).setup().get()
        IStorePayPresenter.initStorePay()
        IStorePayPresenter.querySkuDetails(CommonDataDepot.configLiveData.value!!)
        runBlocking { GoogleStorePresenter.queryInAppSkuDetails() }
    }

    /** 像游戏那样 prePay 后在后台协程里付款；choice 为选择页上点的视图，为空时不应出现选择页 */
    private fun pay(choice: String?): StorePayResult {
        var result: StorePayResult? = null
        // The payment info sets no server, role or currency, only product, order, extra field and
        // amount.
        val info = PaymentInfo.Builder().productCode("com.zenlerel.mfdq4.99").gameOrderId("g1").gameExt("e1").amount(499).build()
            .apply { platformUId = login.platformUId; authToken = login.authToken }
        IStorePayPresenter.prePay(game, info) { a, p -> CoroutineScope(Dispatchers.IO).launch { result = IStorePayPresenter.pay(a, p) } }
        if (choice != null) {
            var intent: Intent? = null
            waitFor("the select page") {
                // firstOrNull stops at the first SdkUiActivity intent. Intents for other
                // activities that come before it are consumed and dropped.
                intent = generateSequence { shadowOf(game).nextStartedActivity }.firstOrNull { it.component?.className == SdkUiActivity::class.java.name }
                intent != null
            }
            // The intent is only recorded, so the activity is built and taken to resumed by hand.
            val controller = Robolectric.buildActivity(SdkUiActivity::class.java, intent).setup()
            val ui = controller.get().also { idle() }
            assertEquals("TAG_PAGE_SELECT", ui.page())
            // "system back" is a special value meaning the system back key. Any other choice is a
            // view name to tap.
            if (choice == "system back") ui.onBackPressed() else ui.tap(choice)
            assertTrue(ui.isFinishing)
            // Destroying the controller ends this UI before the next pay opens another one.
            controller.pause().stop().destroy()
        }
        waitFor("the pay result") { result != null }
        return result!!
    }

    @Test
    fun mainChoicePaysInTheStoreSubChoiceOpensTheWebPayAndBackCancels() {
        BillingClient.nextFlowResponse = BillingClient.BillingResponseCode.OK
        val paid = pay("btn_select_main")
        assertEquals(CommonStatusCode.SUCCESS.code, paid.code)
        assertEquals("paid", server.orders[paid.platformOrderId]!!.status)

        // The web choice cancels the store payment but opens the web pay address and shows the
        // web-pay toast.
        assertEquals(CommonStatusCode.CANCEL.code, pay("btn_select_sub").code)
        assertEquals(webPay, generateSequence { shadowOf(game).nextStartedActivity }.last { it.action == Intent.ACTION_VIEW }.dataString)
        assertEquals(ResourceUtil.findStringByName("tips_play_web"), toast())

        assertEquals(CommonStatusCode.CANCEL.code, pay("back").code)
        assertEquals(CommonStatusCode.CANCEL.code, pay("system back").code)
        // Across four payments, only the main-choice payment created a server order.
        assertEquals(1, server.orders.size)

        // 没有网页支付时不出选择页，直接用商店支付
        CommonDataDepot.configLiveData.value!!.webPlayAddress = null
        BillingClient.nextFlowResponse = BillingClient.BillingResponseCode.OK
        assertEquals(CommonStatusCode.SUCCESS.code, pay(null).code)
        // No SdkUiActivity intent may have been started for the direct store payment.
        assertTrue(generateSequence { shadowOf(game).nextStartedActivity }.none { it.component?.className == SdkUiActivity::class.java.name })
    }

    @Test
    fun extraLabelShowsTheLoginExtraAndHidesAtZero() {
        login.extra = 15
        var ui = open("TAG_PAGE_SELECT")
        // A login extra of 15 must show the label as "Extra 15%".
        assertEquals("Extra 15%", ui.text("tv_select_extra"))
        assertEquals(View.VISIBLE, ui.view("tv_select_extra").visibility)
        // The UI is closed before reopening, so the second open shows the page with the new value.
        SdkUiPresenter.instance.closeSdkUi()
        login.extra = 0
        ui = open("TAG_PAGE_SELECT")
        assertEquals(View.GONE, ui.view("tv_select_extra").visibility)
    }
}
