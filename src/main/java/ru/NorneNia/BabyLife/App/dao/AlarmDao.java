/*
 * Declares the alarm store operations on EventRecord rows: lookups by id or by event and type, a
 * filtered delete, update, insert returning an id, and a full listing.
 */
package ru.NorneNia.BabyLife.App.dao;

import java.util.List;

import ru.NorneNia.BabyLife.App.dbModels.EventRecord;

public interface AlarmDao {
    EventRecord getById(int id);

    EventRecord getByEventAndType(int eventId, int type);

    void deleteUnnotified();

    void update(EventRecord alarm);

    long insert(EventRecord alarm);

    List<EventRecord> getAll();
}
