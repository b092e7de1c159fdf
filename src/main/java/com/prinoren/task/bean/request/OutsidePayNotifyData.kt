/*
 * A purchase report like InGamePayNotifyData, but with no platformOrderId; instead it names the
 * user, the server and the role.
 */
package com.prinoren.task.bean.request

class OutsidePayNotifyData : BaseReqData() {
    var platformUId: String? = null
    var authToken: String? = null
    var serverId: String? = null
    var serverName: String? = null
    var roleId: String? = null
    var roleName: String? = null
    var purchaseStatus = 0
    var goodsId: String? = null
    var purchaseData: String? = null
    var purchaseSign: String? = null
}
