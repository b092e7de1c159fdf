/*
 * Holds the email and verification code for the find-password step; both start null.
 */
package com.prinoren.task.bean.request

class FindPwdData : BaseReqData() {
    var email: String? = null
    var verifyCode: String? = null
}
