/*
 * Request body for changing the logged-in account's password from the old one to the new one.
 */
package com.prinoren.task.bean.request

class ChangePwdData : BaseReqData() {
    var platformUId: String? = null
    var authToken: String? = null
    var oldPassword: String? = null
    var newPassword: String? = null
}
