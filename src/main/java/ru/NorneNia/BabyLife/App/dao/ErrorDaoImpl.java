/*
 * Implements ErrorDao over the Room errors table and stores each IdLabel's id in err_id and its
 * label in err_text. Each write runs in a transaction after a main-thread check, and getAll reads
 * rows back into new IdLabel objects in id order.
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

import ru.NorneNia.BabyLife.App.dbModels.IdLabel;

public final class ErrorDaoImpl implements ErrorDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<IdLabel> insertAdapter;

  private final SharedSQLiteStatement deleteStatement;

  public ErrorDaoImpl(RoomDatabase db) {
    this.db = db;
    this.insertAdapter = new EntityInsertionAdapter<IdLabel>(db) {
      @Override
      protected void bind(SupportSQLiteStatement statement, IdLabel value) {
        // nullif turns an id of 0 into NULL, so the row gets no explicit id; a null label is
        // stored as SQL NULL.
        statement.bindLong(1, value.getId());
        if (value.getLabel() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getLabel());
        }
      }

      @Override
      protected String createQuery() {
        // OR REPLACE makes an insert with an existing nonzero id overwrite that error instead of
        // failing.
        return "INSERT OR REPLACE INTO `errors` (`err_id`,`err_text`) VALUES (nullif(?, 0),?)";
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "delete from errors";
        return _query;
      }
    };
  }

  /**
   * Empties the whole errors table; the shared statement is released only after the transaction
   * ends.
   */
  @Override
  public void deleteAll() {
    db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = deleteStatement.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteStatement.release(_stmt);
    }
  }

  /**
   * Returns nothing, so a caller cannot learn which id a new error received.
   */
  @Override
  public void insert(IdLabel error) {
    db.assertNotMainThread();
    db.beginTransaction();
    try {
      insertAdapter.insert(error);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Rows come back ordered by err_id ascending; an empty table yields an empty list.
   */
  @Override
  public List<IdLabel> getAll() {
    final String _sql = "select * from errors order by err_id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "err_id");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "err_text");
      final List<IdLabel> _result = new ArrayList<IdLabel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IdLabel _item;
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        // IdLabel is built from the label alone and the id is set afterwards; a NULL err_text
        // gives a null label.
        _item = new IdLabel(_tmpLabel);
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
}
