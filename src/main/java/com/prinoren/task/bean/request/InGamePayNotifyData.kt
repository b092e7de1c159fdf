/*
 * An in-game purchase report with platformOrderId, goodsId, purchaseStatus (default 0), purchase
 * data and signature.
 */
package com.prinoren.task.bean.request

class InGamePayNotifyData : BaseReqData() {
    var platformOrderId: String? = null
    var purchaseStatus = 0
    var goodsId: String? = null
    var purchaseData: String? = null
    var purchaseSign: String? = null
}
