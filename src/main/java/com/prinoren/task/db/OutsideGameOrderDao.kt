/*
 * The same shape as InGameOrderDao, but for OutsideGameOrder, whose key is purchaseSign, so
 * findByOrderId takes a signature, not an order id. Inserting a duplicate signature throws under
 * Room's default abort strategy, and delete matches rows by that signature.
 */
package com.prinoren.task.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface OutsideGameOrderDao {
    @Query("SELECT * FROM outsideGameOrder")
    fun getAll(): List<OutsideGameOrder>

    @Query("SELECT * FROM outsideGameOrder WHERE goodsId IN (:goodsIds)")
    fun loadAllByIds(goodsIds: List<String>): List<OutsideGameOrder>

    @Query("SELECT * FROM outsideGameOrder WHERE purchaseSign = (:purchaseSign)")
    fun findByOrderId(purchaseSign: String): OutsideGameOrder?

    @Insert
    fun insertAll(vararg outsideGameOrders: OutsideGameOrder)

    @Delete
    fun delete(outsideGameOrder: OutsideGameOrder)
}
