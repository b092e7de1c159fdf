/*
 * Callbacks the game implements; MgSDKManager calls the matching method for each init, login,
 * logout, pay, share and exit outcome.
 */
package com.prinoren.sdk.entrance.listener

/**
 * SDK 回调给游戏的结果，都在主线程上
 */
interface SdkListener {
    fun onInitSuccess()

    /**
     * @param token 本次登录的 authToken
     */
    fun onLoginSuccess(token: String?)

    fun onLoginFail(errorCode: Int, errorMsg: String?)

    fun onLogoutSuccess()

    /**
     * @param thirdOrderId SDK 的订单号
     */
    fun onPaySuccess(thirdOrderId: String?)

    /**
     * thirdOrderId is null when pay stops before an order exists, as when not logged in.
     */
    fun onPayFail(thirdOrderId: String?, errorCode: Int, errorMsg: String?)

    fun onShareSuccess(postId: String?)

    fun onShareCancel(msg: String?)

    fun onShareError(errorMsg: String?)

    fun onExit(code: Int)
}
