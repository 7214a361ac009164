/*
 * Implements AlarmDao over the Room-managed alarms table and maps EventRecord fields to columns:
 * event attr id to alarm_id, event id to event_id, prop id to alarm_type, attr date to alarm_date,
 * link id to alarm_show_date and attr flag to alarm_notif. The constructor prepares an insert
 * adapter, an update adapter and a reusable delete statement once, while each read acquires a
 * pooled query per call. Every method first asserts it is off the main thread. Each write runs
 * inside a transaction that commits only when the statement finishes without throwing.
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

import ru.NorneNia.BabyLife.App.dbModels.EventRecord;

public final class AlarmDaoImpl implements AlarmDao {
  private final RoomDatabase db;

  /**
   * Kept for the life of the DAO so the compiled insert statement can be reused across calls.
   */
  private final EntityInsertionAdapter<EventRecord> insertAdapter;

  private final EntityDeletionOrUpdateAdapter<EventRecord> updateAdapter;

  /**
   * Reusable statement that removes alarms whose alarm_notif is 0; it is acquired and released
   * around each deleteUnnotified call.
   */
  private final SharedSQLiteStatement deleteStatement;

  public AlarmDaoImpl(RoomDatabase db) {
    this.db = db;
    this.insertAdapter = new EntityInsertionAdapter<EventRecord>(db) {
      @Override
      protected void bind(SupportSQLiteStatement statement, EventRecord value) {
        statement.bindLong(1, value.getEventAttrId());
        statement.bindLong(2, value.getEventId());
        statement.bindLong(3, value.getPropId());
        statement.bindLong(4, value.getAttrDate());
        if (value.getLinkId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, value.getLinkId());
        }
        statement.bindLong(6, value.getAttrFlag());
      }

      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so such a record is inserted without an explicit id;
        // OR REPLACE makes a record whose nonzero id already exists replace that row instead of
        // failing.
        return "INSERT OR REPLACE INTO `alarms` (`alarm_id`,`event_id`,`alarm_type`,`alarm_date`,`alarm_show_date`,`alarm_notif`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<EventRecord>(db) {
      @Override
      protected void bind(SupportSQLiteStatement statement, EventRecord value) {
        statement.bindLong(1, value.getEventAttrId());
        statement.bindLong(2, value.getEventId());
        statement.bindLong(3, value.getPropId());
        statement.bindLong(4, value.getAttrDate());
        if (value.getLinkId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, value.getLinkId());
        }
        statement.bindLong(6, value.getAttrFlag());
        statement.bindLong(7, value.getEventAttrId());
      }

      @Override
      protected String createQuery() {
        // OR ABORT undoes this statement on a constraint violation, and the exception propagates
        // to update, whose transaction is then not marked successful.
        return "UPDATE OR ABORT `alarms` SET `alarm_id` = ?,`event_id` = ?,`alarm_type` = ?,`alarm_date` = ?,`alarm_show_date` = ?,`alarm_notif` = ? WHERE `alarm_id` = ?";
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "delete from alarms where alarm_notif = 0";
        return _query;
      }
    };
  }

  /**
   * Returns the alarm with the given id, or null when no row matches.
   */
  @Override
  public EventRecord getById(int id) {
    final String _sql = "select * from alarms where alarm_id = ?";
    // Takes a pooled query sized for one argument; it is released in the finally block so the pool
    // can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Throws if called on the main thread, so callers must run this on a background thread.
    db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Columns are located by name, so a missing column throws instead of reading the wrong
      // field.
      final int _cursorIndexOfEventAttrId = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_id");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_type");
      final int _cursorIndexOfAttrDate = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_date");
      final int _cursorIndexOfLinkId = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_show_date");
      final int _cursorIndexOfAttrFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_notif");
      final EventRecord _result;
      // Only the first row is read; with no row the result is null, which callers must handle.
      if(_cursor.moveToFirst()) {
        final int _tmpEventAttrId;
        _tmpEventAttrId = _cursor.getInt(_cursorIndexOfEventAttrId);
        final int _tmpEventId;
        _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
        final int _tmpPropId;
        _tmpPropId = _cursor.getInt(_cursorIndexOfPropId);
        final long _tmpAttrDate;
        _tmpAttrDate = _cursor.getLong(_cursorIndexOfAttrDate);
        // The constructor takes the four non-null columns; the nullable show date and the flag are
        // applied through setters afterwards.
        _result = new EventRecord(_tmpEventAttrId,_tmpEventId,_tmpPropId,_tmpAttrDate);
        final Long _tmpLinkId;
        // A NULL alarm_show_date stays null in the record instead of turning into 0, matching how
        // both adapters bind it.
        if (_cursor.isNull(_cursorIndexOfLinkId)) {
          _tmpLinkId = null;
        } else {
          _tmpLinkId = _cursor.getLong(_cursorIndexOfLinkId);
        }
        _result.setLinkId(_tmpLinkId);
        _result.setAttrFlag(_cursor.getInt(_cursorIndexOfAttrFlag));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the cursor is never left open and the query always
      // returns to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds an alarm for the event and type among rows whose alarm_notif is 1 only; a row flagged 0
   * is ignored even if event and type match. With several matches the first returned row wins, and
   * the query sets no order.
   */
  @Override
  public EventRecord getByEventAndType(int eventId, int type) {
    final String _sql = "select * from alarms where event_id = ? and alarm_notif = 1 and alarm_type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, eventId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfEventAttrId = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_id");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_type");
      final int _cursorIndexOfAttrDate = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_date");
      final int _cursorIndexOfLinkId = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_show_date");
      final int _cursorIndexOfAttrFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_notif");
      final EventRecord _result;
      if(_cursor.moveToFirst()) {
        final int _tmpEventAttrId;
        _tmpEventAttrId = _cursor.getInt(_cursorIndexOfEventAttrId);
        final int _tmpEventId;
        _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
        final int _tmpPropId;
        _tmpPropId = _cursor.getInt(_cursorIndexOfPropId);
        final long _tmpAttrDate;
        _tmpAttrDate = _cursor.getLong(_cursorIndexOfAttrDate);
        _result = new EventRecord(_tmpEventAttrId,_tmpEventId,_tmpPropId,_tmpAttrDate);
        final Long _tmpLinkId;
        if (_cursor.isNull(_cursorIndexOfLinkId)) {
          _tmpLinkId = null;
        } else {
          _tmpLinkId = _cursor.getLong(_cursorIndexOfLinkId);
        }
        _result.setLinkId(_tmpLinkId);
        _result.setAttrFlag(_cursor.getInt(_cursorIndexOfAttrFlag));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Removes every alarm whose alarm_notif is 0 in one statement and leaves flagged rows untouched;
   * when none qualify, the commit changes nothing.
   */
  @Override
  public void deleteUnnotified() {
    db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = deleteStatement.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      // Released only after the transaction ends, so the statement stays held until the delete is
      // committed or rolled back.
      deleteStatement.release(_stmt);
    }
  }

  /**
   * Writes every column of the record to the row with the same alarm_id; if the adapter throws,
   * setTransactionSuccessful is skipped and endTransaction rolls the change back.
   */
  @Override
  public void update(EventRecord alarm) {
    db.assertNotMainThread();
    db.beginTransaction();
    try {
      updateAdapter.handle(alarm);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Returns the row id produced by the insert, which for a record with id 0 is the id the database
   * chose.
   */
  @Override
  public long insert(EventRecord alarm) {
    db.assertNotMainThread();
    db.beginTransaction();
    try {
      long _result = insertAdapter.insertAndReturnId(alarm);
      db.setTransactionSuccessful();
      // Returning inside the try still runs the finally block, so the transaction is committed
      // before the caller receives the id.
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Loads every alarm in whatever order the query yields, since it has no ORDER BY; an empty table
   * gives an empty list, not null.
   */
  @Override
  public List<EventRecord> getAll() {
    final String _sql = "select * from alarms";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfEventAttrId = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_id");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_type");
      final int _cursorIndexOfAttrDate = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_date");
      final int _cursorIndexOfLinkId = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_show_date");
      final int _cursorIndexOfAttrFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_notif");
      // Sized to the row count so the list does not grow while rows are copied.
      final List<EventRecord> _result = new ArrayList<EventRecord>(_cursor.getCount());
      // The cursor starts before the first row, so this loop visits each row exactly once.
      while(_cursor.moveToNext()) {
        final EventRecord _item;
        final int _tmpEventAttrId;
        _tmpEventAttrId = _cursor.getInt(_cursorIndexOfEventAttrId);
        final int _tmpEventId;
        _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
        final int _tmpPropId;
        _tmpPropId = _cursor.getInt(_cursorIndexOfPropId);
        final long _tmpAttrDate;
        _tmpAttrDate = _cursor.getLong(_cursorIndexOfAttrDate);
        _item = new EventRecord(_tmpEventAttrId,_tmpEventId,_tmpPropId,_tmpAttrDate);
        final Long _tmpLinkId;
        if (_cursor.isNull(_cursorIndexOfLinkId)) {
          _tmpLinkId = null;
        } else {
          _tmpLinkId = _cursor.getLong(_cursorIndexOfLinkId);
        }
        _item.setLinkId(_tmpLinkId);
        _item.setAttrFlag(_cursor.getInt(_cursorIndexOfAttrFlag));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
