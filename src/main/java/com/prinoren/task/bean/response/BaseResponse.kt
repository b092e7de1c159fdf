package com.prinoren.task.bean.response

import com.prinoren.core.common.bean.SignAble

/**
 * 服务器回复：结果 res 加各自的字段，带签名
 */
open class BaseResponse(var res: BaseResult = BaseResult()) : SignAble()
