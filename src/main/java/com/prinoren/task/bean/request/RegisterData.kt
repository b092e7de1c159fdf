/*
 * A registration request with email, password and verification code, each null until set.
 */
package com.prinoren.task.bean.request

class RegisterData : BaseReqData() {
    var email: String? = null
    var password: String? = null
    var verifyCode: String? = null
}
