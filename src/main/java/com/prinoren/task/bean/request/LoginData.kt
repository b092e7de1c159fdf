/*
 * A login request with accountType plus optional third-party ids, email and password,
 * platformToken and an openIds map.
 */
package com.prinoren.task.bean.request

class LoginData : BaseReqData() {
    var accountType = 0
    var thirdUId: String? = null
    var thirdToken: String? = null
    var openIds: Map<String, String>? = null
    var email: String? = null
    var password: String? = null
    var platformToken: String? = null
}
