/*
 * Implements StandardDao over a Room table standards. Each row gives a month range, a type id, a
 * value type, a start and end value and a comment. The three finders bind their arguments to a
 * fixed query, walk the cursor building one Standard per row, then close the cursor and release
 * the pooled statement in finally. Month filters treat month_start as inclusive and month_end as
 * exclusive. Writes run in a transaction: deleteAll empties the table and insertAll adds a whole
 * list at once.
 */
package ru.NorneNia.BabyLife.App.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import ru.NorneNia.BabyLife.App.dbModels.Standard;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StandardDaoImpl implements StandardDao {
  private final RoomDatabase __db;

  // Insert statement reused for every element passed to insertAll.
  private final EntityInsertionAdapter<Standard> __insertionAdapterOfStandard;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public StandardDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStandard = new EntityInsertionAdapter<Standard>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL instead of an id of 0, so a Standard whose id is 0 is inserted
        // without an explicit key value. OR REPLACE replaces any row that conflicts on a unique
        // column.
        return "INSERT OR REPLACE INTO `standards` (`standard_id`,`month_start`,`month_end`,`type_id`,`value_type`,`value_start`,`value_end`,`comment`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Standard value) {
        // Bind positions must follow the column order in createQuery: id, month start, month end,
        // type, value type, start value, end value, comment.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMonStart());
        stmt.bindLong(3, value.getMonEnd());
        stmt.bindLong(4, value.getType());
        stmt.bindLong(5, value.getValueType());
        stmt.bindDouble(6, value.getValueStart());
        stmt.bindDouble(7, value.getValueEnd());
        // A null comment is bound as SQL NULL.
        if (value.getComment() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getComment());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from standards";
        return _query;
      }
    };
  }

  @Override
  public List<Standard> findByMonth(int month) {
    // The month argument is bound twice, once per placeholder. A row covers months from
    // month_start up to but not including month_end: with month_start 3 and month_end 6, months 3,
    // 4 and 5 match and 6 does not. Results are sorted by type_id, then value_type.
    final String _sql = "select * from standards s where ?  >= s.month_start and ?  < s.month_end order by s.type_id, s.value_type";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, month);
    _argIndex = 2;
    _statement.bindLong(_argIndex, month);
    // Room checks that this blocking query does not run inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; getColumnIndexOrThrow throws
      // if a column is absent.
      final int _cursorIndexOfStandardId = CursorUtil.getColumnIndexOrThrow(_cursor, "standard_id");
      final int _cursorIndexOfMonthStart = CursorUtil.getColumnIndexOrThrow(_cursor, "month_start");
      final int _cursorIndexOfMonthEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "month_end");
      final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "type_id");
      final int _cursorIndexOfValueType = CursorUtil.getColumnIndexOrThrow(_cursor, "value_type");
      final int _cursorIndexOfValueStart = CursorUtil.getColumnIndexOrThrow(_cursor, "value_start");
      final int _cursorIndexOfValueEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "value_end");
      final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
      // The cursor's row count sizes the list up front.
      final List<Standard> _result = new ArrayList<Standard>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Standard _item;
        final int _tmpMonthStart;
        _tmpMonthStart = _cursor.getInt(_cursorIndexOfMonthStart);
        final int _tmpMonthEnd;
        _tmpMonthEnd = _cursor.getInt(_cursorIndexOfMonthEnd);
        final int _tmpTypeId;
        _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
        final int _tmpValueType;
        _tmpValueType = _cursor.getInt(_cursorIndexOfValueType);
        final double _tmpValueStart;
        _tmpValueStart = _cursor.getDouble(_cursorIndexOfValueStart);
        final double _tmpValueEnd;
        _tmpValueEnd = _cursor.getDouble(_cursorIndexOfValueEnd);
        // The constructor takes the month range, type, value type and values. The id and comment
        // are set afterwards, so each row read back keeps its stored id.
        _item = new Standard(_tmpMonthStart,_tmpMonthEnd,_tmpTypeId,_tmpValueType,_tmpValueStart,_tmpValueEnd);
        final int _tmpStandardId;
        _tmpStandardId = _cursor.getInt(_cursorIndexOfStandardId);
        _item.setId(_tmpStandardId);
        final String _tmpComment;
        _tmpComment = _cursor.getString(_cursorIndexOfComment);
        _item.setComment(_tmpComment);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Standard> findByTypeAndValue(int type, double value) {
    // Matches rows whose type_id equals type and whose value_type equals value. The double is
    // bound with bindDouble, and SQLite compares it numerically with the stored value_type, e.g.
    // value 2.0 matches value_type 2.
    final String _sql = "select * from standards s where s.type_id = ? and s.value_type = ? order by s.value_type";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, value);
    __db.assertNotSuspendingTransaction();
    Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfStandardId = CursorUtil.getColumnIndexOrThrow(_cursor, "standard_id");
      final int _cursorIndexOfMonthStart = CursorUtil.getColumnIndexOrThrow(_cursor, "month_start");
      final int _cursorIndexOfMonthEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "month_end");
      final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "type_id");
      final int _cursorIndexOfValueType = CursorUtil.getColumnIndexOrThrow(_cursor, "value_type");
      final int _cursorIndexOfValueStart = CursorUtil.getColumnIndexOrThrow(_cursor, "value_start");
      final int _cursorIndexOfValueEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "value_end");
      final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
      final List<Standard> _result = new ArrayList<Standard>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Standard _item;
        final int _tmpMonthStart;
        _tmpMonthStart = _cursor.getInt(_cursorIndexOfMonthStart);
        final int _tmpMonthEnd;
        _tmpMonthEnd = _cursor.getInt(_cursorIndexOfMonthEnd);
        final int _tmpTypeId;
        _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
        final int _tmpValueType;
        _tmpValueType = _cursor.getInt(_cursorIndexOfValueType);
        final double _tmpValueStart;
        _tmpValueStart = _cursor.getDouble(_cursorIndexOfValueStart);
        final double _tmpValueEnd;
        _tmpValueEnd = _cursor.getDouble(_cursorIndexOfValueEnd);
        _item = new Standard(_tmpMonthStart,_tmpMonthEnd,_tmpTypeId,_tmpValueType,_tmpValueStart,_tmpValueEnd);
        final int _tmpStandardId;
        _tmpStandardId = _cursor.getInt(_cursorIndexOfStandardId);
        _item.setId(_tmpStandardId);
        final String _tmpComment;
        _tmpComment = _cursor.getString(_cursorIndexOfComment);
        _item.setComment(_tmpComment);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Standard> findByTypeAndMonth(int type, int month) {
    // Uses the same half-open month test as findByMonth, limited to one type_id and sorted by
    // value_type. Its three placeholders take type first, then month twice.
    final String _sql = "select * from standards s where s.type_id = ? and ?  >= s.month_start and ?  < s.month_end order by s.value_type";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    _argIndex = 2;
    _statement.bindLong(_argIndex, month);
    _argIndex = 3;
    _statement.bindLong(_argIndex, month);
    __db.assertNotSuspendingTransaction();
    Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfStandardId = CursorUtil.getColumnIndexOrThrow(_cursor, "standard_id");
      final int _cursorIndexOfMonthStart = CursorUtil.getColumnIndexOrThrow(_cursor, "month_start");
      final int _cursorIndexOfMonthEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "month_end");
      final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "type_id");
      final int _cursorIndexOfValueType = CursorUtil.getColumnIndexOrThrow(_cursor, "value_type");
      final int _cursorIndexOfValueStart = CursorUtil.getColumnIndexOrThrow(_cursor, "value_start");
      final int _cursorIndexOfValueEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "value_end");
      final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
      final List<Standard> _result = new ArrayList<Standard>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Standard _item;
        final int _tmpMonthStart;
        _tmpMonthStart = _cursor.getInt(_cursorIndexOfMonthStart);
        final int _tmpMonthEnd;
        _tmpMonthEnd = _cursor.getInt(_cursorIndexOfMonthEnd);
        final int _tmpTypeId;
        _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
        final int _tmpValueType;
        _tmpValueType = _cursor.getInt(_cursorIndexOfValueType);
        final double _tmpValueStart;
        _tmpValueStart = _cursor.getDouble(_cursorIndexOfValueStart);
        final double _tmpValueEnd;
        _tmpValueEnd = _cursor.getDouble(_cursorIndexOfValueEnd);
        _item = new Standard(_tmpMonthStart,_tmpMonthEnd,_tmpTypeId,_tmpValueType,_tmpValueStart,_tmpValueEnd);
        final int _tmpStandardId;
        _tmpStandardId = _cursor.getInt(_cursorIndexOfStandardId);
        _item.setId(_tmpStandardId);
        final String _tmpComment;
        _tmpComment = _cursor.getString(_cursorIndexOfComment);
        _item.setComment(_tmpComment);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released after it, so it returns to the
    // shared pool even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row in the table; there is no condition.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void insertAll(List<Standard> standards) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element is inserted through the shared statement inside one transaction. If any
      // insert throws, setTransactionSuccessful is skipped and endTransaction also rolls back the
      // rows already inserted, so the list goes in whole or not at all. An empty list commits
      // without changes.
      __insertionAdapterOfStandard.insert(standards);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
