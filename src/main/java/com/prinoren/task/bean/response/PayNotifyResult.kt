/*
 * A payment-report reply that adds only an isTestOrder flag, false by default.
 */
package com.prinoren.task.bean.response

class PayNotifyResult(res: BaseResult = BaseResult()) : BaseResponse(res) {
    var isTestOrder = false
}
