/*
 * Wraps a store payment presenter whose class is named by the pay_presenter resource and created
 * by reflection. Every member but pay forwards unchanged. pay shows a selection page on the main
 * thread and then suspends on a CompletableDeferred until the page's selectCallback completes it.
 * The chosen value decides whether the store payment runs.
 */
package com.prinoren.select.play

import android.app.Activity
import com.prinoren.browser.SDKBrowser
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.util.ReflectUtil
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.widget.MgToast
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.bean.PaymentInfo
import com.prinoren.task.inf.IStorePayPresenter
import com.prinoren.task.inf.StorePayResult
import com.prinoren.ui.SdkUiPresenter
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 付款前让玩家选择支付方式：2 用 pay_presenter 指定的商店支付，1 到初始化配置的网页支付地址，
 * 0 返回并取消这次支付；配置里没有网页支付时直接用商店支付
 */
class SelectPayPresenter : IStorePayPresenter {

    companion object {
        @JvmStatic
        val instance: SelectPayPresenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SelectPayPresenter()
        }
    }

    /**
     * Created on the first member call; the class name comes from the pay_presenter string
     * resource.
     */
    private val storePay: IStorePayPresenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ReflectUtil.getClassInstance(ResourceUtil.findStringByName("pay_presenter"))
    }

    override var payChannelId: Int
        get() = storePay.payChannelId
        set(value) {
            storePay.payChannelId = value
        }

    override fun initStorePay() = storePay.initStorePay()

    override fun querySkuDetailsInternal(inAppSkuList: List<String>, subSkuList: List<String>) =
        storePay.querySkuDetailsInternal(inAppSkuList, subSkuList)

    override fun prePay(activity: Activity, paymentInfo: PaymentInfo, preCallback: (Activity, PaymentInfo) -> Unit) =
        storePay.prePay(activity, paymentInfo, preCallback)

    override suspend fun launchStorePay(activity: Activity, paymentInfo: PaymentInfo, notifyUrl: String?) =
        storePay.launchStorePay(activity, paymentInfo, notifyUrl)

    override suspend fun pay(activity: Activity, paymentInfo: PaymentInfo): StorePayResult {
        val webPlayAddress = CommonDataDepot.configLiveData.value?.webPlayAddress
        // A null or blank web address skips the selection page and pays in the store directly.
        if (webPlayAddress.isNullOrBlank()) return storePay.pay(activity, paymentInfo)
        // Connects the page callback to this suspended call; pay resumes once the callback
        // completes it.
        val select = CompletableDeferred<Int>()
        withContext(Dispatchers.Main) {
            // Replaced on every pay call, so only the newest pending selection receives the page
            // result.
            SdkUiPresenter.instance.selectCallback = {
                if (it == 1) {
                    // Choice 1 opens the browser and shows a tip before the deferred is completed.
                    SDKBrowser.openUrl(activity, webPlayAddress)
                    MgToast.showLongTimeToast(activity, ResourceUtil.findStringByName("tips_play_web"))
                }
                select.complete(it)
            }
            SdkUiPresenter.instance.showSdkUi(activity, "TAG_PAGE_SELECT")
        }
        // 选了网页支付或返回时，这次应用内的支付以取消结束
        return when (select.await()) {
            // Only 2 goes to the store; 0, 1 or any other value gives CANCEL with a null platform
            // order id and the game's order id and ext.
            2 -> storePay.pay(activity, paymentInfo)
            else -> StorePayResult(paymentInfo.platformUId, null, CommonStatusCode.CANCEL.code, CommonStatusCode.CANCEL.des,
                paymentInfo.gameOrderId, paymentInfo.gameExt)
        }
    }
}
