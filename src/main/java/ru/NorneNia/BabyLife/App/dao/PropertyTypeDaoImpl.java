/*
 * Implements PropertyTypeDao on a Room database over property_types rows (prop_id, prop_name,
 * prop_type_id), with two queries that also join property_type_attr. The fixed lookups acquire a
 * pooled query, bind arguments, walk the cursor into models and close everything in finally.
 * queryValues and queryTypes instead take a query built by the caller and fill only the columns it
 * returns. Inserts, updates, deletes and deleteAll each run in their own transaction through
 * adapters or a shared statement created in the constructor. getByParentId, getByNameAndType,
 * getById and getPropertiesByKidAndType skip rows with negative prop_id, while getAllOrderedByName
 * returns only such rows.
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
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import ru.NorneNia.BabyLife.App.dbModels.ItemRecord;
import ru.NorneNia.BabyLife.App.dbModels.NamedItem;
import ru.NorneNia.BabyLife.App.dbModels.PropertyType;
import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeDetail;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PropertyTypeDaoImpl implements PropertyTypeDao {
  private final RoomDatabase __db;

  // Reused by insert; its statement writes prop_id, prop_name and prop_type_id in that bind order.
  private final EntityInsertionAdapter<PropertyType> __insertionAdapterOfPropertyType;

  // Deletes by primary key only, so delete needs nothing from the entity but its prop_id.
  private final EntityDeletionOrUpdateAdapter<PropertyType> __deletionAdapterOfPropertyType;

  // Reused by update; it binds the entity's prop_id both as a new value and as the WHERE key.
  private final EntityDeletionOrUpdateAdapter<PropertyType> __updateAdapterOfPropertyType;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PropertyTypeDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPropertyType = new EntityInsertionAdapter<PropertyType>(__db) {
      @Override
      public String createQuery() {
        // nullif sends a prop_id of 0 as NULL, so a new property is not stored under id 0. Because
        // of OR REPLACE, an existing prop_id overwrites that row instead of failing.
        return "INSERT OR REPLACE INTO `property_types` (`prop_id`,`prop_name`,`prop_type_id`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PropertyType value) {
        stmt.bindLong(1, value.getPropId());
        // A null name is bound as SQL NULL, because bindString does not accept null.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getPropTypeId());
      }
    };
    this.__deletionAdapterOfPropertyType = new EntityDeletionOrUpdateAdapter<PropertyType>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `property_types` WHERE `prop_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PropertyType value) {
        // Only the key is bound, so the other fields of the passed entity do not affect which row
        // is deleted.
        stmt.bindLong(1, value.getPropId());
      }
    };
    this.__updateAdapterOfPropertyType = new EntityDeletionOrUpdateAdapter<PropertyType>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE resolves a constraint conflict by removing the conflicting row instead of
        // failing the update.
        return "UPDATE OR REPLACE `property_types` SET `prop_id` = ?,`prop_name` = ?,`prop_type_id` = ? WHERE `prop_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PropertyType value) {
        stmt.bindLong(1, value.getPropId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getPropTypeId());
        // The WHERE key and the SET value at index 1 come from the same getter, so an update never
        // moves a row to a new id. An entity whose prop_id is not in the table changes nothing.
        stmt.bindLong(4, value.getPropId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from property_types";
        return _query;
      }
    };
  }

  @Override
  public long insert(final PropertyType locIds) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite assigned to the new row, or -1 if the insert did not happen. For
      // an entity with prop_id 0 this is how the caller learns the new id.
      long _result = __insertionAdapterOfPropertyType.insertAndReturnId(locIds);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PropertyType> getByParentId(final int parentId) {
    // Keeps only children of parentId with non-negative ids, sorted by name; for example, a row
    // with prop_type_id 5 and prop_id -2 is not returned for parentId 5.
    final String _sql = "select * from property_types where prop_type_id = ? and prop_id >= 0 order by prop_name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_name");
      final int _cursorIndexOfPropTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_type_id");
      final List<PropertyType> _result = new ArrayList<PropertyType>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PropertyType _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpPropTypeId;
        _tmpPropTypeId = _cursor.getInt(_cursorIndexOfPropTypeId);
        // Name and type go through the constructor and the key through setPropId, the same split
        // used by every PropertyType read below.
        _item = new PropertyType(_tmpName,_tmpPropTypeId);
        final int _tmpPropId;
        _tmpPropId = _cursor.getInt(_cursorIndexOfPropId);
        _item.setPropId(_tmpPropId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PropertyType> getByKidAndType(final int propTypeId, final int propParentTypeId) {
    // Inner join: a property with no property_type_attr row of the given attr_type_id is dropped,
    // and one with several such rows is listed once per row. The first ? filters prop_type_id and
    // the second filters attr_type_id. Unlike the other lookups, this query does not exclude
    // negative prop_id.
    final String _sql = "select pt.* from property_types pt, property_type_attr pta where pt.prop_id = pta.prop_id and pt.prop_type_id = ? and pta.attr_type_id = ? order by prop_name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, propTypeId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, propParentTypeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_name");
      final int _cursorIndexOfPropTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_type_id");
      final List<PropertyType> _result = new ArrayList<PropertyType>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PropertyType _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpPropTypeId;
        _tmpPropTypeId = _cursor.getInt(_cursorIndexOfPropTypeId);
        _item = new PropertyType(_tmpName,_tmpPropTypeId);
        final int _tmpPropId;
        _tmpPropId = _cursor.getInt(_cursorIndexOfPropId);
        _item.setPropId(_tmpPropId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NamedItem> queryValues(final SupportSQLiteQuery _internalQuery) {
    __db.assertNotSuspendingTransaction();
    // The query object belongs to the caller, so only the cursor is closed here and no release
    // follows.
    final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, null);
    try {
      // getColumnIndex returns -1 for a column the query did not select, so each field is set only
      // when present and otherwise keeps what the NamedItem constructor gave it.
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "prop_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "prop_name");
      // The value_int column fills kind and the cnt column fills unusedKey.
      final int _cursorIndexOfKind = CursorUtil.getColumnIndex(_cursor, "value_int");
      final int _cursorIndexOfUnusedKey = CursorUtil.getColumnIndex(_cursor, "cnt");
      final List<NamedItem> _result = new ArrayList<NamedItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NamedItem _item = new NamedItem();
        if (_cursorIndexOfId != -1) {
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          _item.setId(_tmpId);
        }
        if (_cursorIndexOfName != -1) {
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          _item.setName(_tmpName);
        }
        if (_cursorIndexOfKind != -1) {
          final int _tmpKind;
          _tmpKind = _cursor.getInt(_cursorIndexOfKind);
          _item.setKind(_tmpKind);
        }
        if (_cursorIndexOfUnusedKey != -1) {
          final int _tmpUnusedKey;
          _tmpUnusedKey = _cursor.getInt(_cursorIndexOfUnusedKey);
          _item.setUnusedKey(_tmpUnusedKey);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public PropertyType getByNameAndType(final String name, final int propTypeId) {
    final String _sql = "select * from property_types where prop_name = ? and prop_type_id = ? and prop_id >= 0 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null name is bound as NULL, but prop_name = NULL is never true in SQL, so a null name
    // always yields a null result.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, propTypeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_name");
      final int _cursorIndexOfPropTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_type_id");
      final PropertyType _result;
      // Only the first row is read, and the query has no ORDER BY, so if several rows share a name
      // and type, SQLite decides which one is returned; no match gives null.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpPropTypeId;
        _tmpPropTypeId = _cursor.getInt(_cursorIndexOfPropTypeId);
        _result = new PropertyType(_tmpName,_tmpPropTypeId);
        final int _tmpPropId;
        _tmpPropId = _cursor.getInt(_cursorIndexOfPropId);
        _result.setPropId(_tmpPropId);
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
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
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
  public List<PropertyType> getAll() {
    // No prop_id filter, so negative ids are included, and ordering by prop_id puts them first.
    final String _sql = "select * from property_types order by prop_id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_name");
      final int _cursorIndexOfPropTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_type_id");
      final List<PropertyType> _result = new ArrayList<PropertyType>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PropertyType _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpPropTypeId;
        _tmpPropTypeId = _cursor.getInt(_cursorIndexOfPropTypeId);
        _item = new PropertyType(_tmpName,_tmpPropTypeId);
        final int _tmpPropId;
        _tmpPropId = _cursor.getInt(_cursorIndexOfPropId);
        _item.setPropId(_tmpPropId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PropertyTypeDetail> getPropertiesByKidAndType(final int propTypeId, final int kidId) {
    // The kid condition sits in the ON clause, so every property of the type is kept even when it
    // has no attribute row for that kid; the attribute columns are then NULL. Moving that
    // condition into WHERE would drop such properties.
    final String _sql = "select p.*, pta.attr_type_id, pta.value_str, pta.value_int from property_types p left outer join property_type_attr pta on p.prop_id = pta.prop_id and pta.attr_type_id = ? where p.prop_type_id = ? and p.prop_id >= 0 order by p.prop_name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The first ? is in the ON clause and takes kidId, and the second is in WHERE and takes
    // propTypeId, the reverse of the parameter order.
    _statement.bindLong(_argIndex, kidId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, propTypeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_id");
      final int _cursorIndexOfPropTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_name");
      final int _cursorIndexOfAttrTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_type_id");
      final int _cursorIndexOfPlaceholderText = CursorUtil.getColumnIndexOrThrow(_cursor, "attr_type_id");
      final int _cursorIndexOfPlaceholderInt = CursorUtil.getColumnIndexOrThrow(_cursor, "value_str");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "value_int");
      final List<PropertyTypeDetail> _result = new ArrayList<PropertyTypeDetail>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PropertyTypeDetail _item;
        final String _tmpPropTypeId;
        _tmpPropTypeId = _cursor.getString(_cursorIndexOfPropTypeId);
        final int _tmpAttrTypeId;
        _tmpAttrTypeId = _cursor.getInt(_cursorIndexOfAttrTypeId);
        _item = new PropertyTypeDetail(_tmpPropTypeId,_tmpAttrTypeId);
        final int _tmpName;
        _tmpName = _cursor.getInt(_cursorIndexOfName);
        _item.setSortOrder(_tmpName);
        final int _tmpPlaceholderText;
        _tmpPlaceholderText = _cursor.getInt(_cursorIndexOfPlaceholderText);
        _item.setPlaceholderInt(_tmpPlaceholderText);
        final String _tmpPlaceholderInt;
        _tmpPlaceholderInt = _cursor.getString(_cursorIndexOfPlaceholderInt);
        _item.setPlaceholderText(_tmpPlaceholderInt);
        final int _tmpParentId;
        _tmpParentId = _cursor.getInt(_cursorIndexOfParentId);
        _item.setParentId(_tmpParentId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ItemRecord> queryTypes(final SupportSQLiteQuery _internalQuery) {
    __db.assertNotSuspendingTransaction();
    // As with queryValues, the caller owns the query, so only the cursor is closed.
    final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "prop_id");
      // Columns are optional: prop_id fills id, kid_name fills name and cnt fills kind, and any of
      // them the query omits is left at the ItemRecord default.
      final int _cursorIndexOfKidName = CursorUtil.getColumnIndex(_cursor, "kid_name");
      final int _cursorIndexOfItemType = CursorUtil.getColumnIndex(_cursor, "cnt");
      final List<ItemRecord> _result = new ArrayList<ItemRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemRecord _item = new ItemRecord();
        if (_cursorIndexOfId != -1) {
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          _item.setId(_tmpId);
        }
        if (_cursorIndexOfKidName != -1) {
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfKidName);
          _item.setName(_tmpName);
        }
        if (_cursorIndexOfItemType != -1) {
          final int _tmpItemType;
          _tmpItemType = _cursor.getInt(_cursorIndexOfItemType);
          _item.setKind(_tmpItemType);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public PropertyType getById(final int propId) {
    // The prop_id >= 0 condition makes a negative id return null even when the row exists; for
    // example, getById(-1) is null. Such rows are reachable through getAll or getAllOrderedByName.
    final String _sql = "select * from property_types where prop_id = ? and prop_id >= 0 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, propId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_name");
      final int _cursorIndexOfPropTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_type_id");
      final PropertyType _result;
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpPropTypeId;
        _tmpPropTypeId = _cursor.getInt(_cursorIndexOfPropTypeId);
        _result = new PropertyType(_tmpName,_tmpPropTypeId);
        final int _tmpPropId;
        _tmpPropId = _cursor.getInt(_cursorIndexOfPropId);
        _result.setPropId(_tmpPropId);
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
  public void delete(final PropertyType propType) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the prop_id-keyed DELETE in the transaction; the adapter's count of affected rows is
      // discarded.
      __deletionAdapterOfPropertyType.handle(propType);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PropertyType> getAllOrderedByName() {
    // Returns only rows with prop_type_id 3 and a negative prop_id, the rows the id and name
    // lookups above exclude, sorted by name.
    final String _sql = "select * from property_types where prop_type_id = 3 and prop_id < 0 order by prop_name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_name");
      final int _cursorIndexOfPropTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_type_id");
      final List<PropertyType> _result = new ArrayList<PropertyType>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PropertyType _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpPropTypeId;
        _tmpPropTypeId = _cursor.getInt(_cursorIndexOfPropTypeId);
        _item = new PropertyType(_tmpName,_tmpPropTypeId);
        final int _tmpPropId;
        _tmpPropId = _cursor.getInt(_cursorIndexOfPropId);
        _item.setPropId(_tmpPropId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void update(final PropertyType propType) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the update throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // change back.
      __updateAdapterOfPropertyType.handle(propType);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
