/*
 * Runs one store purchase at a time for a game. An implementation class, picked at runtime from a
 * string resource, creates nothing itself but launches the store flow after pay() has the server
 * create an order. It then reports back through onStorePayResult, which notifies the server and
 * publishes a result into a single shared slot. pay() polls that slot. The companion holds the
 * ids, amount and currency of the purchase being waited on, and sorts product ids into categories
 * that pick the notify call. Purchases are saved locally before each notify and removed only after
 * a successful one, so uploadLocalRecord can resend what is left.
 */
package com.prinoren.task.inf

import android.app.Activity
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.util.Base64Coder
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.ReflectUtil
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.DBTaskPresenter
import com.prinoren.task.PayTaskPresenter
import com.prinoren.task.bean.PaymentInfo
import com.prinoren.task.bean.response.ReqInitResult
import com.prinoren.task.db.InGameOrder
import com.prinoren.task.db.OutsideGameOrder
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

interface IStorePayPresenter {

    companion object {
        /**
         * Filled by querySkuDetails. Nothing here removes entries, so a second call appends the
         * same ids again, which the contains() checks tolerate.
         */
        private val preProductList by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ArrayList<String>() }
        private val inappProductList by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ArrayList<String>() }
        private val giftProductList by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ArrayList<String>() }
        private val subsProductList by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ArrayList<String>() }

        /**
         * The class name comes from the "select_presenter" string resource and is instantiated
         * reflectively on first use. Every companion forwarder below goes through this one object.
         */
        private val  instance: IStorePayPresenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            val classFullName: String = ResourceUtil.findStringByName("select_presenter")
            ReflectUtil.getClassInstance(classFullName) as IStorePayPresenter
        }

        /**
         * Single-slot hand-off: written by makePayResult, polled and then cleared by pay.
         */
        private var storePayResult: StorePayResult? = null

        /**
         * Snapshot of the purchase pay() is waiting on, copied after order creation and reset when
         * pay() returns. onStorePayResult uses it to fill ids missing from a failure and to decide
         * whether a result belongs to the waiting call.
         */
        var platformUId : String? = null
        var platformOrderId : String? = null
        var goodsId : String? = null
        var gameOrderId: String? = null
        var gameExt: String? = null
        var amount: Int? = 0
        var currency: String? = null

        /**
         * The checks run in a fixed order, so an id listed as both gift and subs resolves to GIFT.
         * Any id not found, including every id before querySkuDetails has run, is INAPP.
         */
        fun getGoodsType(goodsId: String): StoreGoodsType {
            return when {
                preProductList.contains(goodsId) -> {
                    StoreGoodsType.PRE
                }
                giftProductList.contains(goodsId) -> {
                    StoreGoodsType.GIFT
                }
                subsProductList.contains(goodsId) -> {
                    StoreGoodsType.SUBS
                }
                else -> {
                    StoreGoodsType.INAPP
                }
            }
        }

        fun initStorePay() = instance.initStorePay()

        fun querySkuDetails(reqInitResult: ReqInitResult) {
            // subs is passed as null, so this path never fills the subscription list.
            instance.querySkuDetails(reqInitResult.goods?.pre, reqInitResult.goods?.inapp, reqInitResult.goods?.gift, null)
        }

        fun prePay(activity: Activity, paymentInfo: PaymentInfo,  preCallback: ((Activity, PaymentInfo) -> Unit)) = instance.prePay(activity, paymentInfo, preCallback)

        suspend fun pay(activity: Activity, paymentInfo: PaymentInfo): StorePayResult = instance.pay(activity, paymentInfo)
    }

    var payChannelId: Int

    fun initStorePay()

    /**
     * Each non-blank id is trimmed and dropped if it spells null in any case: " Null " becomes
     * "Null", uppercases to "NULL", and is skipped. Ids from pre, inapp and gift share one
     * deduplicated in-app query list, while subs are queried separately.
     */
    fun querySkuDetails(
        pre: Array<String>?,
        inapp: Array<String>?,
        gift: Array<String>?,
        subs: Array<String>?
    ) {
        val inAppSkuList = ArrayList<String>()
        val subSkuList = ArrayList<String>()
        pre?.forEach { p ->
            if (p.isNotBlank()) {
                val id = p.trim()
                if (id.uppercase(Locale.getDefault()) != "NULL"){
                    preProductList.add(id)
                    if (!inAppSkuList.contains(id)){
                        inAppSkuList.add(id)
                    }
                }
            }
        }
        inapp?.forEach { i ->
            if (i.isNotBlank()) {
                val id = i.trim()
                if (id.uppercase(Locale.getDefault()) != "NULL"){
                    inappProductList.add(id)
                    if (!inAppSkuList.contains(id)){
                        inAppSkuList.add(id)
                    }
                }
            }
        }
        gift?.forEach { g ->
            if (g.isNotBlank()) {
                val id = g.trim()
                if (id.uppercase(Locale.getDefault()) != "NULL"){
                    giftProductList.add(id)
                    if (!inAppSkuList.contains(id)){
                        inAppSkuList.add(id)
                    }
                }
            }
        }
        subs?.forEach { s ->
            if (s.isNotBlank()) {
                val id = s.trim()
                if (id.uppercase(Locale.getDefault()) != "NULL"){
                    subsProductList.add(id)
                    if (!subSkuList.contains(id)){
                        subSkuList.add(id)
                    }
                }
            }
        }

        querySkuDetailsInternal(inAppSkuList, subSkuList)
        // Each call adds another permanent observer, and LiveData requires observeForever on the
        // main thread. Every non-null role info posted afterwards triggers a resend of stored
        // orders.
        CommonDataDepot.roleInfoLiveData.observeForever {
            if (it != null) {
                uploadLocalRecord()
            }
        }
    }

    fun querySkuDetailsInternal(inAppSkuList: List<String>, subSkuList: List<String>)

    /**
     * Throws if no login result is posted yet. On a created order it copies the order into the
     * companion snapshot and launches the store; otherwise it publishes the server's error at
     * once. Either way it then waits on the result slot.
     */
    suspend fun pay(activity: Activity, paymentInfo: PaymentInfo): StorePayResult {
        paymentInfo.platformToken = CommonDataDepot.loginResultLiveData.value!!.platformToken
        val createOrderResult = PayTaskPresenter.createOrder(paymentInfo)
        if (createOrderResult.res.isSuccess) {
            // These throw if the server reports success without returning the ids.
            paymentInfo.platformOrderId = createOrderResult.platformOrderId!!
            paymentInfo.goodsId = createOrderResult.goodsId!!
            platformUId = paymentInfo.platformUId
            platformOrderId = paymentInfo.platformOrderId
            goodsId = paymentInfo.goodsId
            gameOrderId = paymentInfo.gameOrderId
            gameExt = paymentInfo.gameExt
            amount = paymentInfo.amount
            currency = paymentInfo.currency

            launchStorePay(activity, paymentInfo, createOrderResult.notifyUrl)
        } else {
            makePayResult(
                StorePayResult(
                    paymentInfo.platformUId, null, createOrderResult.res.code, createOrderResult.res.msg,
                    paymentInfo.gameOrderId, paymentInfo.gameExt
                )
            )
        }

        // Polls every 50 ms on the IO dispatcher. Once 300000 ms (5 minutes) have passed, it
        // publishes TIMEOUT itself, which ends the loop at the next check. A store result arriving
        // after that no longer matches the cleared snapshot and is not published.
        return withContext(Dispatchers.IO) {
            var ms = System.currentTimeMillis()
            while (storePayResult == null) {
                if (storePayResult == null) {
                    if (System.currentTimeMillis() - ms > 1000 * 60 * 5) { //5min
                        makePayResult(
                            StorePayResult(
                                paymentInfo.platformUId,
                                paymentInfo.platformOrderId,
                                CommonStatusCode.TIMEOUT.code,
                                CommonStatusCode.TIMEOUT.des,
                                paymentInfo.gameOrderId,
                                paymentInfo.gameExt
                            )
                        )
                    }
                }
                try {
                    Thread.sleep(50)
                } catch (t: Throwable) {
                    // If the sleep is interrupted, yield() gives coroutine cancellation a chance
                    // to take effect.
                    yield()
                }
            }

            // Reads and clears the slot and the snapshot, so the next pay() neither returns a
            // stale result nor matches old order ids.
            val payResultTmp = storePayResult!!
            storePayResult = null
            platformUId = null
            platformOrderId = null
            goodsId = null
            gameOrderId = null
            gameExt = null
            amount = 0
            currency = null
            payResultTmp
        }
    }

    /**
     * pay() keeps waiting until something publishes into the result slot, normally through
     * onStorePayResult, or until the timeout fires.
     */
    suspend fun launchStorePay(activity: Activity, paymentInfo: PaymentInfo, notifyUrl: String?)

    suspend fun onStorePayResult(
        platformOrderId: String?,
        goodsId: String?,
        code: Int,
        msg: String? = null,
        purchaseData: String? = null,
        purchaseSign: String? = null
    ) {
        // On failure without an order id, it falls back to the snapshot and gives up silently if
        // that is empty too. A successful result must carry its own order id on the in-game path,
        // or the later oId!! throws.
        var oId = platformOrderId
        var gId = goodsId
        if (code != CommonStatusCode.SUCCESS.code){
            if (oId == null) {
                oId = Companion.platformOrderId
                gId = Companion.goodsId
            }
            if (oId == null) return
        }
        if (gId == null) {
            MgLog.e("goodsId 为空！")
            return
        }
        // PRE or GIFT goods that carry both data and signature take the outside-game path, keyed
        // by signature. Everything else, including every failure, takes the in-game path, keyed by
        // order id.
        val payNotifyResult = when {
            (getGoodsType(gId) == StoreGoodsType.PRE || getGoodsType(gId) == StoreGoodsType.GIFT)
                    && purchaseData != null && purchaseSign != null -> {
                val toGzip = Base64Coder.compressAndEncode(Base64Coder.encodeString(purchaseData), true)
                // A record is inserted only if none exists for this signature, and deleted only
                // when this call inserted it. An already-stored record is left for
                // uploadLocalRecord.
                val order = if (getOutsideGameOrder(purchaseSign) == null) {
                    OutsideGameOrder(gId, toGzip, purchaseSign)
                } else {
                    null
                }
                order?.let { insertOutsideGameOrder(it) }
                val payNotifyResult = PayTaskPresenter.outsideGamePayNotify(getGoodsType(gId), code, gId, toGzip, purchaseSign)
                if (payNotifyResult.res.isSuccess && order != null){
                    deleteOutsideGameOrder(order)
                }
                payNotifyResult
            }
            else -> {
                var toGzip : String? = null
                // Only successes are compressed and stored, and purchaseData must be non-null
                // then. Failures notify with null data and store nothing.
                val order = if (code == CommonStatusCode.SUCCESS.code) {
                    toGzip = Base64Coder.compressAndEncode(Base64Coder.encodeString(purchaseData!!), true)
                    if (getInGameOrder(oId!!) == null) {
                        InGameOrder(
                            oId, gId, toGzip, purchaseSign ?: "",
                            amount ?: 0, currency ?: ""
                        )
                    } else {
                        null
                    }
                } else {
                    null
                }
                order?.let { insertInGameOrder(it) }
                // Amount and currency come from the snapshot, not the parameters, so they are 0
                // and "" when no pay() is waiting.
                val payNotifyResult = PayTaskPresenter.inGamePayNotify(
                    getGoodsType(gId), oId!!, code, gId, amount ?: 0, currency ?: "", toGzip, purchaseSign
                )
                if (payNotifyResult.res.isSuccess && order != null){
                    deleteInGameOrder(order)
                }
                payNotifyResult
            }
        }

        // Only a result for the order pay() is waiting on is published. A late result for an
        // earlier order is notified and stored but leaves the waiting call alone. The !! calls
        // throw if pay() copied null uid, game order id or ext.
        if (Companion.platformOrderId == oId) {
            makePayResult(
                StorePayResult(
                    Companion.platformUId!!, oId,
                    if (code == CommonStatusCode.SUCCESS.code) payNotifyResult.res.code else code,
                    if (code == CommonStatusCode.SUCCESS.code) payNotifyResult.res.msg else msg,
                    Companion.gameOrderId!!,  Companion.gameExt!!
                )
            )
        }
    }

    private fun makePayResult(storePayResult: StorePayResult) {
        // Setting the slot ends pay()'s polling loop. A second write before pay() reads it
        // replaces the first.
        Companion.storePayResult = storePayResult
    }

    /**
     * Two independent coroutines resend every stored record as SUCCESS, using the stored data.
     * Each record is deleted only after the server accepts it, so rejected ones are retried the
     * next time role info is posted. Only the outside-game pass catches exceptions; it prints
     * them, and any remaining records in that loop are skipped.
     */
    fun uploadLocalRecord() {
        RunnableHandler.runWithCoroutine(suspendBlock = {
            val allInGameOrders = getAllInGameOrders()
            if (allInGameOrders.isNotEmpty()) {
                for (inGameOrder in allInGameOrders) {
                    val payNotifyResult =PayTaskPresenter.inGamePayNotify(
                            getGoodsType(inGameOrder.goodsId),
                            inGameOrder.platformOrderId,
                            CommonStatusCode.SUCCESS.code,
                            inGameOrder.goodsId,
                            inGameOrder.purchaseAmount,
                            inGameOrder.purchaseCurrency,
                            inGameOrder.purchaseData,
                            inGameOrder.purchaseSign
                        )
                    if (payNotifyResult.res.isSuccess) {
                        deleteInGameOrder(inGameOrder)
                    }
                }
            }
        })
        RunnableHandler.runWithCoroutine(suspendBlock = {
            try {
                val allOutsideGameOrders = getAllOutsideGameOrders()
                for (outsideGameOrder in allOutsideGameOrders) {
                    val payNotifyResult = PayTaskPresenter.outsideGamePayNotify(
                        getGoodsType(outsideGameOrder.goodsId),
                        CommonStatusCode.SUCCESS.code,
                        outsideGameOrder.goodsId,
                        outsideGameOrder.purchaseData,
                        outsideGameOrder.purchaseSign
                    )
                    if (payNotifyResult.res.isSuccess) {
                        deleteOutsideGameOrder(outsideGameOrder)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    /**
     * By default this just hands the arguments to the callback.
     */
    fun prePay(activity: Activity, paymentInfo: PaymentInfo, preCallback: ((Activity, PaymentInfo) -> Unit)) = preCallback(activity,  paymentInfo)

    //local record begin---------------------------------
    fun getInGameOrder(platformOrderId: String): InGameOrder? = DBTaskPresenter.getInGameOrder(platformOrderId)

    /**
     * onStorePayResult inserts before notifying and deletes only after a successful notify, so a
     * record that outlives a failed call or a crash is found again by getAll… in
     * uploadLocalRecord.
     */
    fun insertInGameOrder(inGameOrder: InGameOrder)  = DBTaskPresenter.insertInGameOrder(inGameOrder)

    fun deleteInGameOrder(inGameOrder: InGameOrder)  = DBTaskPresenter.deleteInGameOrder(inGameOrder)

    fun getAllInGameOrders(): List<InGameOrder> = DBTaskPresenter.getAllInGameOrders()

    /**
     * Outside-game records are looked up by purchase signature, since that path does not use an
     * order id.
     */
    fun getOutsideGameOrder(purchaseSign: String): OutsideGameOrder? = DBTaskPresenter.getOutsideGameOrder(purchaseSign)

    fun insertOutsideGameOrder(outsideGameOrder: OutsideGameOrder)  = DBTaskPresenter.insertOutsideGameOrder(outsideGameOrder)

    fun deleteOutsideGameOrder(outsideGameOrder: OutsideGameOrder)  = DBTaskPresenter.deleteOutsideGameOrder(outsideGameOrder)

    fun getAllOutsideGameOrders(): List<OutsideGameOrder> = DBTaskPresenter.getAllOutsideGameOrders()
    //local record end---------------------------------
}
