/*
 * A reset-password request with email, updatePassToken and the new password, all nullable.
 */
package com.prinoren.task.bean.request

class ResetPwdData : BaseReqData() {
    var email: String? = null
    var updatePassToken: String? = null
    var password: String? = null
}
