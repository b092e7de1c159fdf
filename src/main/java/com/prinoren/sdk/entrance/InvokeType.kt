package com.prinoren.sdk.entrance

/**
 * Keys passed to PrinoRenSdk.shouldInvoke; the string values are the contract, so renaming a value
 * breaks callers that compare them.
 */
object InvokeType {

    /**
     * vip中心
     */
    const val VIP_CENTER        = "VIP_CENTER"

    /**
     * 用户中心
     */
    const val USER_CENTER       = "USER_CENTER"

    /**
     * 社区, 由对应的方法{@see {@link PrinoRenSdk#community()} }打开
     */
    const val COMMUNITY         = "COMMUNITY"

    /**
     * 好评界面，由对应的方法{@see {@link PrinoRenSdk#rateUs()} }打开
     */
    const val RATE_US           = "RATE_US"

    /**
     * 分享界面，由对应的方法{@see {@link PrinoRenSdk#share()} }打开
     */
    const val SHARE             = "SHARE"

    /**
     * 粉丝界面，由对应的方法{@see {@link PrinoRenSdk#fans()} }打开
     */
    const val FANS              = "FANS"

    /**
     * 注销账号界面，由对应的方法{@see {@link PrinoRenSdk#cancelUser()} }打开
     */
    const val CANCEL_USER       = "CANCEL_USER"

}
