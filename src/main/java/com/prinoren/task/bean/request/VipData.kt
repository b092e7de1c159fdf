/*
 * All four identifying fields are nullable strings that start as null.
 */
package com.prinoren.task.bean.request

/**
 * VIP 点数和礼包请求：登录信息和角色
 */
class VipData : BaseReqData() {
    var platformUId: String? = null
    var authToken: String? = null
    var serverId: String? = null
    var roleId: String? = null
}
