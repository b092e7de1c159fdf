/*
 * Request body for binding an account, holding an account type, email credentials and an optional
 * third-party uid.
 */
package com.prinoren.task.bean.request

class BindPtData : BaseReqData() {
    var accountType = 0
    var email: String? = null
    var password: String? = null
    var verifyCode: String? = null
    var platformUId: String? = null
    var thirdUId: String? = null
    var authToken: String? = null
}
