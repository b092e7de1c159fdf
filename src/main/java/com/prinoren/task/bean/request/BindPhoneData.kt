/*
 * Request body for binding a phone number to the logged-in account.
 */
package com.prinoren.task.bean.request

class BindPhoneData : BaseReqData() {
    var platformUId: String? = null
    var authToken: String? = null
    var areaCode: String? = null
    var phone: String? = null
}
