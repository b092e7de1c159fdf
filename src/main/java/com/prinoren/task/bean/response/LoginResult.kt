/*
 * SdkUiPresenter.userLoginCancel builds one from a CANCEL BaseResult alone, so its platformUId,
 * authToken and platformToken stay empty, its numbers stay 0 and its flags stay false.
 */
package com.prinoren.task.bean.response

/**
 * 登录结果；timestamp 为登录时间
 */
class LoginResult(res: BaseResult = BaseResult()) : BaseResponse(res) {
    var platformUId = ""
    var authToken = ""
    var platformToken = ""
    var platformId = 0
    /** 服务器认定的账号类型，快捷登录时为原来的类型 */
    var lastAccountType = 0
    var isFirstJoin = false
    var firstJoinDate = 0L
    var thirdUId: String? = null
    var email: String? = null
    var phone: String? = null
    var isSkipBind = false
    var isNoNeedBind = false
    var extra = 0
}
