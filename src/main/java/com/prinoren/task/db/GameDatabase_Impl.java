/*
 * Implements a Room database over two order tables: InGameOrder, keyed by platformOrderId, and
 * OutsideGameOrder, keyed by purchaseSign. createOpenHelper wraps a RoomOpenHelper whose delegate
 * creates, drops and validates those tables at schema version 1, and passes lifecycle events on to
 * any registered callbacks. onOpen stores the opened database and starts the invalidation tracker,
 * which watches both tables. clearAllTables empties both tables in one transaction. Each DAO
 * accessor lazily builds one instance that all later callers share.
 */
package com.prinoren.task.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GameDatabase_Impl extends GameDatabase {
  /**
   * Volatile so that the unlocked first check in inGameOrderDao sees a fully constructed instance
   * published by another thread.
   */
  private volatile InGameOrderDao _inGameOrderDao;

  private volatile OutsideGameOrderDao _outsideGameOrderDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 1 is the schema version. RoomOpenHelper compares the two strings after the delegate
    // against the stored identity, so any change to the tables below needs them changed together.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Every column is NOT NULL and purchaseAmount is the only INTEGER column. A second row
        // with the same platformOrderId conflicts on the primary key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `InGameOrder` (`platformOrderId` TEXT NOT NULL, `goodsId` TEXT NOT NULL, `purchaseData` TEXT NOT NULL, `purchaseSign` TEXT NOT NULL, `purchaseAmount` INTEGER NOT NULL, `purchaseCurrency` TEXT NOT NULL, PRIMARY KEY(`platformOrderId`))");
        // Here the key is purchaseSign, so rows may share goodsId or purchaseData but never a
        // signature.
        db.execSQL("CREATE TABLE IF NOT EXISTS `OutsideGameOrder` (`goodsId` TEXT NOT NULL, `purchaseData` TEXT NOT NULL, `purchaseSign` TEXT NOT NULL, PRIMARY KEY(`purchaseSign`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row at this fixed id, so creating again overwrites it
        // instead of adding a duplicate. The value must equal the first string passed to
        // RoomOpenHelper.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '11e61920c6af58b6fd8ef9fd4a9ed71a')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Both tables are dropped before any callback gets onDestructiveMigration.
        db.execSQL("DROP TABLE IF EXISTS `InGameOrder`");
        db.execSQL("DROP TABLE IF EXISTS `OutsideGameOrder`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stored before the tracker starts and before callbacks run, so both can reach the open
        // database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Runs before any migration step.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The fourth Column argument is the column's position in the primary key: 1 for
        // platformOrderId and 0 for every column outside the key.
        final HashMap<String, TableInfo.Column> _columnsInGameOrder = new HashMap<String, TableInfo.Column>(6);
        _columnsInGameOrder.put("platformOrderId", new TableInfo.Column("platformOrderId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInGameOrder.put("goodsId", new TableInfo.Column("goodsId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInGameOrder.put("purchaseData", new TableInfo.Column("purchaseData", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInGameOrder.put("purchaseSign", new TableInfo.Column("purchaseSign", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInGameOrder.put("purchaseAmount", new TableInfo.Column("purchaseAmount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInGameOrder.put("purchaseCurrency", new TableInfo.Column("purchaseCurrency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInGameOrder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInGameOrder = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInGameOrder = new TableInfo("InGameOrder", _columnsInGameOrder, _foreignKeysInGameOrder, _indicesInGameOrder);
        final TableInfo _existingInGameOrder = TableInfo.read(db, "InGameOrder");
        // Compares columns, foreign keys and indices with what TableInfo.read found. A mismatch
        // ends validation with both forms in the message, so OutsideGameOrder is only checked once
        // InGameOrder matches.
        if (!_infoInGameOrder.equals(_existingInGameOrder)) {
          return new RoomOpenHelper.ValidationResult(false, "InGameOrder(com.prinoren.task.db.InGameOrder).\n"
                  + " Expected:\n" + _infoInGameOrder + "\n"
                  + " Found:\n" + _existingInGameOrder);
        }
        final HashMap<String, TableInfo.Column> _columnsOutsideGameOrder = new HashMap<String, TableInfo.Column>(3);
        _columnsOutsideGameOrder.put("goodsId", new TableInfo.Column("goodsId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOutsideGameOrder.put("purchaseData", new TableInfo.Column("purchaseData", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Primary key position 1 matches PRIMARY KEY(`purchaseSign`) in createAllTables.
        _columnsOutsideGameOrder.put("purchaseSign", new TableInfo.Column("purchaseSign", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOutsideGameOrder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOutsideGameOrder = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOutsideGameOrder = new TableInfo("OutsideGameOrder", _columnsOutsideGameOrder, _foreignKeysOutsideGameOrder, _indicesOutsideGameOrder);
        final TableInfo _existingOutsideGameOrder = TableInfo.read(db, "OutsideGameOrder");
        if (!_infoOutsideGameOrder.equals(_existingOutsideGameOrder)) {
          return new RoomOpenHelper.ValidationResult(false, "OutsideGameOrder(com.prinoren.task.db.OutsideGameOrder).\n"
                  + " Expected:\n" + _infoOutsideGameOrder + "\n"
                  + " Found:\n" + _existingOutsideGameOrder);
        }
        // Reached only when both tables match, which lets the open go ahead.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "11e61920c6af58b6fd8ef9fd4a9ed71a", "720a5b633a8e9ba1b32e04fc129d2ec3");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration picks the concrete helper, and it opens the file named by
    // config.name.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these two tables are tracked. There are no shadow tables or views, so both maps stay
    // empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "InGameOrder","OutsideGameOrder");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread because the deletes, checkpoint and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Both deletes share one transaction: either both tables are emptied, or a failure leaves
      // neither change committed.
      _db.execSQL("DELETE FROM `InGameOrder`");
      _db.execSQL("DELETE FROM `OutsideGameOrder`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Sits in finally, so the checkpoint runs even when a delete throws; it flushes the
      // write-ahead log before VACUUM. VACUUM is skipped while a transaction is still open, as
      // when this is called inside an outer transaction, because SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(InGameOrderDao.class, InGameOrderDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OutsideGameOrderDao.class, OutsideGameOrderDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are declared, so the set is empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto migrations exist, so the passed spec map is ignored and an empty fixed-size list is
    // returned.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public InGameOrderDao inGameOrderDao() {
    // The fast path returns without locking once the DAO exists. Inside the lock the null test is
    // repeated, so two threads racing here still create only one InGameOrderDao_Impl.
    if (_inGameOrderDao != null) {
      return _inGameOrderDao;
    } else {
      synchronized(this) {
        if(_inGameOrderDao == null) {
          _inGameOrderDao = new InGameOrderDao_Impl(this);
        }
        return _inGameOrderDao;
      }
    }
  }

  @Override
  public OutsideGameOrderDao outsideGameOrderDao() {
    // Same pattern as inGameOrderDao, locking on the same monitor, this.
    if (_outsideGameOrderDao != null) {
      return _outsideGameOrderDao;
    } else {
      synchronized(this) {
        if(_outsideGameOrderDao == null) {
          _outsideGameOrderDao = new OutsideGameOrderDao_Impl(this);
        }
        return _outsideGameOrderDao;
      }
    }
  }
}
