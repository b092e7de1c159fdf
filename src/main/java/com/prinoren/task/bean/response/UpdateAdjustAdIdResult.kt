/*
 * A reply to the ad-id update with no fields beyond res.
 */
package com.prinoren.task.bean.response

class UpdateAdjustAdIdResult(res: BaseResult = BaseResult()) : BaseResponse(res)
