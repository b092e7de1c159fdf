/*
 * A Serializable tree at every level: SdkConfig holds a Ui, which holds a loginBox string and a
 * Login of per-method flags. Each flag is a nullable Boolean, so unset differs from false.
 * SdkUiActivity reads a ui.loginBox through CommonDataDepot.sdkConfigLiveData.
 */
package com.prinoren.task.bean.response

import java.io.Serializable

/**
 * 登录页的界面配置
 */
class SdkConfig(var ui: Ui? = null) : Serializable

class Ui(var loginBox: String? = null, var login: Login? = null) : Serializable

/**
 * 各登录方式是否显示
 */
class Login(
    var huawei: Boolean? = null,
    var google: Boolean? = null,
    var facebook: Boolean? = null,
    var platform: Boolean? = null,
    var guest: Boolean? = null,
    var oppo: Boolean? = null,
    var qoo: Boolean? = null,
    var naver: Boolean? = null,
    var nowgg: Boolean? = null,
    var ld: Boolean? = null
) : Serializable
