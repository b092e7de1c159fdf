/*
 * A find-password reply that carries updatePassToken, a field name ResetPwdData also sends.
 */
package com.prinoren.task.bean.response

class FindPwdResult(res: BaseResult = BaseResult()) : BaseResponse(res) {
    var updatePassToken: String? = null
}
