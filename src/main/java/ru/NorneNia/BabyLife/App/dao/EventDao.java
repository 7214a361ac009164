/*
 * Declares operations on event attribute rows: lookup by one or many event ids, bulk insert,
 * archiving and deletion by id, listing or clearing all rows, and running a caller-built query
 * whose rows map to PropValue.
 */
package ru.NorneNia.BabyLife.App.dao;

import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.List;

import ru.NorneNia.BabyLife.App.dbModels.EventPropAttr;
import ru.NorneNia.BabyLife.App.dbModels.EventPropAttrWithProp;
import ru.NorneNia.BabyLife.App.dbModels.PropValue;

public interface EventDao {
    List<EventPropAttrWithProp> getByIds(List<Integer> eventIds);

    EventPropAttr getById(int eventId);

    void insertAll(List<EventPropAttr> eventPropAttrList);

    List<PropValue> getByQuery(SupportSQLiteQuery query);

    void archiveById(int eventId);

    List<EventPropAttr> getAll();

    void deleteAll();

    void deleteById(int eventId);
}
