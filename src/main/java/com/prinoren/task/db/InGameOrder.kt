package com.prinoren.task.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 未确认的游戏内购买记录；purchaseAmount 以分为单位
 */
@Entity
data class InGameOrder(
    @PrimaryKey val platformOrderId: String,
    val goodsId: String,
    val purchaseData: String,
    val purchaseSign: String,
    val purchaseAmount: Int,
    val purchaseCurrency: String
)
