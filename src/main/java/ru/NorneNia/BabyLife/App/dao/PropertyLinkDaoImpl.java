/*
 * Implements PropertyLinkDao on a Room database over the property_types_link table, where each row
 * pairs a main_prop_id with a child_prop_id. Each read acquires a pooled query and binds its
 * arguments. It then turns every cursor row into a PropertyTypeLink, filling the two ids through
 * the constructor and the row id through setId, and closes the cursor and releases the query in
 * finally. Each write runs in its own transaction. The writes use an insertion adapter and two
 * shared delete statements, all built once in the constructor on the same database.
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

import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeLink;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PropertyLinkDaoImpl implements PropertyLinkDao {
  // Single database behind every query, statement and transaction in this class.
  private final RoomDatabase __db;

  // Built once and reused by insertAll for every link in the list it receives.
  private final EntityInsertionAdapter<PropertyTypeLink> __insertionAdapterOfPropertyTypeLink;

  // Compiled once and shared between calls; each call must release it after use, which the finally
  // blocks do.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByMainId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PropertyLinkDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPropertyTypeLink = new EntityInsertionAdapter<PropertyTypeLink>(__db) {
      @Override
      public String createQuery() {
        // nullif sends an id of 0 as NULL, so a link that has no id yet is not stored under key 0.
        // INSERT OR REPLACE makes a link whose id already exists overwrite that row instead of
        // failing.
        return "INSERT OR REPLACE INTO `property_types_link` (`id`,`main_prop_id`,`child_prop_id`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PropertyTypeLink value) {
        // Indexes 1 to 3 follow the INSERT column order: id, main_prop_id, child_prop_id.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMainPropId());
        stmt.bindLong(3, value.getChildPropId());
      }
    };
    this.__preparedStmtOfDeleteByMainId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from property_types_link where main_prop_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from property_types_link";
        return _query;
      }
    };
  }

  @Override
  public List<PropertyTypeLink> getByMainId(final int mainPropId) {
    final String _sql = "select * from property_types_link where main_prop_id = ?";
    // The 1 is the number of ? placeholders; the query object comes from a pool and is returned by
    // release in finally, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mainPropId);
    // Room throws here if the call runs inside a suspending transaction, so this blocking method
    // must be called outside one.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // These lookups throw if a column is missing from the result, instead of quietly reading
      // defaults.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMainPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "main_prop_id");
      final int _cursorIndexOfChildPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_prop_id");
      // Sized from the row count; when no row has this main_prop_id the loop never runs and an
      // empty list, not null, is returned.
      final List<PropertyTypeLink> _result = new ArrayList<PropertyTypeLink>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PropertyTypeLink _item;
        final int _tmpMainPropId;
        _tmpMainPropId = _cursor.getInt(_cursorIndexOfMainPropId);
        final int _tmpChildPropId;
        _tmpChildPropId = _cursor.getInt(_cursorIndexOfChildPropId);
        _item = new PropertyTypeLink(_tmpMainPropId,_tmpChildPropId);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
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
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction rolls
    // the delete back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, even on failure, so the next deleteAll can reuse the
      // statement.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void insertAll(final List<PropertyTypeLink> ptLinks) {
    __db.assertNotSuspendingTransaction();
    // One transaction wraps the whole list: if any insert throws, none of the links are kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPropertyTypeLink.insert(ptLinks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PropertyTypeLink> getAll() {
    // Returns links for every main id, ordered by id, with the same row mapping as getByMainId.
    final String _sql = "select * from property_types_link order by id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMainPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "main_prop_id");
      final int _cursorIndexOfChildPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_prop_id");
      final List<PropertyTypeLink> _result = new ArrayList<PropertyTypeLink>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PropertyTypeLink _item;
        final int _tmpMainPropId;
        _tmpMainPropId = _cursor.getInt(_cursorIndexOfMainPropId);
        final int _tmpChildPropId;
        _tmpChildPropId = _cursor.getInt(_cursorIndexOfChildPropId);
        _item = new PropertyTypeLink(_tmpMainPropId,_tmpChildPropId);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PropertyTypeLink> getByChildId(final int childPropId) {
    // Reverse lookup: it finds the links in which the given id appears as the child rather than
    // the main property.
    final String _sql = "select * from property_types_link where child_prop_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, childPropId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMainPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "main_prop_id");
      final int _cursorIndexOfChildPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_prop_id");
      final List<PropertyTypeLink> _result = new ArrayList<PropertyTypeLink>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PropertyTypeLink _item;
        final int _tmpMainPropId;
        _tmpMainPropId = _cursor.getInt(_cursorIndexOfMainPropId);
        final int _tmpChildPropId;
        _tmpChildPropId = _cursor.getInt(_cursorIndexOfChildPropId);
        _item = new PropertyTypeLink(_tmpMainPropId,_tmpChildPropId);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByMainId(final int mainPropId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByMainId.acquire();
    int _argIndex = 1;
    // Only rows with this main_prop_id are removed; a main id that has no links deletes nothing
    // and raises no error.
    _stmt.bindLong(_argIndex, mainPropId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByMainId.release(_stmt);
    }
  }
}
