/*
 * Stores and reads kids in the kids table through Room, mapping each row to EventEntry: kid_id to
 * eventId, kid_name to eventName, kid_birthday to eventDate and kid_paul to eventType. The
 * constructor builds an insertion adapter, a delete adapter and a shared delete-all statement
 * once, and insert, delete and deleteAll run them inside transactions. Query methods bind
 * arguments to a pooled RoomSQLiteQuery, walk the cursor, and close both in finally blocks.
 * getKidsWithProps also joins kid_properties and property_types, flattening each kid and its
 * properties into EventInfo rows.
 */
package ru.NorneNia.BabyLife.App.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.EventInfo;

public final class KidDaoImpl implements KidDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<EventEntry> kidInsertAdapter;

  private final EntityDeletionOrUpdateAdapter<EventEntry> kidDeleteAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  public KidDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.kidInsertAdapter = new EntityInsertionAdapter<EventEntry>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends NULL for a kid whose id is still 0. OR REPLACE makes a row that
        // conflicts on a unique key overwrite the stored one rather than fail.
        return "INSERT OR REPLACE INTO `kids` (`kid_id`,`kid_name`,`kid_birthday`,`kid_paul`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, EventEntry entity) {
        statement.bindLong(1, entity.getEventId());
        // A null name must be bound with bindNull; the other three fields are numeric and bound
        // directly.
        if (entity.getEventName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getEventName());
        }
        statement.bindLong(3, entity.getEventDate());
        statement.bindLong(4, entity.getEventType());
      }
    };
    this.kidDeleteAdapter = new EntityDeletionOrUpdateAdapter<EventEntry>(database) {
      @Override
      public String createQuery() {
        // Matches on kid_id only, so the other fields of the passed EventEntry play no part in
        // choosing the row.
        return "DELETE FROM `kids` WHERE `kid_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, EventEntry entity) {
        statement.bindLong(1, entity.getEventId());
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "delete from kids";
        return _query;
      }
    };
  }

  @Override
  public long insert(final EventEntry kid) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // insertAndReturnId gives the row id SQLite reports for the insert. The value is returned
      // only after the transaction has ended.
      final long _result = this.kidInsertAdapter.insertAndReturnId(kid);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void delete(final EventEntry kid) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // handle binds kid_id from the entity and runs the DELETE. A kid with no matching row
      // deletes nothing and still commits.
      this.kidDeleteAdapter.handle(kid);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    this.database.assertNotSuspendingTransaction();
    // Removes every kid row in one statement inside its own transaction.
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
  public EventEntry getById(final int kidId) {
    // Returns the kid with this id, or null when no row matches.
    final String _sql = "select * from kids where kid_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, kidId);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfKidId = CursorUtil.getColumnIndexOrThrow(_cursor, "kid_id");
      final int _cursorIndexOfKidName = CursorUtil.getColumnIndexOrThrow(_cursor, "kid_name");
      final int _cursorIndexOfKidBday = CursorUtil.getColumnIndexOrThrow(_cursor, "kid_birthday");
      final int _cursorIndexOfKidPaul = CursorUtil.getColumnIndexOrThrow(_cursor, "kid_paul");
      final EventEntry _result;
      if (_cursor.moveToFirst()) {
        final String _tmpKidName;
        _tmpKidName = _cursor.getString(_cursorIndexOfKidName);
        final long _tmpKidBday;
        _tmpKidBday = _cursor.getLong(_cursorIndexOfKidBday);
        final int _tmpKidPaul;
        _tmpKidPaul = _cursor.getInt(_cursorIndexOfKidPaul);
        // The constructor takes name, birthday and kid_paul; the id is set afterwards because it
        // is not a constructor argument.
        _result = new EventEntry(_tmpKidName,_tmpKidBday,_tmpKidPaul);
        _result.setEventId(_cursor.getInt(_cursorIndexOfKidId));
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
  public EventEntry getByName(final String name) {
    final String _sql = "select * from kids where kid_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name is bound as NULL, and kid_name = NULL is never true in SQL, so a null argument
    // always yields null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfKidId = CursorUtil.getColumnIndexOrThrow(_cursor, "kid_id");
      final int _cursorIndexOfKidName = CursorUtil.getColumnIndexOrThrow(_cursor, "kid_name");
      final int _cursorIndexOfKidBday = CursorUtil.getColumnIndexOrThrow(_cursor, "kid_birthday");
      final int _cursorIndexOfKidPaul = CursorUtil.getColumnIndexOrThrow(_cursor, "kid_paul");
      final EventEntry _result;
      // With duplicate names only the first row the cursor returns is used. With no ORDER BY,
      // which duplicate wins is not fixed.
      if (_cursor.moveToFirst()) {
        final String _tmpKidName;
        _tmpKidName = _cursor.getString(_cursorIndexOfKidName);
        final long _tmpKidBday;
        _tmpKidBday = _cursor.getLong(_cursorIndexOfKidBday);
        final int _tmpKidPaul;
        _tmpKidPaul = _cursor.getInt(_cursorIndexOfKidPaul);
        _result = new EventEntry(_tmpKidName,_tmpKidBday,_tmpKidPaul);
        _result.setEventId(_cursor.getInt(_cursorIndexOfKidId));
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
  public String getNameById(final int kidId) {
    final String _sql = "select kid_name from kids where kid_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, kidId);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final String _result;
      if (_cursor.moveToFirst()) {
        // The query selects a single column, so index 0 is kid_name; a missing kid gives null.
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
  public List<EventEntry> getAll() {
    // Returns every kid ordered by kid_id; an empty table gives an empty list.
    final String _sql = "select * from kids order by kid_id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfKidId = CursorUtil.getColumnIndexOrThrow(_cursor, "kid_id");
      final int _cursorIndexOfKidName = CursorUtil.getColumnIndexOrThrow(_cursor, "kid_name");
      final int _cursorIndexOfKidBday = CursorUtil.getColumnIndexOrThrow(_cursor, "kid_birthday");
      final int _cursorIndexOfKidPaul = CursorUtil.getColumnIndexOrThrow(_cursor, "kid_paul");
      final List<EventEntry> _result = new ArrayList<EventEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EventEntry _item;
        final String _tmpKidName;
        _tmpKidName = _cursor.getString(_cursorIndexOfKidName);
        final long _tmpKidBday;
        _tmpKidBday = _cursor.getLong(_cursorIndexOfKidBday);
        final int _tmpKidPaul;
        _tmpKidPaul = _cursor.getInt(_cursorIndexOfKidPaul);
        _item = new EventEntry(_tmpKidName,_tmpKidBday,_tmpKidPaul);
        _item.setEventId(_cursor.getInt(_cursorIndexOfKidId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EventInfo> getKidsWithProps() {
    // The inner select pairs each kid property with its property type and drops properties whose
    // prop_id has no type. The left outer join keeps a kid with no properties as one row with null
    // property columns. For example, a kid with two typed properties gives two rows with the same
    // kid_id, sorted by prop_name. Ordering by name then id keeps each kid's rows together even
    // when names repeat.
    final String _sql = "select k.kid_id, k.kid_name, k.kid_birthday, k.kid_paul, p.kid_prop_id, p.prop_name, p.prop_value from kids k left outer join (select kp.kid_prop_id, kp.kid_id, kp.prop_value, pt.prop_name from kid_properties kp, property_types pt where kp.prop_id = pt.prop_id) p on k.kid_id = p.kid_id  order by k.kid_name, k.kid_id, p.prop_name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfKidId = CursorUtil.getColumnIndexOrThrow(_cursor, "kid_id");
      final int _cursorIndexOfKidName = CursorUtil.getColumnIndexOrThrow(_cursor, "kid_name");
      final int _cursorIndexOfKidBday = CursorUtil.getColumnIndexOrThrow(_cursor, "kid_birthday");
      final int _cursorIndexOfKidPaul = CursorUtil.getColumnIndexOrThrow(_cursor, "kid_paul");
      // kid_prop_id goes into level, prop_name into label and prop_value into comment below. For a
      // kid without properties these are read from NULL columns.
      final int _cursorIndexOfKidId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "kid_prop_id");
      final int _cursorIndexOfPropName = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_name");
      final int _cursorIndexOfPropValue = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_value");
      final List<EventInfo> _result = new ArrayList<EventInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EventInfo _item;
        // One EventInfo per joined row, not per kid. Callers that want one entry per kid have to
        // group consecutive rows that share infoId.
        _item = new EventInfo();
        _item.setInfoId(_cursor.getInt(_cursorIndexOfKidId));
        _item.setTitle(_cursor.getString(_cursorIndexOfKidName));
        _item.setInfoDate(_cursor.getLong(_cursorIndexOfKidBday));
        _item.setKind(_cursor.getInt(_cursorIndexOfKidPaul));
        _item.setLevel(_cursor.getInt(_cursorIndexOfKidId_1));
        _item.setLabel(_cursor.getString(_cursorIndexOfPropName));
        _item.setComment(_cursor.getString(_cursorIndexOfPropValue));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count2() {
    // count(1) returns exactly one row even for an empty table, giving 0 there. The else branch
    // only covers a cursor with no row.
    final String _sql = "select count(1) from kids";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
