/*
 * A Room database for the two pending-order tables at version 1 with no schema export; changing
 * either entity needs a new version and a migration.
 */
package com.prinoren.task.db

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * 本地订单库；实现在 GameDatabase_Impl
 */
@Database(entities = [InGameOrder::class, OutsideGameOrder::class], version = 1, exportSchema = false)
abstract class GameDatabase : RoomDatabase() {
    abstract fun inGameOrderDao(): InGameOrderDao

    abstract fun outsideGameOrderDao(): OutsideGameOrderDao
}
