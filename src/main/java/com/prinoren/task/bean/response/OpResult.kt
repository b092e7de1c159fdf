/*
 * A reply for operations that need no data beyond the base result.
 */
package com.prinoren.task.bean.response

class OpResult(res: BaseResult = BaseResult()) : BaseResponse(res)
