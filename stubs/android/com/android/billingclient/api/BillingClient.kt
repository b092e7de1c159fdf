// Stand-in for Google Play Billing 4.x with billing-ktx (not served here): a plain billing service for
// the device's one Play account. It connects at once (the setup answer comes before startConnection
// returns, so a product list given after it is queried once), knows every product it is asked about
// and keeps the account's purchases until they are consumed. A purchase flow ends unpaid (ERROR); only
// a test that sets nextFlowResponse changes how the next flow ends: OK buys the product (a test
// purchase, "purchaseType":0), USER_CANCELED is the user backing out. Listeners are called on the main thread.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import java.security.MessageDigest
import java.util.UUID
import org.json.JSONObject

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object BillingResponseCode {
        const val SERVICE_TIMEOUT = -3
        const val FEATURE_NOT_SUPPORTED = -2
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
        const val ERROR = 6
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        /**
         * Neither the listener nor enablePendingPurchases is checked beyond the null assertion;
         * Play Billing's build throws IllegalArgumentException without either.
         */
        fun build() = BillingClient(listener!!)
    }

    companion object {
        /** How the next purchase flow ends; it falls back to ERROR (unpaid) once a flow has used it. */
        @JvmStatic @Volatile var nextFlowResponse = BillingResponseCode.ERROR

        /** The account's purchases not yet consumed, with their sku type. */
        private val owned = ArrayList<Pair<String, Purchase>>()
        private val main = Handler(Looper.getMainLooper())

        @JvmStatic fun newBuilder(context: Context) = Builder()
    }

    @Volatile private var connected = false

    fun startConnection(listener: BillingClientStateListener) {
        connected = true
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult = synchronized(owned) {
        if (!connected) return BillingResult(BillingResponseCode.SERVICE_DISCONNECTED)
        val details = params.skuDetails
        if (owned.any { details.sku in it.second.skus }) return BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED)
        val answer = nextFlowResponse.also { nextFlowResponse = BillingResponseCode.ERROR }
        val purchases = if (answer != BillingResponseCode.OK) null else mutableListOf(purchase(JSONObject()
            .put("orderId", "GPA." + UUID.randomUUID()).put("packageName", activity.packageName).put("productId", details.sku)
            .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).put("purchaseToken", UUID.randomUUID().toString())
            .put("obfuscatedAccountId", params.obfuscatedAccountId).put("obfuscatedProfileId", params.obfuscatedProfileId)
            .put("acknowledged", false).put("purchaseType", 0)))
        purchases?.let { owned.add(details.type to it[0]) }
        main.post { listener.onPurchasesUpdated(BillingResult(answer), purchases) }
        BillingResult(BillingResponseCode.OK)
    }

    fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) {
        val purchases = synchronized(owned) { owned.filter { connected && it.first == skuType }.mapTo(ArrayList()) { it.second } }
        main.post { listener.onQueryPurchasesResponse(BillingResult(code()), purchases) }
    }

    internal fun code() = if (connected) BillingResponseCode.OK else BillingResponseCode.SERVICE_DISCONNECTED

    /** Signs the purchase data as the service's key would: a digest only this data gives. */
    private fun purchase(json: JSONObject) = json.toString().let {
        // The signature is a Base64 SHA-256 digest of the purchase data, not an RSA signature as
        // Play gives, so checking it against the app's Play public key fails.
        Purchase(it, Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(it.toByteArray()), Base64.NO_WRAP))
    }

    /** Consumes or acknowledges an owned purchase. */
    internal fun settle(token: String, consume: Boolean): BillingResult = synchronized(owned) {
        if (!connected) return BillingResult(BillingResponseCode.SERVICE_DISCONNECTED)
        val i = owned.indexOfFirst { it.second.purchaseToken == token }
        if (i < 0) return BillingResult(BillingResponseCode.ITEM_NOT_OWNED)
        val (type, p) = owned.removeAt(i)
        if (!consume) owned.add(i, type to purchase(JSONObject(p.originalJson).put("acknowledged", true)))
        BillingResult(BillingResponseCode.OK)
    }
}

class BillingResult(val responseCode: Int)

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>)
}

// billing-ktx

class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

class ConsumeResult(val billingResult: BillingResult, val purchaseToken: String?)

suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult =
    SkuDetailsResult(BillingResult(code()), if (code() == BillingClient.BillingResponseCode.OK) params.skusList.map { SkuDetails(it, params.skuType) } else null)

suspend fun BillingClient.consumePurchase(params: ConsumeParams): ConsumeResult =
    ConsumeResult(settle(params.purchaseToken, true), params.purchaseToken)

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult = settle(params.purchaseToken, false)
