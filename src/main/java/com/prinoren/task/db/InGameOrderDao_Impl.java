/*
 * Stores, deletes and reads InGameOrder rows in a Room database for the InGameOrderDao interface.
 * The constructor builds two adapters on the shared database. One writes all six columns with
 * INSERT OR ABORT, and the other deletes by platformOrderId; insertAll and delete each run their
 * adapter inside a transaction of their own. The three queries acquire a pooled RoomSQLiteQuery,
 * copy each cursor row field by field into a new InGameOrder, and close the cursor and release the
 * query in a finally block. Every method blocks the calling thread until the database work is
 * done.
 */
package com.prinoren.task.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class InGameOrderDao_Impl implements InGameOrderDao {
  // The database that every adapter and query runs against; it is passed in by the caller and
  // shared with it.
  private final RoomDatabase __db;

  // Holds the insert SQL and the binding of an InGameOrder's fields to its six placeholders; only
  // insertAll uses it.
  private final EntityInsertionAdapter<InGameOrder> __insertionAdapterOfInGameOrder;

  private final EntityDeletionOrUpdateAdapter<InGameOrder> __deletionAdapterOfInGameOrder;

  public InGameOrderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInGameOrder = new EntityInsertionAdapter<InGameOrder>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder indexes used in bind, from 1 for
        // platformOrderId to 6 for purchaseCurrency. With OR ABORT, a constraint conflict makes
        // the statement throw, so insertAll's transaction is never marked successful.
        return "INSERT OR ABORT INTO `InGameOrder` (`platformOrderId`,`goodsId`,`purchaseData`,`purchaseSign`,`purchaseAmount`,`purchaseCurrency`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InGameOrder value) {
        // Each nullable String is bound as SQL NULL, because bindString is only called with a
        // non-null value.
        if (value.getPlatformOrderId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPlatformOrderId());
        }
        if (value.getGoodsId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGoodsId());
        }
        if (value.getPurchaseData() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPurchaseData());
        }
        if (value.getPurchaseSign() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPurchaseSign());
        }
        // The amount is a primitive int, so it needs no null check; it is widened to long for
        // bindLong.
        stmt.bindLong(5, value.getPurchaseAmount());
        if (value.getPurchaseCurrency() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPurchaseCurrency());
        }
      }
    };
    this.__deletionAdapterOfInGameOrder = new EntityDeletionOrUpdateAdapter<InGameOrder>(__db) {
      @Override
      public String createQuery() {
        // Only platformOrderId picks the row to remove; the other fields of the passed order play
        // no part.
        return "DELETE FROM `InGameOrder` WHERE `platformOrderId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InGameOrder value) {
        // A null id binds NULL, and because `= NULL` is never true in SQL, such an order deletes
        // nothing.
        if (value.getPlatformOrderId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPlatformOrderId());
        }
      }
    };
  }

  @Override
  public void insertAll(final InGameOrder... inGameOrders) {
    __db.assertNotSuspendingTransaction();
    // Running the batch in one transaction makes it all or nothing. If any row throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back every row of this call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfInGameOrder.insert(inGameOrders);
      __db.setTransactionSuccessful();
    } finally {
      // Kept in finally so the transaction is closed even when the insert throws.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final InGameOrder inGameOrder) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the order's platformOrderId and runs the delete; the count of removed rows it
      // returns is discarded.
      __deletionAdapterOfInGameOrder.handle(inGameOrder);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<InGameOrder> getAll() {
    // SQLite table names are case-insensitive, so inGameOrder reaches the same `InGameOrder` table
    // that the adapters write to.
    final String _sql = "SELECT * FROM inGameOrder";
    // acquire takes a query object from Room's shared pool, sized here for zero arguments; it must
    // be released afterwards, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column position is looked up once, before the loop; if a column is missing,
      // getColumnIndexOrThrow throws here rather than letting wrong fields be read.
      final int _cursorIndexOfPlatformOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformOrderId");
      final int _cursorIndexOfGoodsId = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsId");
      final int _cursorIndexOfPurchaseData = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseData");
      final int _cursorIndexOfPurchaseSign = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseSign");
      final int _cursorIndexOfPurchaseAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseAmount");
      final int _cursorIndexOfPurchaseCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseCurrency");
      // The list is presized to the row count; an empty table yields an empty list, not null.
      final List<InGameOrder> _result = new ArrayList<InGameOrder>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final InGameOrder _item;
        final String _tmpPlatformOrderId;
        if (_cursor.isNull(_cursorIndexOfPlatformOrderId)) {
          _tmpPlatformOrderId = null;
        } else {
          _tmpPlatformOrderId = _cursor.getString(_cursorIndexOfPlatformOrderId);
        }
        final String _tmpGoodsId;
        if (_cursor.isNull(_cursorIndexOfGoodsId)) {
          _tmpGoodsId = null;
        } else {
          _tmpGoodsId = _cursor.getString(_cursorIndexOfGoodsId);
        }
        final String _tmpPurchaseData;
        if (_cursor.isNull(_cursorIndexOfPurchaseData)) {
          _tmpPurchaseData = null;
        } else {
          _tmpPurchaseData = _cursor.getString(_cursorIndexOfPurchaseData);
        }
        final String _tmpPurchaseSign;
        if (_cursor.isNull(_cursorIndexOfPurchaseSign)) {
          _tmpPurchaseSign = null;
        } else {
          _tmpPurchaseSign = _cursor.getString(_cursorIndexOfPurchaseSign);
        }
        final int _tmpPurchaseAmount;
        // No null check is done here, because the field it fills is an int.
        _tmpPurchaseAmount = _cursor.getInt(_cursorIndexOfPurchaseAmount);
        final String _tmpPurchaseCurrency;
        if (_cursor.isNull(_cursorIndexOfPurchaseCurrency)) {
          _tmpPurchaseCurrency = null;
        } else {
          _tmpPurchaseCurrency = _cursor.getString(_cursorIndexOfPurchaseCurrency);
        }
        // The constructor arguments must follow this order, which is the order in which the
        // columns are read above.
        _item = new InGameOrder(_tmpPlatformOrderId,_tmpGoodsId,_tmpPurchaseData,_tmpPurchaseSign,_tmpPurchaseAmount,_tmpPurchaseCurrency);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query returns to the pool, both on a normal return and
      // when an exception is thrown.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<InGameOrder> loadAllByIds(final List<String> goodsIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The IN list is sized at run time. For goodsIds ["a","b"], the SQL becomes "SELECT * FROM
    // inGameOrder WHERE goodsId IN (?,?)" and a query with two arguments is acquired.
    _stringBuilder.append("SELECT * FROM inGameOrder WHERE goodsId IN (");
    final int _inputSize = goodsIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Placeholders are 1-based, so the loop binds "a" at 1 and "b" at 2; a null entry binds NULL,
    // which matches no row.
    int _argIndex = 1;
    for (String _item : goodsIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPlatformOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformOrderId");
      final int _cursorIndexOfGoodsId = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsId");
      final int _cursorIndexOfPurchaseData = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseData");
      final int _cursorIndexOfPurchaseSign = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseSign");
      final int _cursorIndexOfPurchaseAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseAmount");
      final int _cursorIndexOfPurchaseCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseCurrency");
      final List<InGameOrder> _result = new ArrayList<InGameOrder>(_cursor.getCount());
      // Rows come back in the database's order, not in the order of goodsIds, and a goodsId held
      // by several orders gives one element per row.
      while(_cursor.moveToNext()) {
        final InGameOrder _item_1;
        final String _tmpPlatformOrderId;
        if (_cursor.isNull(_cursorIndexOfPlatformOrderId)) {
          _tmpPlatformOrderId = null;
        } else {
          _tmpPlatformOrderId = _cursor.getString(_cursorIndexOfPlatformOrderId);
        }
        final String _tmpGoodsId;
        if (_cursor.isNull(_cursorIndexOfGoodsId)) {
          _tmpGoodsId = null;
        } else {
          _tmpGoodsId = _cursor.getString(_cursorIndexOfGoodsId);
        }
        final String _tmpPurchaseData;
        if (_cursor.isNull(_cursorIndexOfPurchaseData)) {
          _tmpPurchaseData = null;
        } else {
          _tmpPurchaseData = _cursor.getString(_cursorIndexOfPurchaseData);
        }
        final String _tmpPurchaseSign;
        if (_cursor.isNull(_cursorIndexOfPurchaseSign)) {
          _tmpPurchaseSign = null;
        } else {
          _tmpPurchaseSign = _cursor.getString(_cursorIndexOfPurchaseSign);
        }
        final int _tmpPurchaseAmount;
        _tmpPurchaseAmount = _cursor.getInt(_cursorIndexOfPurchaseAmount);
        final String _tmpPurchaseCurrency;
        if (_cursor.isNull(_cursorIndexOfPurchaseCurrency)) {
          _tmpPurchaseCurrency = null;
        } else {
          _tmpPurchaseCurrency = _cursor.getString(_cursorIndexOfPurchaseCurrency);
        }
        _item_1 = new InGameOrder(_tmpPlatformOrderId,_tmpGoodsId,_tmpPurchaseData,_tmpPurchaseSign,_tmpPurchaseAmount,_tmpPurchaseCurrency);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public InGameOrder findByOrderId(final String platformOrderId) {
    final String _sql = "SELECT * FROM inGameOrder WHERE platformOrderId = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL; `= NULL` matches no row, so the method then returns null.
    if (platformOrderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, platformOrderId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPlatformOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformOrderId");
      final int _cursorIndexOfGoodsId = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsId");
      final int _cursorIndexOfPurchaseData = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseData");
      final int _cursorIndexOfPurchaseSign = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseSign");
      final int _cursorIndexOfPurchaseAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseAmount");
      final int _cursorIndexOfPurchaseCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseCurrency");
      final InGameOrder _result;
      // Only the first matching row is read; when no row matches, the result is null.
      if(_cursor.moveToFirst()) {
        final String _tmpPlatformOrderId;
        if (_cursor.isNull(_cursorIndexOfPlatformOrderId)) {
          _tmpPlatformOrderId = null;
        } else {
          _tmpPlatformOrderId = _cursor.getString(_cursorIndexOfPlatformOrderId);
        }
        final String _tmpGoodsId;
        if (_cursor.isNull(_cursorIndexOfGoodsId)) {
          _tmpGoodsId = null;
        } else {
          _tmpGoodsId = _cursor.getString(_cursorIndexOfGoodsId);
        }
        final String _tmpPurchaseData;
        if (_cursor.isNull(_cursorIndexOfPurchaseData)) {
          _tmpPurchaseData = null;
        } else {
          _tmpPurchaseData = _cursor.getString(_cursorIndexOfPurchaseData);
        }
        final String _tmpPurchaseSign;
        if (_cursor.isNull(_cursorIndexOfPurchaseSign)) {
          _tmpPurchaseSign = null;
        } else {
          _tmpPurchaseSign = _cursor.getString(_cursorIndexOfPurchaseSign);
        }
        final int _tmpPurchaseAmount;
        _tmpPurchaseAmount = _cursor.getInt(_cursorIndexOfPurchaseAmount);
        final String _tmpPurchaseCurrency;
        if (_cursor.isNull(_cursorIndexOfPurchaseCurrency)) {
          _tmpPurchaseCurrency = null;
        } else {
          _tmpPurchaseCurrency = _cursor.getString(_cursorIndexOfPurchaseCurrency);
        }
        _result = new InGameOrder(_tmpPlatformOrderId,_tmpGoodsId,_tmpPurchaseData,_tmpPurchaseSign,_tmpPurchaseAmount,_tmpPurchaseCurrency);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // An empty list, since every column maps directly to a String or an int.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
