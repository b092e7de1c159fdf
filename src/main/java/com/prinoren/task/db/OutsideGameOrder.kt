package com.prinoren.task.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 未确认的游戏外（预注册、礼包）购买记录，以签名为键
 */
@Entity
data class OutsideGameOrder(
    val goodsId: String,
    val purchaseData: String,
    @PrimaryKey val purchaseSign: String
)
