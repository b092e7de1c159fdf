/*
 * Base class for request bodies. Each field is read once from the BasicInfo singleton when the
 * object is built, so a request keeps the values that held at that moment. Subclasses add their
 * own fields on top through the no-argument constructor.
 */
package com.prinoren.task.bean.request

import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.core.common.bean.SignAble

/**
 * 每个请求都带上的游戏、渠道和设备信息，创建时从 BasicInfo 取值
 */
open class BaseReqData private constructor(info: BasicInfo) : SignAble() {
    /**
     * The only way to build one, since the primary constructor is private; it always reads from
     * BasicInfo.getInstance().
     */
    constructor() : this(BasicInfo.getInstance())

    val gameId = info.gameId
    val channelId = info.channelId
    val channelIdSecond = info.channelIdSecond
    val terminal = info.terminal
    val sdkVersion = info.sdkVersion
    val osVersion = info.osVersion
    val manufacturer = info.manufacturer
    val model = info.model
    val deviceId = info.deviceId
    val adjustAdId = info.adjustAdId
    val uniqueId = info.uniqueId
    val versionCode = info.versionCode
    val versionName = info.versionName
    val packageName = info.packageName
    val screenWidth = info.screenWidth
    val screenHeight = info.screenHeight
    val densityDpi = info.densityDpi
    val networkType = info.networkType
    val language = info.language
    val regions = info.regions
    val abTestFlag = info.abTestFlag
}
