/*
 * A gift reply that adds a nullable giftCode to the base result.
 */
package com.prinoren.task.bean.response

class GiftResult(res: BaseResult = BaseResult()) : BaseResponse(res) {
    var giftCode: String? = null
}
