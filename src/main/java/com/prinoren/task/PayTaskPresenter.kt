/*
 * Sends payment requests to the SDK backend. It can create an order from a PaymentInfo, verify a
 * store purchase tied to an in-game order, or verify a pre-registration or gift purchase made
 * outside the game. Each call builds a request bean, posts it as JSON through OkHttpUtil and
 * parses the reply into a result type. If no reply arrives, the call returns a result carrying
 * FAIL_NORESPONE instead of null. Successful verifications report app events through
 * AppEventsPresenter, and createOrder keeps the order it created in shared object state.
 */
package com.prinoren.task

import com.prinoren.appevents.AppEventsPresenter
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.util.Base64Coder
import com.prinoren.core.common.util.http.OkHttpUtil
import com.prinoren.task.bean.PaymentInfo
import com.prinoren.task.bean.request.CreateOrderData
import com.prinoren.task.bean.request.InGamePayNotifyData
import com.prinoren.task.bean.request.OutsidePayNotifyData
import com.prinoren.task.bean.response.BaseResult
import com.prinoren.task.bean.response.CreateOrderResult
import com.prinoren.task.bean.response.PayNotifyResult
import com.prinoren.task.constant.TaskConfig
import com.prinoren.task.inf.StoreGoodsType
import java.util.Locale

object PayTaskPresenter {
    /**
     * Cached from the last successful createOrder. The purchase event reports the amount and
     * currency that each notify is given for its own order.
     */
    private var lastPlatformOrderId:String?=null
    private var lastAmount:Int=0
    private var lastCurrency:String?=null
    /**
     * The three cached fields change only when the server reports success, so a failed or
     * unanswered call leaves the values from the previous successful order in place.
     */
    suspend fun createOrder(paymentInfo :PaymentInfo) :CreateOrderResult{
        val url= TaskConfig.buildBaseApiUrl("/sdk/Pay/order")
        val orderData=createOrderData(paymentInfo)
        val re=OkHttpUtil.getInstance().postJsonData(url,orderData,CreateOrderResult::class.java)
        if(re?.res?.isSuccess == true){
            lastPlatformOrderId=re?.platformOrderId
            lastAmount=orderData.amount
            lastCurrency=orderData.currency
        }
        // Callers never get null: a missing response becomes a FAIL_NORESPONE result.
        return re?:CreateOrderResult(BaseResult(CommonStatusCode.FAIL_NORESPONE.code, CommonStatusCode.FAIL_NORESPONE.des))
    }
    fun createOrderData(paymentInfo :PaymentInfo):CreateOrderData{
        val orderData= CreateOrderData()
        orderData.platformUId=paymentInfo.platformUId
        orderData.authToken=paymentInfo.authToken
        orderData.serverId=paymentInfo.serverId
        orderData.serverName=paymentInfo.serverName
        orderData.roleId=paymentInfo.roleId
        orderData.roleName=paymentInfo.roleName
        orderData.productCode=paymentInfo.productCode
        orderData.amount=paymentInfo.amount
        // Currency is upper-cased using the default locale, so "usd" is sent as "USD", and that
        // same upper-cased value is what gets cached.
        orderData.currency=paymentInfo.currency.uppercase(Locale.getDefault())
        orderData.gameOrderId=paymentInfo.gameOrderId
        orderData.gameExt=paymentInfo.gameExt
        orderData.notifyAddress=paymentInfo.notifyAddress
        orderData.platformToken=paymentInfo.platformToken
        orderData.payChannelId=paymentInfo.payChannelId
        return orderData
    }
    suspend fun inGamePayNotify(
        storeGoodsType: StoreGoodsType,
        platformOrderId:String?,
        purchaseStatus:Int= 0,
        goodsId:String?=null,
        purchaseAmount:Int=0,
        purchaseCurrency:String?=null,
        purchaseData:String?=null,
        purchaseSign:String?=null
    ) : PayNotifyResult {
        val data= InGamePayNotifyData().apply {
            this.platformOrderId=platformOrderId
            this.purchaseStatus=purchaseStatus
            this.goodsId=goodsId
            // A null purchaseData is passed to the decoder as an empty string rather than as null.
            this.purchaseData=Base64Coder.decodeAndUnCompress(purchaseData?:"",true)
            this.purchaseSign=purchaseSign
        }
        // Only INAPP goes to the in-app endpoint, and every other StoreGoodsType is verified as a
        // subscription.
        val url= TaskConfig.buildBaseApiUrl(
            when(storeGoodsType){
                StoreGoodsType.INAPP->"/sdk/Pay/inappOrderVerify"
                else->"/sdk/Pay/subsOrderVerify"
            }
        )
        val re=OkHttpUtil.getInstance().postJsonData(url,data,PayNotifyResult::class.java)
        // The purchase event needs both the caller's status to equal SUCCESS and a successful
        // server result. A missing isTestOrder counts as false, and an amount of 499 is reported
        // as 4.99.
        if(purchaseStatus== CommonStatusCode.SUCCESS.code && re?.res?.isSuccess == true){
            // purchaseAmount is kept in cents
            AppEventsPresenter.instance.onPaySucceeded(re?.isTestOrder?:false,platformOrderId?:"", (purchaseAmount / 100.0),purchaseCurrency?:"")
        }
        return re?:PayNotifyResult(BaseResult(CommonStatusCode.FAIL_NORESPONE.code, CommonStatusCode.FAIL_NORESPONE.des))
    }
    suspend fun outsideGamePayNotify(
        storeGoodsType: StoreGoodsType,
        purchaseStatus:Int= 0,
        goodsId:String?,
        purchaseData:String?,
        purchaseSign:String?,
    ):PayNotifyResult{
        val loginInfo=CommonDataDepot.loginResultLiveData.value
        val roleInfo=CommonDataDepot.roleInfoLiveData.value
        var url:String
        // The events in these branches fire before the login check, so they are reported even when
        // the method returns FAIL_NOTLOGGED without sending a request.
        when(storeGoodsType){
            StoreGoodsType.PRE-> {
                url = TaskConfig.buildBaseApiUrl("/sdk/Pay/preOrderVerify")
                AppEventsPresenter.instance.onPreRegistration()
            }
            else->{
                url = TaskConfig.buildBaseApiUrl("/sdk/Pay/giftOrderVerify")
                AppEventsPresenter.instance.onGift()
            }
        }
        // Both the login result and the role info must already be present in CommonDataDepot,
        // because the request copies fields from both of them.
        if(loginInfo==null || roleInfo==null){
            return PayNotifyResult(BaseResult(CommonStatusCode.FAIL_NOTLOGGED.code, CommonStatusCode.FAIL_NOTLOGGED.des))
        }
        val data= OutsidePayNotifyData().apply {
            this.platformUId=loginInfo.platformUId
            this.authToken=loginInfo.authToken
            this.serverId=roleInfo.serverId
            this.serverName=roleInfo.serverName
            this.roleId=roleInfo.roleId
            this.roleName=roleInfo.roleName
            this.purchaseStatus=purchaseStatus
            this.goodsId=goodsId
            this.purchaseData=Base64Coder.decodeAndUnCompress(purchaseData,true)
            this.purchaseSign=purchaseSign
        }
        // The fallback is applied here, which makes re non-null, so the check below reads res
        // directly.
        val re=OkHttpUtil.getInstance().postJsonData(url,data,PayNotifyResult::class.java)?: PayNotifyResult(
            BaseResult(CommonStatusCode.FAIL_NORESPONE.code, CommonStatusCode.FAIL_NORESPONE.des)
        )
        // Only a successful pre-registration verification reports the extra order event, and gift
        // verifications report nothing further.
        if(re.res.isSuccess && storeGoodsType==StoreGoodsType.PRE){
            AppEventsPresenter.instance.onPreRegistrationOrder()
        }
        return re
    }

}
