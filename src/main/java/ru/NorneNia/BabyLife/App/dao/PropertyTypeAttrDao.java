/*
 * Declares the operations on property type attributes: bulk and targeted deletes, a single insert,
 * and lookups by property and attribute type, by linked parent property or by property type.
 */
package ru.NorneNia.BabyLife.App.dao;

import java.util.List;

import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeAttr;
import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeAttrWithName;

public interface PropertyTypeAttrDao {
  void deleteAllAttrs();

  void deleteAttrsByProp(int propId);

  void deleteAttrsByPropAndType(int propId, int attrTypeId);

  void insertAttr(PropertyTypeAttr attr);

  List<PropertyTypeAttr> getAllAttrs();

  List<PropertyTypeAttrWithName> getLinkedAttrs(int childPropId);

  /**
   * Returns a single result; the implementation returns null when no row matches.
   */
  PropertyTypeAttr getAttr(int propId, int attrTypeId);

  void deleteAttr(PropertyTypeAttr attr);

  List<PropertyTypeAttr> getAttrsByPropType(int propTypeId, int attrTypeId);
}
