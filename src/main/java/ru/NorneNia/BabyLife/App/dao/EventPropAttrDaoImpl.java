/*
 * Reads and writes rows of the event_prop_attr table through a Room database as the EventDao
 * implementation. The constructor builds one insertion adapter and three shared delete statements
 * once. Each write method acquires its statement, runs it inside a transaction and releases it
 * afterwards. Each read builds a pooled RoomSQLiteQuery or takes the caller's query, walks the
 * cursor into model objects, and closes cursor and statement in finally blocks. getByIds also
 * joins property_types and property_type_attr, so each attribute row carries its property name,
 * extra property values and icon id.
 */
package ru.NorneNia.BabyLife.App.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import ru.NorneNia.BabyLife.App.dbModels.EventPropAttr;
import ru.NorneNia.BabyLife.App.dbModels.EventPropAttrWithProp;
import ru.NorneNia.BabyLife.App.dbModels.PropValue;

public final class EventPropAttrDaoImpl implements EventDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<EventPropAttr> insertAdapter;

  private final SharedSQLiteStatement deleteByEventStatement;

  private final SharedSQLiteStatement deleteByPropStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public EventPropAttrDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<EventPropAttr>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends NULL instead of an id of 0. OR REPLACE makes a row that conflicts on
        // a unique key overwrite the stored row instead of failing the insert.
        return "INSERT OR REPLACE INTO `event_prop_attr` (`event_attr_id`,`event_id`,`attr_date`,`prop_id`,`value_str`,`value_int`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, EventPropAttr entity) {
        // Parameter order must match the column list in createQuery: 1 id, 2 event, 3 date, 4
        // prop, 5 string value, 6 numeric value.
        statement.bindLong(1, entity.getEventAttrId());
        statement.bindLong(2, entity.getEventId());
        statement.bindLong(3, entity.getAttrDate());
        statement.bindLong(4, entity.getPropId());
        // A null string has to go through bindNull, because bindString rejects null.
        if (entity.getValueStr() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getValueStr());
        }
        // value_int is written with bindDouble here and read back with getDouble in the readers
        // below, so fractional values round-trip.
        statement.bindDouble(6, entity.getValueInt());
      }
    };
    // Removes every attribute row of one event; archiveById runs it.
    this.deleteByEventStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "delete from event_prop_attr where event_id = ?";
        return _query;
      }
    };
    // Removes every attribute row that refers to one property; deleteById runs it.
    this.deleteByPropStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "delete from event_prop_attr where prop_id = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "delete from event_prop_attr";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<EventPropAttr> props) {
    // Room check that throws if this blocking call is made inside a suspending (coroutine)
    // transaction.
    this.database.assertNotSuspendingTransaction();
    // All rows of the list share one transaction. If any insert throws, setTransactionSuccessful
    // is skipped and endTransaction rolls back the rows already written. An empty list commits
    // nothing.
    this.database.beginTransaction();
    try {
      this.insertAdapter.insert(props);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void archiveById(final int event_id) {
    this.database.assertNotSuspendingTransaction();
    // The statement is bound before the transaction opens. It is released in finally, after
    // endTransaction, so the next call can reuse it even when the delete throws.
    final SupportSQLiteStatement _stmt = this.deleteByEventStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, event_id);
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteByEventStatement.release(_stmt);
    }
  }

  @Override
  public void deleteById(final int prop_id) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteByPropStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, prop_id);
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteByPropStatement.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    // Clears every attribute row in one statement. The transaction commits only if
    // executeUpdateDelete returns without throwing.
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public List<PropValue> getByQuery(final SupportSQLiteQuery query) {
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, query, false, null);
    try {
      // Произвольный запрос: любой из столбцов может отсутствовать
      final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "dat");
      final int _cursorIndexOfValueStr = CursorUtil.getColumnIndex(_cursor, "prop_name");
      final int _cursorIndexOfValueText = CursorUtil.getColumnIndex(_cursor, "prop_value_str");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndex(_cursor, "prop_value_int");
      final int _cursorIndexOfValueNum = CursorUtil.getColumnIndex(_cursor, "value_int");
      final int _cursorIndexOfCnt = CursorUtil.getColumnIndex(_cursor, "cnt");
      final List<PropValue> _result = new ArrayList<PropValue>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PropValue _item;
        _item = new PropValue();
        // Pairing as coded: dat to name, prop_name to valueStr, prop_value_str to valueText,
        // prop_value_int to sortOrder, value_int to valueNum, and cnt to propId. For example, a
        // row with only dat and cnt fills name and propId and nothing else.
        if (_cursorIndexOfName != -1) {
          _item.setName(_cursor.getString(_cursorIndexOfName));
        }
        if (_cursorIndexOfValueStr != -1) {
          _item.setValueStr(_cursor.getString(_cursorIndexOfValueStr));
        }
        if (_cursorIndexOfValueText != -1) {
          _item.setValueText(_cursor.getString(_cursorIndexOfValueText));
        }
        if (_cursorIndexOfSortOrder != -1) {
          _item.setSortOrder(_cursor.getInt(_cursorIndexOfSortOrder));
        }
        if (_cursorIndexOfValueNum != -1) {
          _item.setValueNum(_cursor.getDouble(_cursorIndexOfValueNum));
        }
        if (_cursorIndexOfCnt != -1) {
          _item.setPropId(_cursor.getInt(_cursorIndexOfCnt));
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public List<EventPropAttr> getAll() {
    // Returns every attribute row ordered by its own id. getColumnIndexOrThrow throws if any of
    // the six columns is missing from the result.
    final String _sql = "select * from event_prop_attr order by event_attr_id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfEventAttrId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_attr_id");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfAttrDate = CursorUtil.getColumnIndexOrThrow(_cursor, "attr_date");
      final int _cursorIndexOfPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_id");
      final int _cursorIndexOfValueStr = CursorUtil.getColumnIndexOrThrow(_cursor, "value_str");
      final int _cursorIndexOfValueInt = CursorUtil.getColumnIndexOrThrow(_cursor, "value_int");
      final List<EventPropAttr> _result = new ArrayList<EventPropAttr>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EventPropAttr _item;
        final int _tmpEventId;
        _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
        final int _tmpPropId;
        _tmpPropId = _cursor.getInt(_cursorIndexOfPropId);
        final String _tmpValueStr;
        _tmpValueStr = _cursor.getString(_cursorIndexOfValueStr);
        // The constructor takes only event id, prop id and string value. The row id, date and
        // numeric value are set afterwards from the same row.
        _item = new EventPropAttr(_tmpEventId,_tmpPropId,_tmpValueStr);
        _item.setEventAttrId(_cursor.getInt(_cursorIndexOfEventAttrId));
        _item.setAttrDate(_cursor.getLong(_cursorIndexOfAttrDate));
        _item.setValueInt(_cursor.getDouble(_cursorIndexOfValueInt));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query comes from Room's shared pool, so it is released after the cursor closes, even
      // when mapping throws.
      _statement.release();
    }
  }

  @Override
  public List<EventPropAttrWithProp> getByIds(final List<Integer> event_ids) {
    // The IN list is built at run time because its length depends on the argument. For example,
    // event_ids [5, 9] gives "in (?,?)" and argCount 2, with 5 bound at index 1 and 9 at index 2.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select ");
    _stringBuilder.append("epa.*");
    _stringBuilder.append(", pt.prop_name, pta.value_str prop_value_str, pta.value_int prop_value_int, ptai.value_int icon_id");
    // Left outer joins keep each attribute row even when its property or the matching
    // property_type_attr rows are missing. Rows with attr_type_id 4 supply prop_value_str and
    // prop_value_int, and rows with 3 supply icon_id. A property with two matching rows of one
    // attr_type_id makes the attribute row appear twice.
    _stringBuilder.append(" from event_prop_attr epa left outer join property_types pt on epa.prop_id = pt.prop_id left outer join property_type_attr pta on pta.prop_id = pt.prop_id and pta.attr_type_id = 4 left outer join property_type_attr ptai on ptai.prop_id = pt.prop_id and ptai.attr_type_id = 3 where epa.event_id in (");
    final int _inputSize = event_ids.size();
    // An empty list yields "in ()", which SQLite accepts and which matches nothing, so the result
    // is an empty list.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") order by event_attr_id");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : event_ids) {
      // A null id is bound as NULL. NULL never compares equal inside an IN list, so it matches no
      // row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfEventAttrId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_attr_id");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfAttrDate = CursorUtil.getColumnIndexOrThrow(_cursor, "attr_date");
      final int _cursorIndexOfPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_id");
      final int _cursorIndexOfValueStr = CursorUtil.getColumnIndexOrThrow(_cursor, "value_str");
      final int _cursorIndexOfValueInt = CursorUtil.getColumnIndexOrThrow(_cursor, "value_int");
      final int _cursorIndexOfPropName = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_name");
      final int _cursorIndexOfPropValueStr = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_value_str");
      final int _cursorIndexOfPropValueInt = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_value_int");
      final int _cursorIndexOfIconId = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_id");
      final List<EventPropAttrWithProp> _result = new ArrayList<EventPropAttrWithProp>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EventPropAttrWithProp _item_1;
        final int _tmpEventId;
        _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
        final int _tmpPropId;
        _tmpPropId = _cursor.getInt(_cursorIndexOfPropId);
        final String _tmpValueStr;
        _tmpValueStr = _cursor.getString(_cursorIndexOfValueStr);
        // Besides the base attribute fields, each item gets the joined property name, the two
        // attr_type_id 4 values and the icon id from the same joined row.
        _item_1 = new EventPropAttrWithProp(_tmpEventId,_tmpPropId,_tmpValueStr);
        _item_1.setEventAttrId(_cursor.getInt(_cursorIndexOfEventAttrId));
        _item_1.setAttrDate(_cursor.getLong(_cursorIndexOfAttrDate));
        _item_1.setValueInt(_cursor.getDouble(_cursorIndexOfValueInt));
        _item_1.setTypeName(_cursor.getString(_cursorIndexOfPropName));
        _item_1.setPropValueStr(_cursor.getString(_cursorIndexOfPropValueStr));
        _item_1.setPropValueInt(_cursor.getInt(_cursorIndexOfPropValueInt));
        _item_1.setIconId(_cursor.getInt(_cursorIndexOfIconId));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public EventPropAttr getById(final int event_id) {
    final String _sql = "select * from event_prop_attr epa where epa.event_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, event_id);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfEventAttrId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_attr_id");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfAttrDate = CursorUtil.getColumnIndexOrThrow(_cursor, "attr_date");
      final int _cursorIndexOfPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_id");
      final int _cursorIndexOfValueStr = CursorUtil.getColumnIndexOrThrow(_cursor, "value_str");
      final int _cursorIndexOfValueInt = CursorUtil.getColumnIndexOrThrow(_cursor, "value_int");
      final EventPropAttr _result;
      if (_cursor.moveToFirst()) {
        final int _tmpEventId;
        _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
        final int _tmpPropId;
        _tmpPropId = _cursor.getInt(_cursorIndexOfPropId);
        final String _tmpValueStr;
        _tmpValueStr = _cursor.getString(_cursorIndexOfValueStr);
        _result = new EventPropAttr(_tmpEventId,_tmpPropId,_tmpValueStr);
        _result.setEventAttrId(_cursor.getInt(_cursorIndexOfEventAttrId));
        _result.setAttrDate(_cursor.getLong(_cursorIndexOfAttrDate));
        _result.setValueInt(_cursor.getDouble(_cursorIndexOfValueInt));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
