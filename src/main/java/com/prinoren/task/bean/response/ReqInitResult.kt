/*
 * Init reply holding the server-side settings in one object: heartbeat timing, store goods ids,
 * VIP thresholds, many nullable link strings, entry switches that start false, notice text and the
 * login page layout. Each field has a default value, so a bare ReqInitResult() holds null, false
 * or 0 everywhere and a FAIL_NORESPONE res.
 */
package com.prinoren.task.bean.response

/**
 * 初始化配置；heartbeatInterval 以秒为单位，不大于 0 时不发心跳
 */
class ReqInitResult(res: BaseResult = BaseResult()) : BaseResponse(res) {
    var heartbeatInterval = 0
    /**
     * One nullable array per kind, named like the StoreGoodsType values PRE, INAPP, GIFT and SUBS,
     * and any array may be null.
     */
    var goods: Goods? = null
    var needOpenIdsTurbo = false
    var whatsAppId: String? = null
    /** 按 vipExp 升序 */
    var vipPoints: List<VipPoint>? = null
    var giftDetails: String? = null
    var communityAddress: String? = null
    var communityDiscordAddress: String? = null
    var manualCsAddress: String? = null
    var webPlayAddress: String? = null
    var csEmail: String? = null
    var cancelUserAddress: String? = null
    var qaAddress: String? = null
    var currentVersion: String? = null
    var serviceAddress: String? = null
    var privacyAddress: String? = null
    /** 游戏里各入口的开关和链接（MgSDKManager.shouldInvoke） */
    var vipCenter = false
    var userCenter = false
    var rateUs = false
    var shareAddress: String? = null
    var fansAddress: String? = null
    /** 公告的标题和内容（可带HTML） */
    var noticeTitle: String? = null
    var notice: String? = null
    /** 登录页的界面配置 */
    var sdkConfig: SdkConfig? = null
}

/**
 * 各类商品的商店 id
 */
class Goods(
    var pre: Array<String>? = null,
    var inapp: Array<String>? = null,
    var gift: Array<String>? = null,
    var subs: Array<String>? = null
)

/**
 * Pairs a vipLevel label with its vipExp; both are nullable, so code that orders or compares by
 * vipExp has to allow null.
 */
class VipPoint(var vipLevel: String? = null, var vipExp: Int? = null)
