/*
 * Reads and writes rows of the kid_properties table through a Room database, where each row ties a
 * kid id and a property id to an optional text value under its own kid_prop_id key. Each write
 * method runs one statement inside a transaction on the shared database, and that transaction
 * commits only when the statement returns without throwing. Deletes reuse one precompiled
 * statement per query through acquire and release. Read methods build a query per call, copy each
 * cursor row into a new object, and always close the cursor and release the query. The class is
 * exposed through NoteDao, so callers reach these rows through note-named methods.
 */
package ru.NorneNia.BabyLife.App.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import ru.NorneNia.BabyLife.App.dbModels.KidProperty;
import ru.NorneNia.BabyLife.App.dbModels.NoteRecord;

public final class KidPropertyDaoImpl implements NoteDao {
  /**
   * Database that every statement, adapter and transaction in this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and shared by both insert methods; it compiles the insert SQL
   * and binds one KidProperty per execution.
   */
  private final EntityInsertionAdapter<KidProperty> __insertionAdapterOfKidProperty;

  /**
   * Each SharedSQLiteStatement keeps one compiled delete reused across calls, so every acquire
   * must be paired with a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByKid;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByProp;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public KidPropertyDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfKidProperty = new EntityInsertionAdapter<KidProperty>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a kid_prop_id of 0 into NULL, so an object with id 0 gets a key chosen by
        // the database, while a nonzero id that matches an existing key replaces that row under OR
        // REPLACE.
        return "INSERT OR REPLACE INTO `kid_properties` (`kid_prop_id`,`kid_id`,`prop_id`,`prop_value`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, KidProperty value) {
        statement.bindLong(1, value.getKidPropId());
        statement.bindLong(2, value.getKidId());
        statement.bindLong(3, value.getPropId());
        // A null value goes through bindNull so column 4 stores SQL NULL.
        if (value.getPropValue() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getPropValue());
        }
      }
    };
    this.__preparedStmtOfDeleteByKid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from kid_properties where kid_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByProp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from kid_properties where prop_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from kid_properties";
        return _query;
      }
    };
  }

  @Override
  public void deleteAllNotes() {
    // Fails fast when called inside a suspending Room transaction, because this method opens its
    // own blocking one.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // If this throws, setTransactionSuccessful is skipped and endTransaction rolls the delete
      // back; the statement is released either way.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteNote(final int propId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByProp.acquire();
    // Deletes every row with this prop_id, whatever kid it belongs to; a propId with no rows
    // deletes nothing and raises no error.
    _stmt.bindLong(1, propId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByProp.release(_stmt);
    }
  }

  @Override
  public void insertNotes(final List<KidProperty> values) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items go in one transaction, so a failure on any item rolls back those inserted before
      // it.
      __insertionAdapterOfKidProperty.insert(values);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertNote(final KidProperty value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfKidProperty.insert(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<KidProperty> getAllNotes() {
    final String _sql = "select * from kid_properties order by kid_prop_id";
    // The 0 declares no bound arguments; the pooled query object is returned in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKidPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "kid_prop_id");
      final int _cursorIndexOfKidId = CursorUtil.getColumnIndexOrThrow(_cursor, "kid_id");
      final int _cursorIndexOfPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_id");
      final int _cursorIndexOfPropValue = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_value");
      // The list is presized from getCount; with no rows the method returns an empty list, never
      // null.
      final List<KidProperty> _result = new ArrayList<KidProperty>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final KidProperty _item;
        final int _tmpKidId;
        _tmpKidId = _cursor.getInt(_cursorIndexOfKidId);
        final int _tmpPropId;
        _tmpPropId = _cursor.getInt(_cursorIndexOfPropId);
        final String _tmpPropValue;
        _tmpPropValue = _cursor.getString(_cursorIndexOfPropValue);
        // The constructor takes only kid, property and value, so the key is set afterwards; a NULL
        // prop_value arrives as a null string.
        _item = new KidProperty(_tmpKidId,_tmpPropId,_tmpPropValue);
        final int _tmpKidPropId;
        _tmpKidPropId = _cursor.getInt(_cursorIndexOfKidPropId);
        _item.setKidPropId(_tmpKidPropId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteNotesByKid(final int kidId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByKid.acquire();
    // Removes every property row for this kid, whatever its prop_id.
    _stmt.bindLong(1, kidId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByKid.release(_stmt);
    }
  }

  @Override
  public List<NoteRecord> getPhotos(final int kidId) {
    // Inner join, so a kid_properties row whose prop_id has no match in property_types is left
    // out; rows come sorted by property type name.
    final String _sql = "select kp.kid_prop_id, kp.prop_id, pt.prop_name, kp.prop_value from kid_properties kp, property_types pt where kp.kid_id = ? and kp.prop_id = pt.prop_id  order by pt.prop_name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, kidId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKidPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "kid_prop_id");
      final int _cursorIndexOfPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_id");
      final int _cursorIndexOfPropName = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_name");
      final int _cursorIndexOfPropValue = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_value");
      final List<NoteRecord> _result = new ArrayList<NoteRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final NoteRecord _item;
        // Columns map as kid_prop_id to unusedId, prop_id to noteId, prop_name to text and
        // prop_value to author; for example, a row (12, 3, name, value) gives unusedId 12 and
        // noteId 3.
        _item = new NoteRecord();
        final int _tmpUnusedId;
        _tmpUnusedId = _cursor.getInt(_cursorIndexOfKidPropId);
        _item.setUnusedId(_tmpUnusedId);
        final int _tmpNoteId;
        _tmpNoteId = _cursor.getInt(_cursorIndexOfPropId);
        _item.setNoteId(_tmpNoteId);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfPropName);
        _item.setText(_tmpText);
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfPropValue);
        _item.setAuthor(_tmpAuthor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
