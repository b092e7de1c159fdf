/*
 * An area-list request that carries only an authToken, which is null until set.
 */
package com.prinoren.task.bean.request

class GetAreaData : BaseReqData() {
    var authToken: String? = null
}
