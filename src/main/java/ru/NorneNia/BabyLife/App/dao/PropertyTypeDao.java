package ru.NorneNia.BabyLife.App.dao;

import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.List;

import ru.NorneNia.BabyLife.App.dbModels.PropertyRawItem;
import ru.NorneNia.BabyLife.App.dbModels.PropertyRawResult;
import ru.NorneNia.BabyLife.App.dbModels.PropertyType;
import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeSummary;

public interface PropertyTypeDao {
  long insertPropertyType(PropertyType propertyType);

  List<PropertyType> getPropertyTypes(int id);

  List<PropertyType> getPropertyTypes(int firstId, int secondId);

  /**
   * These raw-query methods take SQL text and arguments built entirely by the caller.
   */
  List<PropertyRawResult> queryRawResults(SupportSQLiteQuery query);

  PropertyType findPropertyType(String name, int id);

  void deleteAll();

  List<PropertyType> getAllPropertyTypes();

  /**
   * Like the two-id getPropertyTypes overload, this takes two separate ids in a fixed order.
   */
  List<PropertyTypeSummary> getSummaries(int firstId, int secondId);

  List<PropertyRawItem> queryRawItems(SupportSQLiteQuery query);

  PropertyType getPropertyType(int id);

  void updatePropertyType(PropertyType propertyType);

  List<PropertyType> getPropertyTypeList();

  void deletePropertyType(PropertyType propertyType);
}
