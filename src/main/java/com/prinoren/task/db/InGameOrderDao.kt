/*
 * A Room DAO over InGameOrder rows keyed by platformOrderId: list all, filter by goodsIds, find
 * one (null if absent), insert and delete. Insert uses Room's default abort strategy, so
 * reinserting an existing platformOrderId throws; delete matches on the primary key.
 */
package com.prinoren.task.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface InGameOrderDao {
    @Query("SELECT * FROM inGameOrder")
    fun getAll(): List<InGameOrder>

    @Query("SELECT * FROM inGameOrder WHERE goodsId IN (:goodsIds)")
    fun loadAllByIds(goodsIds: List<String>): List<InGameOrder>

    @Query("SELECT * FROM inGameOrder WHERE platformOrderId = (:platformOrderId)")
    fun findByOrderId(platformOrderId: String): InGameOrder?

    @Insert
    fun insertAll(vararg inGameOrders: InGameOrder)

    @Delete
    fun delete(inGameOrder: InGameOrder)
}
