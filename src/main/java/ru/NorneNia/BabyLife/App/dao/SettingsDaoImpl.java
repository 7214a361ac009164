/*
 * Implements SettingsDao over a Room table settings with columns setting_name, value_str and
 * value_int. Reads bind the name as a query argument and take the first matching row from a
 * cursor, then close the cursor and release the pooled statement in finally blocks. Writes run
 * inside a transaction that commits only once setTransactionSuccessful is reached. A LabeledValue
 * carries the name as text, value_str as subtitle and value_int as count.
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
import ru.NorneNia.BabyLife.App.dbModels.LabeledValue;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SettingsDaoImpl implements SettingsDao {
  private final RoomDatabase __db;

  // Insert statement used by insertSetting; with OR REPLACE, a row that conflicts on a unique
  // column is replaced rather than raising an error.
  private final EntityInsertionAdapter<LabeledValue> __insertionAdapterOfLabeledValue;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SettingsDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLabeledValue = new EntityInsertionAdapter<LabeledValue>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `settings` (`setting_name`,`value_str`,`value_int`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LabeledValue value) {
        // A null text or subtitle is bound as SQL NULL, so a missing value is stored as NULL.
        if (value.getText() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getText());
        }
        if (value.getSubtitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSubtitle());
        }
        stmt.bindLong(3, value.getCount());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from settings";
        return _query;
      }
    };
  }

  @Override
  public int getIntSetting(String settingName) {
    final String _sql = "select value_int from settings where setting_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (settingName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, settingName);
    }
    // Room checks that this blocking query is not made inside a suspending transaction before it
    // runs.
    __db.assertNotSuspendingTransaction();
    Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // A missing setting yields 0, which cannot be told apart from a stored value_int of 0; if
      // several rows match, only the first is read.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing returns the query object to Room's shared pool, so _statement must not be used
      // afterwards.
      _statement.release();
    }
  }

  @Override
  public long insertSetting(LabeledValue setting) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the new row id. If it throws, setTransactionSuccessful is skipped
      // and endTransaction rolls the insert back.
      long _result = __insertionAdapterOfLabeledValue.insertAndReturnId(setting);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released after it ends, so it
    // goes back to reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public String getSettingString(String settingName) {
    final String _sql = "select value_str from settings where setting_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (settingName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, settingName);
    }
    __db.assertNotSuspendingTransaction();
    Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // A missing setting and a stored NULL value_str both come back as null.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LabeledValue> getAllSettings() {
    final String _sql = "select * from settings order by setting_name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; getColumnIndexOrThrow fails
      // if the table lacks any of them.
      final int _cursorIndexOfSettingName = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_name");
      final int _cursorIndexOfValueStr = CursorUtil.getColumnIndexOrThrow(_cursor, "value_str");
      final int _cursorIndexOfValueInt = CursorUtil.getColumnIndexOrThrow(_cursor, "value_int");
      final List<LabeledValue> _result = new ArrayList<LabeledValue>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LabeledValue _item;
        final String _tmpSettingName;
        _tmpSettingName = _cursor.getString(_cursorIndexOfSettingName);
        final int _tmpValueInt;
        _tmpValueInt = _cursor.getInt(_cursorIndexOfValueInt);
        // The constructor takes the name and the integer; value_str is applied afterwards through
        // setSubtitle.
        _item = new LabeledValue(_tmpSettingName,_tmpValueInt);
        final String _tmpValueStr;
        _tmpValueStr = _cursor.getString(_cursorIndexOfValueStr);
        _item.setSubtitle(_tmpValueStr);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
