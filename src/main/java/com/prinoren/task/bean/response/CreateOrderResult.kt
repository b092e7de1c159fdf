/*
 * An order-creation reply that adds platformOrderId, goodsId and notifyUrl, each possibly null.
 */
package com.prinoren.task.bean.response

class CreateOrderResult(res: BaseResult = BaseResult()) : BaseResponse(res) {
    var platformOrderId: String? = null
    /** 商店里的商品 id */
    var goodsId: String? = null
    var notifyUrl: String? = null
}
