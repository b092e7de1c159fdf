/*
 * Wraps one Room database that stores in-game and outside-game orders. Insert, delete, single
 * lookup and list-all calls forward directly to each table's DAO. Queries are allowed on the main
 * thread, so every call here runs synchronously on the caller's thread.
 */
package com.prinoren.task

import androidx.room.Room

import com.prinoren.core.common.util.ContextUtil
import com.prinoren.task.db.GameDatabase
import com.prinoren.task.db.InGameOrder
import com.prinoren.task.db.OutsideGameOrder

/**
 * 数据库操作辅助类
 */
@Suppress("unused")
object DBTaskPresenter {
    /**
     * Built on first use from the application context. allowMainThreadQueries turns off Room's
     * check, which would otherwise throw when a query runs on the main thread.
     */
    private val gameDatabase: GameDatabase by lazy {
        Room.databaseBuilder(
            ContextUtil.getApplicationContext(),
            GameDatabase::class.java, "gameDatabase"
        )
            .allowMainThreadQueries()
            .build()
    }

    fun insertInGameOrder(inGameOrder: InGameOrder) {
        gameDatabase.inGameOrderDao().insertAll(inGameOrder)
    }

    fun deleteInGameOrder(inGameOrder: InGameOrder) {
        gameDatabase.inGameOrderDao().delete(inGameOrder)
    }

    fun getInGameOrder(platformOrderId: String): InGameOrder? {
        return gameDatabase.inGameOrderDao().findByOrderId(platformOrderId)
    }

    fun getAllInGameOrders(): List<InGameOrder> {
        return gameDatabase.inGameOrderDao().getAll()
    }

    fun insertOutsideGameOrder(outsideGameOrder: OutsideGameOrder) {
        gameDatabase.outsideGameOrderDao().insertAll(outsideGameOrder)
    }

    fun deleteOutsideGameOrder(outsideGameOrder: OutsideGameOrder) {
        gameDatabase.outsideGameOrderDao().delete(outsideGameOrder)
    }

    fun getOutsideGameOrder(purchaseSign: String): OutsideGameOrder? {
        // Outside-game orders are keyed by purchase sign, which is passed to the DAO's
        // findByOrderId.
        return gameDatabase.outsideGameOrderDao().findByOrderId(purchaseSign)
    }

    fun getAllOutsideGameOrders(): List<OutsideGameOrder> {
        return gameDatabase.outsideGameOrderDao().getAll()
    }
}
