/*
 * A bind reply that adds the account's email and phone, both nullable.
 */
package com.prinoren.task.bean.response

class BindPtResult(res: BaseResult = BaseResult()) : BaseResponse(res) {
    var email: String? = null
    var phone: String? = null
}
