/*
 * Declares the operations on property types: an insert that returns a long, update, delete and
 * bulk delete, and lookups by id, parent id, name with type, or kid with type. It also declares
 * two query methods that take SQL from the caller.
 */
package ru.NorneNia.BabyLife.App.dao;

import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.List;

import ru.NorneNia.BabyLife.App.dbModels.ItemRecord;
import ru.NorneNia.BabyLife.App.dbModels.NamedItem;
import ru.NorneNia.BabyLife.App.dbModels.PropertyType;
import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeDetail;

public interface PropertyTypeDao {
  long insert(PropertyType propertyType);

  List<PropertyType> getByParentId(int id);

  List<PropertyType> getByKidAndType(int firstId, int secondId);

  /**
   * The SupportSQLiteQuery carries both the SQL and its arguments, so the caller decides which
   * statement runs and which rows come back.
   */
  List<NamedItem> queryValues(SupportSQLiteQuery query);

  PropertyType getByNameAndType(String name, int id);

  void deleteAll();

  List<PropertyType> getAll();

  /**
   * Like getByKidAndType, this takes two separate ids in a fixed order.
   */
  List<PropertyTypeDetail> getPropertiesByKidAndType(int firstId, int secondId);

  List<ItemRecord> queryTypes(SupportSQLiteQuery query);

  PropertyType getById(int id);

  void update(PropertyType propertyType);

  List<PropertyType> getAllOrderedByName();

  void delete(PropertyType propertyType);
}
