/*
 * Wraps the Play Billing client in a singleton that connects, loads product details, starts
 * purchases and sends each outcome to StorePayPresenter.onStorePayResult. A successful connection
 * calls querySkuDetailsInternal, whose coroutines load the in-app and subscription details and
 * then poll owned purchases once role info exists. Purchases arrive either through
 * purchasesUpdatedListener or through queryPurchasesAsync, and both routes pass through
 * handlePurchases. Consumable items are consumed there, other items are acknowledged, and a
 * success result carries the decoded order id. Product ids must be stored through
 * querySkuDetailsInternal before launchBillingFlow can find goods, and polling is limited by
 * shared flags and 30-second timestamps.
 */
package com.prinoren.googlepay

import android.app.Activity
import android.util.ArrayMap
import android.util.Base64

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.querySkuDetails
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.constant.PayStatusCode
import com.prinoren.core.common.inf.IGameLifecycle
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.task.CommonDataDepot

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object GoogleStorePresenter : IGameLifecycle {

    @JvmStatic val instance = GoogleStorePresenter

    /**
     * Configured product ids per type; launchBillingFlow rejects any goodsId that is in neither
     * list, and handlePurchase uses membership in the in-app list to decide whether to consume.
     */
    private val inAppSkuList by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { arrayListOf<String>() }
    private val subSkuList by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { arrayListOf<String>() }
    /**
     * Details keyed by sku, filled only by a non-empty query result; an empty map also blocks the
     * matching purchase query.
     */
    private val inAppSkuDetails by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ArrayMap<String, SkuDetails>() }
    private val subSkuDetails by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ArrayMap<String, SkuDetails>() }

    /**
     * isConnecting and isConnected together make connectBillingClient a no-op while a
     * startConnection is pending or done; both are reset on failure so the delayed retry can start
     * again.
     */
    private var isConnecting = false
    private var isConnected = false
    /**
     * Last failure code, appended to the NOTCONNECT message in launchBillingFlow.
     */
    private var connectErrorCode = 0
    private var lastQueryInAppPurchasesTime = 0L
    private var lastQuerySubsPurchasesTime = 0L
    /**
     * In-flight flags set before queryPurchasesAsync and cleared in its callback, so overlapping
     * polls of one type are skipped.
     */
    private var isQueryInAppPurchasesing = false
    private var isQuerySubsPurchasesing = false
    /**
     * Set by handlePurchase; both purchase queries stay silent for 30 s afterwards, so a purchase
     * just reported through the listener is not fetched again by polling right away.
     */
    private var lastPurchaseTime = 0L

    private val storePayPresenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        StorePayPresenter.instance
    }

    private val purchasesUpdatedListener by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // An OK result with a non-null list goes to handlePurchases; anything else is reported
        // with null order and goods ids, since the listener has no order context.
        PurchasesUpdatedListener { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                handlePurchases(purchases)
            } else {
                var code = billingResult.responseCode
                var msg = getMsgFromBillingResult(billingResult.responseCode)
                // Only a cancel is remapped to CommonStatusCode.CANCEL; other codes keep the raw
                // billing code and the getMsgFromBillingResult text, e.g. an unlisted 42 gives
                // "OTHER ERROR(42)".
                if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // 用户取消
                    code = CommonStatusCode.CANCEL.code
                    msg = CommonStatusCode.CANCEL.des
                }
                RunnableHandler.runWithCoroutine(
                    suspendBlock = {
                        storePayPresenter.onStorePayResult(
                            null,
                            null,
                            code,
                            msg
                        )
                    }
                )
            }
        }
    }

    private val billingClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Built on first use with the application context and the purchase listener attached;
        // enablePendingPurchases lets pending purchases arrive later, which handlePurchase ignores
        // until they reach PURCHASED.
        BillingClient.newBuilder(ContextUtil.getApplicationContext()).setListener(purchasesUpdatedListener).enablePendingPurchases().build()
    }

    fun connectBillingClient() {
        // Guards against a second startConnection while one is pending or established.
        if (isConnecting || isConnected) return
        MgLog.d("BillingClient connecting...")
        isConnecting = true
        // The outcome arrives in billingClientStateListener, which sets the flags and loads
        // details.
        billingClient.startConnection(billingClientStateListener)
        // 确保查询后角色信息存在
        CommonDataDepot.roleInfoLiveData.observeForever {
            if (it != null) {
                queryInAppPurchases()
                querySubsPurchases()
            }
        }
    }

    private fun reconnectBillingClient() {
        // Retries after 30 s through connectBillingClient, so the retry does nothing if a
        // connection was made in the meantime.
        RunnableHandler.postDelayed({
            MgLog.d("BillingClient reconnecting...")
            connectBillingClient()
        }, 30 * 1000)
    }

    private val billingClientStateListener = object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                MgLog.v("google play connect success")
                isConnecting = false
                isConnected = true
                // Passes the stored lists themselves, so querySkuDetailsInternal skips copying and
                // just queries with what is already stored.
                querySkuDetailsInternal(inAppSkuList, subSkuList)
            } else {
                // The code is kept for NOTCONNECT messages, and a retry is scheduled.
                connectErrorCode = billingResult.responseCode
                isConnecting = false
                isConnected = false
                reconnectBillingClient()
            }
        }

        override fun onBillingServiceDisconnected() {
            // Retry the connection via startConnection() after a delay.
            connectErrorCode = 9
            isConnecting = false
            isConnected = false
            reconnectBillingClient()
        }
    }

    suspend fun launchBillingFlow(activity: Activity, goodsId: String, platformUId: String, platformOrderId: String) {
        // When not connected, the caller gets NOTCONNECT plus the stored code and no flow starts.
        if (!isConnected) {
            storePayPresenter.onStorePayResult(
                platformOrderId,
                goodsId,
                PayStatusCode.NOTCONNECT.code,
                PayStatusCode.NOTCONNECT.des + " $connectErrorCode"
            )
            return
        }
        if (inAppSkuList.contains(goodsId) || subSkuList.contains(goodsId)) {
            // The in-app map is checked first, so an id present in both lists resolves to in-app
            // details.
            val skuDetails = if (inAppSkuDetails.containsKey(goodsId)) {
                inAppSkuDetails[goodsId]
            } else  {
                subSkuDetails[goodsId]
            }
            // Null when the details query has not filled the map yet or the store returned no
            // entry for that id.
            if (skuDetails != null) {
                val purchaseObfuscatedAccountId = Base64.encodeToString(platformUId.toByteArray(), Base64.DEFAULT)
                val purchaseObfuscatedProfileId = Base64.encodeToString(platformOrderId.toByteArray(), Base64.DEFAULT)
                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setObfuscatedAccountId(purchaseObfuscatedAccountId)
                    .setObfuscatedProfileId(purchaseObfuscatedProfileId)
                    .setSkuDetails(skuDetails)
                    .build()
                var response = billingClient.launchBillingFlow(activity, billingFlowParams)
                var responseCode = response.responseCode
                // OK only means the purchase screen opened; the real result comes later through
                // purchasesUpdatedListener, so only failures are reported here.
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    var message = getMsgFromBillingResult(responseCode)
                    // Already-owned is remapped to PRODUCTOWNED; other failures keep the billing
                    // code and its getMsgFromBillingResult text.
                    if (BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED == responseCode) {
                        responseCode = PayStatusCode.PRODUCTOWNED.code
                        message = PayStatusCode.PRODUCTOWNED.des
                    }
                    storePayPresenter.onStorePayResult(
                        platformOrderId,
                        goodsId,
                        responseCode,
                        message
                    )
                }
            } else {
                // 当前商店无此商品信息
                storePayPresenter.onStorePayResult(
                    platformOrderId,
                    goodsId,
                    PayStatusCode.NOPRODUCTINSTORE.code,
                    PayStatusCode.NOPRODUCTINSTORE.des
                )
            }
        } else {
            // 商品没有配置
            storePayPresenter.onStorePayResult(
                platformOrderId,
                goodsId,
                PayStatusCode.NOPRODUCT.code,
                String.format(PayStatusCode.NOPRODUCT.des, goodsId)
            )
        }
    }

    internal fun getMsgFromBillingResult(responseCode: Int): String {
        // Known billing codes become "NAME(code)" and anything unlisted becomes "OTHER
        // ERROR(code)".
        return when (responseCode) {
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> {
                "SERVICE_TIMEOUT($responseCode)"
            }
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                "FEATURE_NOT_SUPPORTED($responseCode)"
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                "SERVICE_DISCONNECTED($responseCode)"
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                "USER_CANCELED($responseCode)"
            }
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                "SERVICE_UNAVAILABLE($responseCode)"
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                "BILLING_UNAVAILABLE($responseCode)"
            }
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                "ITEM_UNAVAILABLE($responseCode)"
            }
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                "DEVELOPER_ERROR($responseCode)"
            }
            BillingClient.BillingResponseCode.ERROR -> {
                "ERROR($responseCode)"
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                "ITEM_ALREADY_OWNED($responseCode)"
            }
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                "ITEM_NOT_OWNED($responseCode)"
            }
            else -> {
                "OTHER ERROR($responseCode)"
            }
        }
    }

    /**
     * 保存商品列表并查询商品详情，查询完成后查询对应的购买记录
     */
    internal fun querySkuDetailsInternal(inAppSkuList: List<String>, subSkuList: List<String>) {
        // Copies only when both arguments are different objects from the stored lists; the call
        // from onBillingSetupFinished passes the fields themselves, so nothing is cleared.
        if (this.inAppSkuList !== inAppSkuList && this.subSkuList !== subSkuList) {
            this.inAppSkuList.clear()
            this.subSkuList.clear()
            this.inAppSkuList.addAll(inAppSkuList)
            this.subSkuList.addAll(subSkuList)
        }
        if (this.inAppSkuList.isNotEmpty()) {
            // Each type gets its own coroutine; postBlock polls purchases only when role info is
            // present, and otherwise the role-info observer in connectBillingClient does it later.
            RunnableHandler.runWithCoroutine(
                suspendBlock = {
                    queryInAppSkuDetails()
                },
                postBlock = {
                    // 确保查询后角色信息存在
                    if (CommonDataDepot.roleInfoLiveData.value != null) {
                        queryInAppPurchases()
                    }
                }
            )
        }

        if (this.subSkuList.isNotEmpty()) {
            RunnableHandler.runWithCoroutine(
                suspendBlock = {
                    querySubSkuDetails()
                },
                postBlock = {
                    // 确保查询后角色信息存在
                    if (CommonDataDepot.roleInfoLiveData.value != null) {
                        querySubsPurchases()
                    }
                }
            )
        }
    }

    internal suspend fun queryInAppSkuDetails() {
        if (!isConnected) {
            return
        }
        // Nothing is fetched when disconnected, unconfigured or already loaded, so a successful
        // load happens at most once per process.
        if (inAppSkuList.isEmpty()) {
            return
        }

        if (inAppSkuDetails.isNotEmpty()) {
            return
        }

        val inappParams = SkuDetailsParams.newBuilder()
        inappParams.setSkusList(inAppSkuList).setType(BillingClient.SkuType.INAPP)
        // The suspend querySkuDetails extension runs on the IO dispatcher.
        val inappSkuDetailsResult = withContext(Dispatchers.IO) {
            billingClient.querySkuDetails(inappParams.build())
        }

        // Process the result.
        val inappSkuDetailsList = inappSkuDetailsResult.skuDetailsList
        // The map is replaced only by a non-empty result; a null or empty result schedules another
        // attempt in 30 s, and that chain stops once isConnected is false.
        if (inappSkuDetailsList != null && inappSkuDetailsList.isNotEmpty()) {
            val list = arrayListOf<SkuDetails>()
            list.addAll(inappSkuDetailsList)
            inAppSkuDetails.clear()
            list.forEach {
                inAppSkuDetails[it.sku] = it
            }
        } else {
            RunnableHandler.postDelayed({
                RunnableHandler.runWithCoroutine(
                    suspendBlock = {
                        queryInAppSkuDetails()
                    }
                )
            }, 30 * 1000)
        }
    }

    internal suspend fun querySubSkuDetails() {
        if (!isConnected) {
            return
        }
        if (subSkuList.isEmpty()) {
            return
        }

        if (subSkuDetails.isNotEmpty()) {
            return
        }

        val subParams = SkuDetailsParams.newBuilder()
        subParams.setSkusList(subSkuList).setType(BillingClient.SkuType.SUBS)
        // Same flow as the in-app query, for SUBS items.
        val subSkuDetailsResult = withContext(Dispatchers.IO) {
            billingClient.querySkuDetails(subParams.build())
        }

        // Process the result.
        val subSkuDetailsList = subSkuDetailsResult.skuDetailsList
        if (subSkuDetailsList != null && subSkuDetailsList.isNotEmpty()) {
            subSkuDetails.clear()
            subSkuDetailsList.forEach {
                try {
                    // Each put is guarded on its own, so one failing entry does not stop the rest.
                    subSkuDetails[it.sku] = it
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            RunnableHandler.postDelayed({
              RunnableHandler.runWithCoroutine(
                  suspendBlock = {
                      querySubSkuDetails()
                  }
              )
            }, 30 * 1000)
        }
    }

    /**
     * 处理购买的商品
     */
    private fun handlePurchases(purchases: MutableList<Purchase>) {
        // All purchases are handled one after another in a single coroutine.
        RunnableHandler.runWithCoroutine(
            suspendBlock = {
                purchases.forEach {
                    handlePurchase(it)
                }
            }
        )
    }

    internal suspend fun handlePurchase(purchase: Purchase) {
        // Purchases without a sku and those not in the PURCHASED state are dropped; a pending
        // purchase is delivered again once it completes.
        if (purchase.skus.isNullOrEmpty()) return
        // 仅处理已完成支付的订单，待处理订单完成后会再次回调
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return
        // Opens the 30 s window in which queryInAppPurchases and querySubsPurchases do nothing.
        lastPurchaseTime = System.currentTimeMillis()
        // Only the first sku decides consume versus acknowledge and is the one reported.
        val skuId = purchase.skus[0]
        val originalJson = purchase.originalJson
        val signature = purchase.signature
        // Ids in the in-app list are consumed so they can be bought again; any other purchase is
        // acknowledged only if it has not been already.
        if (inAppSkuList.contains(skuId)) {
            // 消耗型商品
            val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            billingClient.consumePurchase(consumeParams)
        } else if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            //非消耗型商品
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
                billingClient.acknowledgePurchase(acknowledgePurchaseParams.build())
            }
        }
        // A missing or blank profile id gives an empty order id; otherwise the Base64 set in
        // launchBillingFlow is decoded as UTF-8.
        var platformOrderId = purchase.accountIdentifiers?.obfuscatedProfileId ?: ""
        if (platformOrderId.isNotBlank()) {
            platformOrderId = Base64.decode(platformOrderId, Base64.DEFAULT).toString(Charsets.UTF_8)
        }
        var code = CommonStatusCode.SUCCESS.code
        var msg = CommonStatusCode.SUCCESS.des
        // Success is reported with originalJson and signature for each purchase that passed the
        // checks above.
        storePayPresenter.onStorePayResult(
            platformOrderId,
            skuId,
            code,
            msg,
            originalJson,
            signature
        )
    }

    internal fun queryInAppPurchases() {
        if (!isConnected) return
        if (inAppSkuDetails.isEmpty()) return
        val currentTime = System.currentTimeMillis()
        // Example: a purchase handled at t=0 blocks polling until after t=30 s; a poll at t=31 s
        // runs only if the previous poll started more than 30 s earlier and no poll is in flight.
        if (!isQueryInAppPurchasesing && (currentTime - lastPurchaseTime) > 30*1000 && (currentTime - lastQueryInAppPurchasesTime) > 30*1000) {
            isQueryInAppPurchasesing = true
            lastQueryInAppPurchasesTime = System.currentTimeMillis()
            // The billingResult is not inspected; any non-empty list goes to handlePurchases, and
            // the flag is cleared first either way.
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult, mutableList ->
                isQueryInAppPurchasesing = false
                if (mutableList.isNotEmpty()) {
                    handlePurchases(mutableList)
                }
            }
        }
    }

    internal fun querySubsPurchases() {
        if (!isConnected) return
        // Same gating as the in-app query, but on subscription details and the subscription
        // timestamps.
        if (subSkuDetails.isEmpty()) return
        val currentTime = System.currentTimeMillis()
        if (!isQuerySubsPurchasesing && (currentTime - lastPurchaseTime) > 30*1000 && (currentTime - lastQuerySubsPurchasesTime) > 30*1000) {
            isQuerySubsPurchasesing = true
            lastQuerySubsPurchasesTime = System.currentTimeMillis()
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { billingResult, mutableList ->
                isQuerySubsPurchasesing = false
                if (mutableList.isNotEmpty()) {
                    handlePurchases(mutableList)
                }
            }
        }
    }

    override fun onGameActivityResume(activity: Activity) {
        super.onGameActivityResume(activity)
        // Polls both purchase types 1 s after resume; the usual connection, details and 30 s
        // checks still apply.
        RunnableHandler.postDelayed({
            queryInAppPurchases()
            querySubsPurchases()
        }, 1000)
    }
}
