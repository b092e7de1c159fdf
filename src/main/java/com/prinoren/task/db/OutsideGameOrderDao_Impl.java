/*
 * Persists OutsideGameOrder rows through Room for the OutsideGameOrderDao interface, and uses
 * purchaseSign rather than goodsId as the key for deletion and single lookups. Two adapters built
 * in the constructor hold the three-column insert and the delete by purchaseSign, and insertAll
 * and delete each run theirs in a transaction of their own. getAll, loadAllByIds and findByOrderId
 * acquire a pooled RoomSQLiteQuery, map each cursor row to a new OutsideGameOrder, and close the
 * cursor and release the query in finally.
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
public final class OutsideGameOrderDao_Impl implements OutsideGameOrderDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OutsideGameOrder> __insertionAdapterOfOutsideGameOrder;

  private final EntityDeletionOrUpdateAdapter<OutsideGameOrder> __deletionAdapterOfOutsideGameOrder;

  public OutsideGameOrderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOutsideGameOrder = new EntityInsertionAdapter<OutsideGameOrder>(__db) {
      @Override
      public String createQuery() {
        // The placeholder order (1 goodsId, 2 purchaseData, 3 purchaseSign) must match the indexes
        // bound below. A conflicting row makes the statement abort and throw.
        return "INSERT OR ABORT INTO `OutsideGameOrder` (`goodsId`,`purchaseData`,`purchaseSign`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OutsideGameOrder value) {
        if (value.getGoodsId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGoodsId());
        }
        if (value.getPurchaseData() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPurchaseData());
        }
        if (value.getPurchaseSign() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPurchaseSign());
        }
      }
    };
    this.__deletionAdapterOfOutsideGameOrder = new EntityDeletionOrUpdateAdapter<OutsideGameOrder>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on purchaseSign alone, so every row that shares the order's
        // purchaseSign is deleted, whatever its goodsId.
        return "DELETE FROM `OutsideGameOrder` WHERE `purchaseSign` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OutsideGameOrder value) {
        // A null purchaseSign binds NULL, which no row equals, so nothing is deleted.
        if (value.getPurchaseSign() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPurchaseSign());
        }
      }
    };
  }

  @Override
  public void insertAll(final OutsideGameOrder... outsideGameOrders) {
    __db.assertNotSuspendingTransaction();
    // There is one transaction per call. A failing row skips setTransactionSuccessful, so the
    // endTransaction in finally undoes the whole batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfOutsideGameOrder.insert(outsideGameOrders);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final OutsideGameOrder outsideGameOrder) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows that handle returns is discarded.
      __deletionAdapterOfOutsideGameOrder.handle(outsideGameOrder);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<OutsideGameOrder> getAll() {
    // SQLite table names are case-insensitive, so this reads the `OutsideGameOrder` table the
    // adapters write.
    final String _sql = "SELECT * FROM outsideGameOrder";
    // A pooled query with zero arguments; it is handed back by release in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Positions are resolved once per query; a missing column throws before any row is read.
      final int _cursorIndexOfGoodsId = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsId");
      final int _cursorIndexOfPurchaseData = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseData");
      final int _cursorIndexOfPurchaseSign = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseSign");
      // The list is presized to the row count; no rows gives an empty list.
      final List<OutsideGameOrder> _result = new ArrayList<OutsideGameOrder>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OutsideGameOrder _item;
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
        _item = new OutsideGameOrder(_tmpGoodsId,_tmpPurchaseData,_tmpPurchaseSign);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OutsideGameOrder> loadAllByIds(final List<String> goodsIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // For goodsIds ["x","y","z"], three placeholders are appended, giving "... WHERE goodsId IN
    // (?,?,?)", and _argCount is 3.
    _stringBuilder.append("SELECT * FROM outsideGameOrder WHERE goodsId IN (");
    final int _inputSize = goodsIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Arguments are bound from index 1 in list order; a null id binds NULL and matches nothing.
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
      final int _cursorIndexOfGoodsId = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsId");
      final int _cursorIndexOfPurchaseData = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseData");
      final int _cursorIndexOfPurchaseSign = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseSign");
      final List<OutsideGameOrder> _result = new ArrayList<OutsideGameOrder>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OutsideGameOrder _item_1;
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
        _item_1 = new OutsideGameOrder(_tmpGoodsId,_tmpPurchaseData,_tmpPurchaseSign);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public OutsideGameOrder findByOrderId(final String purchaseSign) {
    final String _sql = "SELECT * FROM outsideGameOrder WHERE purchaseSign = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null purchaseSign binds NULL, so no row matches and null is returned.
    if (purchaseSign == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, purchaseSign);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGoodsId = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsId");
      final int _cursorIndexOfPurchaseData = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseData");
      final int _cursorIndexOfPurchaseSign = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseSign");
      final OutsideGameOrder _result;
      // Only the first matching row becomes the result; if there is none, null is returned.
      if(_cursor.moveToFirst()) {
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
        _result = new OutsideGameOrder(_tmpGoodsId,_tmpPurchaseData,_tmpPurchaseSign);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // An empty list, since all three columns are plain Strings.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
