// Stand-in for Google Play Billing 4.x (not served here): a purchase read from its purchase data, the
// account ids a flow attached to it, a product's store details and the builders of the call parameters.
package com.android.billingclient.api

import org.json.JSONObject

class Purchase(val originalJson: String, val signature: String) {
    object PurchaseState {
        const val PURCHASED = 1
        const val PENDING = 2
    }

    private val json = JSONObject(originalJson)
    val skus get() = arrayListOf(json.getString("productId"))
    val purchaseState get() = if (json.optInt("purchaseState") == 4) PurchaseState.PENDING else PurchaseState.PURCHASED
    /**
     * Unlike Play Billing, which reads a "token" field first and falls back to purchaseToken, only
     * purchaseToken is read, and its absence throws JSONException.
     */
    val purchaseToken: String get() = json.getString("purchaseToken")
    val isAcknowledged get() = json.optBoolean("acknowledged")
    val accountIdentifiers
        get() = if (json.has("obfuscatedAccountId") || json.has("obfuscatedProfileId"))
            AccountIdentifiers(json.optString("obfuscatedAccountId", null), json.optString("obfuscatedProfileId", null)) else null
}

class AccountIdentifiers(val obfuscatedAccountId: String?, val obfuscatedProfileId: String?)

/**
 * Holds only the sku and its type, none of the price or title fields Play Billing's SkuDetails
 * reads from the store's JSON.
 */
class SkuDetails internal constructor(val sku: String, internal val type: String)

class SkuDetailsParams private constructor(val skusList: List<String>, val skuType: String) {
    class Builder internal constructor() {
        private var skus = listOf<String>()
        private var type = ""
        fun setSkusList(skusList: List<String>) = apply { skus = ArrayList(skusList) }
        fun setType(type: String) = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val obfuscatedAccountId: String?, val obfuscatedProfileId: String?, val skuDetails: SkuDetails) {
    class Builder internal constructor() {
        private var accountId: String? = null
        private var profileId: String? = null
        private var details: SkuDetails? = null
        fun setObfuscatedAccountId(id: String) = apply { accountId = id }
        fun setObfuscatedProfileId(id: String) = apply { profileId = id }
        fun setSkuDetails(skuDetails: SkuDetails) = apply { details = skuDetails }
        fun build() = BillingFlowParams(accountId, profileId, details!!)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class ConsumeParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var token = ""
        fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }
        fun build() = ConsumeParams(token)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var token = ""
        fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }
        fun build() = AcknowledgePurchaseParams(token)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}
