/*
 * Adapts the store-payment interface to GoogleStorePresenter. Initialization connects the billing
 * client and SKU queries pass straight through. A purchase stamps the channel id in prePay before
 * the inherited pre-pay step runs, then launches the billing flow.
 */
package com.prinoren.googlepay

import android.app.Activity

import com.prinoren.core.common.util.ContextUtil
import com.prinoren.task.bean.PaymentInfo
import com.prinoren.task.inf.IStorePayPresenter

class StorePayPresenter : IStorePayPresenter {

    companion object {
        @JvmStatic
        val instance: StorePayPresenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            StorePayPresenter()
        }
    }

    /**
     * prePay writes this into every PaymentInfo, so changing it changes the channel each order
     * reports.
     */
    override var payChannelId: Int = 1051

    override fun initStorePay() {
        GoogleStorePresenter.connectBillingClient()
    }

    override fun querySkuDetailsInternal(inAppSkuList: List<String>, subSkuList: List<String>) {
        GoogleStorePresenter.querySkuDetailsInternal(inAppSkuList, subSkuList)
    }

    override fun prePay(
        activity: Activity,
        paymentInfo: PaymentInfo,
        preCallback: (activity: Activity, paymentInfo: PaymentInfo) -> Unit
    ) {
        paymentInfo.payChannelId = payChannelId
        super.prePay(activity, paymentInfo, preCallback)
    }

    override suspend fun launchStorePay(activity: Activity, paymentInfo: PaymentInfo, notifyUrl: String?) {
        // Launches with the game activity from ContextUtil instead of the passed activity, keyed
        // by goods id, platform user id and platform order id.
        GoogleStorePresenter.launchBillingFlow(
            ContextUtil.getGameActivity(),
            paymentInfo.goodsId,
            paymentInfo.platformUId,
            paymentInfo.platformOrderId
        )
    }

}
