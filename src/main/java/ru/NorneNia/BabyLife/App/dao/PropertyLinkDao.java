/*
 * Declares lookups, bulk insert and deletes for PropertyTypeLink rows, keyed by either their main
 * property id or their child property id.
 */
package ru.NorneNia.BabyLife.App.dao;

import java.util.List;

import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeLink;

public interface PropertyLinkDao {

	List<PropertyTypeLink> getByMainId(int mainPropId);

	void deleteByMainId(int mainPropId);

	void deleteAll();

	void insertAll(List<PropertyTypeLink> links);

	List<PropertyTypeLink> getAll();

	List<PropertyTypeLink> getByChildId(int childPropId);

}
