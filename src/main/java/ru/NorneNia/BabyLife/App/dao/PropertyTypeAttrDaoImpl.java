/*
 * Stores and reads rows of the property_type_attr table, where each row links a property id and an
 * attribute type id to a text value and an integer value under its attr_id key. Inserts and
 * per-object deletes go through Room adapters, and bulk deletes go through reusable compiled
 * statements. Each write runs in its own transaction on the shared database, which commits only if
 * the statement completes. Read methods build a query per call and look up column indexes once.
 * They then copy rows into PropertyTypeAttr objects, or into PropertyTypeAttrWithName objects that
 * also carry the property name, closing the cursor and releasing the query in every case.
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

import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeAttr;
import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeAttrWithName;

public final class PropertyTypeAttrDaoImpl implements PropertyTypeAttrDao {
  private final RoomDatabase __db;

  /**
   * This is the insert path used by insertAttr; it binds all five columns of one PropertyTypeAttr
   * per execution.
   */
  private final EntityInsertionAdapter<PropertyTypeAttr> __insertionAdapterOfPropertyTypeAttr;

  /**
   * Deletes by attr_id alone, so the other fields of the passed object play no part in which row
   * goes.
   */
  private final EntityDeletionOrUpdateAdapter<PropertyTypeAttr> __deletionAdapterOfPropertyTypeAttr;

  /**
   * Compiled once and shared across calls, so each acquire must pair with a release for the
   * statement to be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByProp;

  /**
   * Deletes rows that match both prop_id and attr_type_id, bound in that order.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByPropAndType;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PropertyTypeAttrDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPropertyTypeAttr = new EntityInsertionAdapter<PropertyTypeAttr>(__db) {
      @Override
      public void bind(SupportSQLiteStatement statement, PropertyTypeAttr value) {
        // attr_id goes first, and nullif in the query maps 0 to NULL so an unsaved object receives
        // a database-chosen key, while a nonzero id that hits an existing key replaces that row.
        statement.bindLong(1, value.getAttrId());
        statement.bindLong(2, value.getPropId());
        statement.bindLong(3, value.getAttrTypeId());
        if (value.getValueStr() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getValueStr());
        }
        // value_int is bound with bindLong and has no null branch, unlike value_str.
        statement.bindLong(5, value.getValueInt());
      }

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `property_type_attr` (`attr_id`,`prop_id`,`attr_type_id`,`value_str`,`value_int`) VALUES (nullif(?, 0),?,?,?,?)";
      }
    };
    this.__deletionAdapterOfPropertyTypeAttr = new EntityDeletionOrUpdateAdapter<PropertyTypeAttr>(__db) {
      @Override
      public void bind(SupportSQLiteStatement statement, PropertyTypeAttr value) {
        // Only the key is bound, matching the single placeholder in the DELETE.
        statement.bindLong(1, value.getAttrId());
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `property_type_attr` WHERE `attr_id` = ?";
      }
    };
    // Update adapter is built but never kept or used
    new EntityDeletionOrUpdateAdapter<PropertyTypeAttr>(__db) {
      @Override
      public void bind(SupportSQLiteStatement statement, PropertyTypeAttr value) {
        statement.bindLong(1, value.getAttrId());
        statement.bindLong(2, value.getPropId());
        statement.bindLong(3, value.getAttrTypeId());
        if (value.getValueStr() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getValueStr());
        }
        statement.bindLong(5, value.getValueInt());
        statement.bindLong(6, value.getAttrId());
      }

      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `property_type_attr` SET `attr_id` = ?,`prop_id` = ?,`attr_type_id` = ?,`value_str` = ?,`value_int` = ? WHERE `attr_id` = ?";
      }
    };
    this.__preparedStmtOfDeleteByProp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from property_type_attr where prop_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPropAndType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from property_type_attr where prop_id = ? and attr_type_id = ?";
        return _query;
      }
    };
    // Statement is built but never kept or used
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update property_type_attr set prop_id = ? where prop_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from property_type_attr";
        return _query;
      }
    };
  }

  @Override
  public void deleteAllAttrs() {
    // Fails fast when called within a suspending Room transaction, since this method opens a
    // blocking one.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // A throw here skips setTransactionSuccessful, so endTransaction rolls back; the shared
      // statement is released in either case.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteAttrsByProp(final int propId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByProp.acquire();
    // Removes every attribute of this property, whatever its attr_type_id.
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
  public void deleteAttrsByPropAndType(final int propId, final int attrTypeId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPropAndType.acquire();
    // Binding order follows the placeholders: prop_id first, attr_type_id second.
    _stmt.bindLong(1, propId);
    _stmt.bindLong(2, attrTypeId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPropAndType.release(_stmt);
    }
  }

  @Override
  public void insertAttr(final PropertyTypeAttr value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The insert runs in its own transaction, so the row is committed once this method returns
      // normally.
      __insertionAdapterOfPropertyTypeAttr.insert(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PropertyTypeAttr> getAllAttrs() {
    // No arguments are bound, and rows come ordered by attr_id.
    final String _sql = "select * from property_type_attr order by attr_id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAttrId = CursorUtil.getColumnIndexOrThrow(_cursor, "attr_id");
      final int _cursorIndexOfPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_id");
      final int _cursorIndexOfAttrTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "attr_type_id");
      final int _cursorIndexOfValueStr = CursorUtil.getColumnIndexOrThrow(_cursor, "value_str");
      final int _cursorIndexOfValueInt = CursorUtil.getColumnIndexOrThrow(_cursor, "value_int");
      // The list is presized from getCount; with no rows the result is an empty list, never null.
      final List<PropertyTypeAttr> _result = new ArrayList<PropertyTypeAttr>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PropertyTypeAttr _item;
        final int _tmpPropId;
        _tmpPropId = _cursor.getInt(_cursorIndexOfPropId);
        final int _tmpAttrTypeId;
        _tmpAttrTypeId = _cursor.getInt(_cursorIndexOfAttrTypeId);
        // Property and attribute type go through the constructor and the key and values are set
        // afterwards; a NULL value_str is read back as null.
        _item = new PropertyTypeAttr(_tmpPropId,_tmpAttrTypeId);
        _item.setAttrId(_cursor.getInt(_cursorIndexOfAttrId));
        _item.setValueStr(_cursor.getString(_cursorIndexOfValueStr));
        _item.setValueInt(_cursor.getInt(_cursorIndexOfValueInt));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PropertyTypeAttrWithName> getLinkedAttrs(final int childPropId) {
    // Joins through property_types_link to every main property of the given child, then left-joins
    // that property's attributes, so a main property with no attributes still yields one row with
    // its name and NULL attribute columns, while one with three attributes yields three rows; rows
    // are sorted by property name.
    final String _sql = "select pta.*, pt.prop_name from property_types_link ptl, property_types pt left outer join property_type_attr pta on pt.prop_id = pta.prop_id where ptl.child_prop_id = ? and ptl.main_prop_id = pt.prop_id order by pt.prop_name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, childPropId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAttrId = CursorUtil.getColumnIndexOrThrow(_cursor, "attr_id");
      final int _cursorIndexOfPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_id");
      final int _cursorIndexOfAttrTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "attr_type_id");
      final int _cursorIndexOfValueStr = CursorUtil.getColumnIndexOrThrow(_cursor, "value_str");
      final int _cursorIndexOfValueInt = CursorUtil.getColumnIndexOrThrow(_cursor, "value_int");
      final int _cursorIndexOfPropName = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_name");
      final List<PropertyTypeAttrWithName> _result = new ArrayList<PropertyTypeAttrWithName>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PropertyTypeAttrWithName _item;
        final int _tmpPropId;
        // On a row with no matching attribute, prop_id, attr_type_id, attr_id and value_int are
        // NULL and Android's SQLite cursor reads them as 0; value_str stays null and only
        // prop_name is filled.
        _tmpPropId = _cursor.getInt(_cursorIndexOfPropId);
        final int _tmpAttrTypeId;
        _tmpAttrTypeId = _cursor.getInt(_cursorIndexOfAttrTypeId);
        _item = new PropertyTypeAttrWithName(_tmpPropId,_tmpAttrTypeId);
        _item.setAttrId(_cursor.getInt(_cursorIndexOfAttrId));
        _item.setValueStr(_cursor.getString(_cursorIndexOfValueStr));
        _item.setValueInt(_cursor.getInt(_cursorIndexOfValueInt));
        _item.setPropName(_cursor.getString(_cursorIndexOfPropName));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PropertyTypeAttr getAttr(final int propId, final int attrTypeId) {
    // There is no ORDER BY, so when several rows share this prop_id and attr_type_id, SQLite
    // decides which one comes first.
    final String _sql = "select * from property_type_attr where prop_id = ? and attr_type_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, propId);
    _statement.bindLong(2, attrTypeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAttrId = CursorUtil.getColumnIndexOrThrow(_cursor, "attr_id");
      final int _cursorIndexOfPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_id");
      final int _cursorIndexOfAttrTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "attr_type_id");
      final int _cursorIndexOfValueStr = CursorUtil.getColumnIndexOrThrow(_cursor, "value_str");
      final int _cursorIndexOfValueInt = CursorUtil.getColumnIndexOrThrow(_cursor, "value_int");
      PropertyTypeAttr _result = null;
      // Only the first row is read; with no match the method returns null, so callers must check
      // for it.
      if (_cursor.moveToFirst()) {
        final int _tmpPropId;
        _tmpPropId = _cursor.getInt(_cursorIndexOfPropId);
        final int _tmpAttrTypeId;
        _tmpAttrTypeId = _cursor.getInt(_cursorIndexOfAttrTypeId);
        _result = new PropertyTypeAttr(_tmpPropId,_tmpAttrTypeId);
        _result.setAttrId(_cursor.getInt(_cursorIndexOfAttrId));
        _result.setValueStr(_cursor.getString(_cursorIndexOfValueStr));
        _result.setValueInt(_cursor.getInt(_cursorIndexOfValueInt));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAttr(final PropertyTypeAttr value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle deletes the row whose attr_id equals the object's; an id that matches no row
      // deletes nothing.
      __deletionAdapterOfPropertyTypeAttr.handle(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PropertyTypeAttr> getAttrsByPropType(final int propTypeId, final int attrTypeId) {
    // Inner join that returns the attributes of type attrTypeId belonging to any property whose
    // prop_type_id is propTypeId; with no ORDER BY, the row order is not fixed.
    final String _sql = "select pta.* from property_types pt, property_type_attr pta where pt.prop_id = pta.prop_id and pt.prop_type_id = ? and pta.attr_type_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, propTypeId);
    _statement.bindLong(2, attrTypeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAttrId = CursorUtil.getColumnIndexOrThrow(_cursor, "attr_id");
      final int _cursorIndexOfPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_id");
      final int _cursorIndexOfAttrTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "attr_type_id");
      final int _cursorIndexOfValueStr = CursorUtil.getColumnIndexOrThrow(_cursor, "value_str");
      final int _cursorIndexOfValueInt = CursorUtil.getColumnIndexOrThrow(_cursor, "value_int");
      // Nothing matching yields an empty list rather than null.
      final List<PropertyTypeAttr> _result = new ArrayList<PropertyTypeAttr>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PropertyTypeAttr _item;
        final int _tmpPropId;
        _tmpPropId = _cursor.getInt(_cursorIndexOfPropId);
        final int _tmpAttrTypeId;
        _tmpAttrTypeId = _cursor.getInt(_cursorIndexOfAttrTypeId);
        _item = new PropertyTypeAttr(_tmpPropId,_tmpAttrTypeId);
        _item.setAttrId(_cursor.getInt(_cursorIndexOfAttrId));
        _item.setValueStr(_cursor.getString(_cursorIndexOfValueStr));
        _item.setValueInt(_cursor.getInt(_cursorIndexOfValueInt));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
