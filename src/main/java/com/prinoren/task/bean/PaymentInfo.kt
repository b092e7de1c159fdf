/*
 * Mutable, serializable record of one payment. The game fills the product, role and order fields
 * through Builder. MgSDKManager.pay adds platformUId and authToken from the stored login. Fields
 * not set keep their defaults, such as USD and 0.
 */
package com.prinoren.task.bean

import java.io.Serializable

/**
 * 一次支付的商品、角色和订单信息；金额以分为单位
 */
class PaymentInfo : Serializable {
    var platformUId = ""
    var authToken = ""
    var platformToken = ""
    var serverId: String? = null
    var serverName: String? = null
    var roleId: String? = null
    var roleName: String? = null
    var productCode: String? = null
    var productName: String? = null
    var productDesc: String? = null
    /**
     * For example, 499 with currency USD means 4.99 USD.
     */
    var amount = 0
    var currency = "USD"
    var gameOrderId = ""
    var gameExt = ""
    var notifyAddress: String? = null
    var payChannelId = 0
    var platformOrderId = ""
    var goodsId = ""

    class Builder {
        /**
         * build returns this same instance, so builder calls made after build still change the
         * returned object.
         */
        private val info = PaymentInfo()
        fun productCode(v: String?) = apply { info.productCode = v }
        fun serverId(v: String?) = apply { info.serverId = v }
        fun serverName(v: String?) = apply { info.serverName = v }
        fun roleId(v: String?) = apply { info.roleId = v }
        fun roleName(v: String?) = apply { info.roleName = v }
        fun gameOrderId(v: String) = apply { info.gameOrderId = v }
        fun gameExt(v: String) = apply { info.gameExt = v }
        fun amount(v: Int) = apply { info.amount = v }
        fun currency(v: String) = apply { info.currency = v }
        fun productName(v: String?) = apply { info.productName = v }
        fun productDesc(v: String?) = apply { info.productDesc = v }
        fun build() = info
    }
}
