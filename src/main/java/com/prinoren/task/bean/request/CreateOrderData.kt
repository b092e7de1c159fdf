/*
 * Order-creation request body with the same payment fields as PaymentInfo, plus the common device
 * data from BaseReqData.
 */
package com.prinoren.task.bean.request

/**
 * 下单请求；amount 以分为单位
 */
class CreateOrderData : BaseReqData() {
    var platformUId: String? = null
    var authToken: String? = null
    var serverId: String? = null
    var serverName: String? = null
    var roleId: String? = null
    var roleName: String? = null
    var productCode: String? = null
    /**
     * For example, 499 means 4.99 in the given currency.
     */
    var amount = 0
    var currency: String? = null
    var gameOrderId: String? = null
    var gameExt: String? = null
    var notifyAddress: String? = null
    var platformToken: String? = null
    var payChannelId = 0
}
