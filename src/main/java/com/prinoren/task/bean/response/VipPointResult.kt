/*
 * A VIP points reply; vipPoints is a Float, 0 by default.
 */
package com.prinoren.task.bean.response

class VipPointResult(res: BaseResult = BaseResult()) : BaseResponse(res) {
    var vipPoints = 0f
}
