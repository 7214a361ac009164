/*
 * Declares data-access operations that read, write and delete EventSummary and EventDetail records
 * by kid id, event id, date or date range. It also covers statistics queries, reassignment of an
 * event's property and bulk removal per kid or overall.
 */
package ru.NorneNia.BabyLife.App.dao;

import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.List;

import ru.NorneNia.BabyLife.App.dbModels.EventDetail;
import ru.NorneNia.BabyLife.App.dbModels.EventSummary;
import ru.NorneNia.BabyLife.App.dbModels.PropAttrValue;
import ru.NorneNia.BabyLife.App.dbModels.ValueEntry;

public interface EventDao2 {

    long insertMeasurement(EventSummary measurement);

    void updateMeasurement(EventSummary measurement);

    void deleteMeasurement(EventSummary measurement);

    EventSummary getMeasurementById(int id);

    EventSummary findMeasurement(int kidId, int eventId);

    List<EventSummary> getMeasurementsForEvent(int eventId);

    EventSummary getMeasurementByKid(int kidId);

    EventSummary getMeasurementByKidAndEvent(int kidId, int eventId);

    EventSummary getMeasurementByEvent(int eventId);

    EventSummary getMeasurementByRange(int kidId, int eventId, long startDate, long endDate);

    void deleteAllEvents();

    EventDetail getEventById(int id);

    EventDetail findEvent(int kidId, int eventId);

    EventDetail getEvent(int kidId, long date, int eventId);

    /**
     * Takes a caller-built SupportSQLiteQuery, so the SQL text and its bound arguments come from
     * the caller rather than being fixed by this interface.
     */
    List<EventDetail> queryEvents(SupportSQLiteQuery query);

    void deleteEvent(int eventId);

    /**
     * Likewise runs a caller-built query, here returning ValueEntry rows for statistics.
     */
    List<ValueEntry> queryEventStats(SupportSQLiteQuery query);

    void updateEventProp(int eventId, int propId);

    void removeEventsByKid(int kidId);

    void clearEventsForKid(int kidId);

    EventSummary getLatestMeasurement();

    List<EventSummary> getAllMeasurements();

    List<PropAttrValue> getDayStats(int kidId, long dayOfYear);
}
