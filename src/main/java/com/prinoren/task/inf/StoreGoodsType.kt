/*
 * Four goods kinds, named like the Goods arrays in ReqInitResult.
 */
package com.prinoren.task.inf

/**
 * 商品类型：预注册、内购、礼包、订阅
 */
enum class StoreGoodsType {
    PRE, INAPP, GIFT, SUBS
}
