package com.prinoren.task.inf

/**
 * 一次商店支付的结果
 */
data class StorePayResult(
    val platformUId: String,
    val platformOrderId: String?,
    val code: Int,
    val msg: String?,
    val gameOrderId: String,
    val gameExt: String
)
