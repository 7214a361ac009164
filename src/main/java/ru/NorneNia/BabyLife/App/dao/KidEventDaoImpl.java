/*
 * Reads and writes child event rows in the kid_all_events table through Room, joining
 * property_types where a property name is wanted. Each read gets a pooled RoomSQLiteQuery or takes
 * a query built by the caller. It binds values in placeholder order, copies cursor rows into
 * EventSummary, EventDetail, PropAttrValue or ValueEntry, and closes the cursor and releases the
 * query in a finally block. Writes go through entity adapters or SharedSQLiteStatement objects
 * built once in the constructor, and each write runs in its own transaction. Every method first
 * asserts it is not inside a suspending transaction, so callers must use them from blocking code.
 */
package ru.NorneNia.BabyLife.App.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import ru.NorneNia.BabyLife.App.dbModels.EventDetail;
import ru.NorneNia.BabyLife.App.dbModels.EventSummary;
import ru.NorneNia.BabyLife.App.dbModels.PropAttrValue;
import ru.NorneNia.BabyLife.App.dbModels.ValueEntry;

import java.util.ArrayList;
import java.util.List;

public final class KidEventDaoImpl implements EventDao2 {

    /**
     * Shared by every adapter and statement below; it also opens, commits and ends the
     * transactions that each write method runs.
     */
    private final RoomDatabase database;
    /**
     * Entity-to-row insert used by insertMeasurement; its bind order must match the column list in
     * its SQL.
     */
    private final EntityInsertionAdapter<EventSummary> insertAdapter;
    /**
     * Deletes by event_id alone; used only by deleteMeasurement.
     */
    private final EntityDeletionOrUpdateAdapter<EventSummary> deleteAdapter;
    /**
     * Rewrites every column of the row whose event_id matches the entity's; used only by
     * updateMeasurement.
     */
    private final EntityDeletionOrUpdateAdapter<EventSummary> updateAdapter;
    /**
     * SharedSQLiteStatement hands out a compiled statement on acquire and takes it back on
     * release, so each write method must pair the two in a finally block.
     */
    private final SharedSQLiteStatement deleteByKidQuery;
    private final SharedSQLiteStatement resetPropQuery;
    private final SharedSQLiteStatement deleteByPropQuery;
    private final SharedSQLiteStatement deleteAllQuery;
    private final SharedSQLiteStatement updatePropQuery;

    /**
     * Only defines the SQL text and the binding of each adapter and statement; the database
     * compiles them when they are first acquired.
     */
    public KidEventDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<EventSummary>(database) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final EventSummary entity) {
                // Placeholders are bound by position, so this order must match the column list in
                // createQuery: id, kid, type, start, end, comment, prop, value.
                statement.bindLong(1, entity.getEventId());
                statement.bindLong(2, entity.getKidId());
                statement.bindLong(3, entity.getEventType());
                statement.bindLong(4, entity.getEventStart());
                statement.bindLong(5, entity.getEventEnd());
                // A null note is bound as SQL NULL, because bindString rejects null.
                if (entity.getNote() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getNote());
                }
                statement.bindLong(7, entity.getEventPropId());
                // Cost is a boxed Double: null is stored as NULL, anything else is unboxed to a
                // double.
                if (entity.getCost() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindDouble(8, entity.getCost().doubleValue());
                }
            }

            @Override
            public String createQuery() {
                // nullif turns an event id of 0 into NULL, so a new entity with id 0 is written
                // without an explicit id. A nonzero id is written as given, and OR REPLACE settles
                // any uniqueness clash by removing the old row rather than failing.
                return "INSERT OR REPLACE INTO `kid_all_events` (`event_id`,`kid_id`,`event_type`,`event_start`,`event_end`,`event_comment`,`prop_id`,`event_value`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<EventSummary>(database) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final EventSummary entity) {
                // Only the id is bound, so every other field of the entity is ignored and the
                // delete matches on event_id alone.
                statement.bindLong(1, entity.getEventId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `kid_all_events` WHERE `event_id` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<EventSummary>(database) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final EventSummary entity) {
                statement.bindLong(1, entity.getEventId());
                statement.bindLong(2, entity.getKidId());
                statement.bindLong(3, entity.getEventType());
                statement.bindLong(4, entity.getEventStart());
                statement.bindLong(5, entity.getEventEnd());
                if (entity.getNote() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getNote());
                }
                statement.bindLong(7, entity.getEventPropId());
                if (entity.getCost() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindDouble(8, entity.getCost().doubleValue());
                }
                // The ninth placeholder is the WHERE key; it takes the same id as the SET list, so
                // the update rewrites a row in place and never moves it to another id.
                statement.bindLong(9, entity.getEventId());
            }

            @Override
            public String createQuery() {
                // OR REPLACE means that if the new values clash with a unique value in another
                // row, that row is deleted instead of the update failing.
                return "UPDATE OR REPLACE `kid_all_events` SET `event_id` = ?,`kid_id` = ?,`event_type` = ?,`event_start` = ?,`event_end` = ?,`event_comment` = ?,`prop_id` = ?,`event_value` = ? WHERE `event_id` = ?";
            }
        };
        this.deleteByKidQuery = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // One placeholder, bound by clearEventsForKid; it removes every event of that kid
                // whatever its type or prop.
                return "delete from kid_all_events where kid_id = ? ";
            }
        };
        this.resetPropQuery = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Matching rows are kept; only their prop_id is set to 0.
                return "update kid_all_events set prop_id = 0 where prop_id = ?";
            }
        };
        this.deleteByPropQuery = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes every row whose prop_id equals the bound value, for any kid.
                return "delete from kid_all_events where prop_id = ?";
            }
        };
        this.deleteAllQuery = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // No placeholder: it empties the whole table for every kid.
                return "delete from kid_all_events";
            }
        };
        this.updatePropQuery = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The first placeholder is the new prop_id and the second is the prop_id to match,
                // so callers must bind in that order.
                return "update kid_all_events set prop_id = ? where prop_id = ?";
            }
        };
    }

    /**
     * Runs the insert in its own transaction and returns the SQLite row id that insertAndReturnId
     * reports for the written row.
     */
    @Override
    public long insertMeasurement(final EventSummary event) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        long rowId;
        try {
            rowId = this.insertAdapter.insertAndReturnId(event);
            // Marking success before endTransaction is what makes the write commit; if the insert
            // throws, the finally block ends the transaction unmarked and it rolls back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return rowId;
    }

    /**
     * Lists one kid's rows that start at or before latestDate and carry one of four fixed prop_id
     * values. Sorting by prop_id, then by newest start, puts the latest value first within each
     * prop group. Example: with latestDate 20 and rows for one prop starting at 10, 15 and 30, the
     * result holds 15 then 10, and 30 is left out.
     */
    @Override
    public List<PropAttrValue> getDayStats(final int kidId, final long latestDate) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire(
                "select s.event_id, s.prop_id, s.event_value from kid_all_events s where s.kid_id = ? and s.event_start <= ? and s.prop_id in (-1, -2, -9, -10) order by s.prop_id, s.event_start desc",
                2);
        // kidId fills the first placeholder and latestDate the second, matching the order of the
        // conditions in the SQL.
        acquire.bindLong(1, kidId);
        acquire.bindLong(2, latestDate);
        this.database.assertNotSuspendingTransaction();
        // The false argument asks for a plain cursor rather than a copied one; the null means no
        // cancellation signal.
        final Cursor query = DBUtil.query(this.database, acquire, false, null);
        try {
            final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "event_id");
            final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "prop_id");
            final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "event_value");
            // The list is sized to the row count so it does not grow while the loop fills it; no
            // rows gives an empty list, not null.
            final List<PropAttrValue> result = new ArrayList<PropAttrValue>(query.getCount());
            while (query.moveToNext()) {
                final PropAttrValue item = new PropAttrValue();
                // event_id goes into attrId and prop_id into attrTypeId; these are the only fields
                // set besides the amount.
                item.setAttrId(query.getInt(columnIndexOrThrow));
                item.setAttrTypeId(query.getInt(columnIndexOrThrow2));
                // A NULL event_value stays null; calling getDouble directly would report 0.0 and
                // hide the missing value.
                item.setAmount(query.isNull(columnIndexOrThrow3)
                        ? null
                        : Double.valueOf(query.getDouble(columnIndexOrThrow3)));
                result.add(item);
            }
            return result;
        } finally {
            // The cursor is closed before the pooled query is released, so the query can go back
            // to the pool and be reused.
            query.close();
            acquire.release();
        }
    }

    /**
     * Runs a query built by the caller and copies in whatever columns it returns. getColumnIndex
     * gives -1 for a column that is absent, so that setter is skipped and the field keeps its
     * EventDetail default. The caller owns the query, so it is not released here; only the cursor
     * is closed.
     */
    @Override
    public List<EventDetail> queryEvents(final SupportSQLiteQuery query) {
        this.database.assertNotSuspendingTransaction();
        final Cursor queryEvents = DBUtil.query(this.database, query, false, null);
        try {
            final int columnIndex = CursorUtil.getColumnIndex(queryEvents, "event_id");
            final int columnIndex2 = CursorUtil.getColumnIndex(queryEvents, "prop_name");
            final int columnIndex3 = CursorUtil.getColumnIndex(queryEvents, "kid_id");
            final int columnIndex4 = CursorUtil.getColumnIndex(queryEvents, "event_type");
            final int columnIndex5 = CursorUtil.getColumnIndex(queryEvents, "event_start");
            final int columnIndex6 = CursorUtil.getColumnIndex(queryEvents, "event_end");
            final int columnIndex7 = CursorUtil.getColumnIndex(queryEvents, "event_comment");
            final int columnIndex8 = CursorUtil.getColumnIndex(queryEvents, "prop_id");
            final int columnIndex9 = CursorUtil.getColumnIndex(queryEvents, "event_value");
            final List<EventDetail> result = new ArrayList<EventDetail>(queryEvents.getCount());
            while (queryEvents.moveToNext()) {
                final EventDetail item = new EventDetail();
                // event_id is stored through setDetailType, the same mapping the fixed-SQL
                // EventDetail readers below use.
                if (columnIndex != -1) {
                    item.setDetailType(queryEvents.getInt(columnIndex));
                }
                // prop_name, present only when the caller's SQL joins or selects it, goes into
                // setDetailNote.
                if (columnIndex2 != -1) {
                    item.setDetailNote(queryEvents.getString(columnIndex2));
                }
                if (columnIndex3 != -1) {
                    item.setKidId(queryEvents.getInt(columnIndex3));
                }
                if (columnIndex4 != -1) {
                    item.setEventType(queryEvents.getInt(columnIndex4));
                }
                if (columnIndex5 != -1) {
                    item.setEventStart(queryEvents.getLong(columnIndex5));
                }
                if (columnIndex6 != -1) {
                    item.setEventEnd(queryEvents.getLong(columnIndex6));
                }
                if (columnIndex7 != -1) {
                    item.setNote(queryEvents.getString(columnIndex7));
                }
                if (columnIndex8 != -1) {
                    item.setEventPropId(queryEvents.getInt(columnIndex8));
                }
                // Cost keeps SQL NULL as null, and it stays at its default when the query has no
                // event_value column.
                if (columnIndex9 != -1) {
                    item.setCost(
                            queryEvents.isNull(columnIndex9)
                                    ? null
                                    : Double.valueOf(queryEvents.getDouble(columnIndex9)));
                }
                result.add(item);
            }
            return result;
        } finally {
            queryEvents.close();
        }
    }

    /**
     * Returns the first of one kid's events of a given type that start strictly after startDate,
     * with its property name. There is no ORDER BY, so when several rows match, SQLite decides
     * which one comes first. Returns null when nothing matches.
     */
    @Override
    public EventDetail getEvent(final int kidId, final long startDate, final int eventType) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select s.*, st.prop_name from kid_all_events s left outer join property_types st on s.prop_id = st.prop_id where s.event_start > ? and s.kid_id = ? and s.event_type = ? ",
                3);
        // Values are bound in the order the placeholders appear in the SQL, which is start, kid,
        // type, not the order of the parameters.
        acquire.bindLong(1, startDate);
        acquire.bindLong(2, kidId);
        acquire.bindLong(3, eventType);
        this.database.assertNotSuspendingTransaction();
        final Cursor query = DBUtil.query(this.database, acquire, false, null);
        try {
            final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "event_id");
            final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "kid_id");
            final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "event_type");
            final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "event_start");
            final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "event_end");
            final int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "event_comment");
            final int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "prop_id");
            final int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "event_value");
            // prop_name comes from the left outer join: it is null when the row's prop_id has no
            // property_types entry, but the column is always there, so the lookup cannot throw.
            final int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "prop_name");
            EventDetail result = null;
            // Only the first row is read; any further matches are ignored.
            if (query.moveToFirst()) {
                result = new EventDetail();
                // As in queryEvents, event_id is stored as the detail type and prop_name, below,
                // as the detail note.
                result.setDetailType(query.getInt(columnIndexOrThrow));
                result.setKidId(query.getInt(columnIndexOrThrow2));
                result.setEventType(query.getInt(columnIndexOrThrow3));
                result.setEventStart(query.getLong(columnIndexOrThrow4));
                result.setEventEnd(query.getLong(columnIndexOrThrow5));
                result.setNote(query.getString(columnIndexOrThrow6));
                result.setEventPropId(query.getInt(columnIndexOrThrow7));
                result.setCost(
                        query.isNull(columnIndexOrThrow8)
                                ? null
                                : Double.valueOf(query.getDouble(columnIndexOrThrow8)));
                result.setDetailNote(query.getString(columnIndexOrThrow9));
            }
            return result;
        } finally {
            query.close();
            acquire.release();
        }
    }

    /**
     * Finds another type-1 row of the kid whose time span meets the given range; the row with id
     * eventId is excluded, so an event being edited does not match itself. Calling the periodEnd
     * argument A and the periodStart argument B, a row matches if it spans A, spans B, starts or
     * ends within the half-open range from A to B, has end 0 and starts in that range, or has end
     * 0 and starts at or before A. Example: A 100, B 200, row start 150 end 250 matches on its
     * start.
     */
    @Override
    public EventSummary getMeasurementByRange(final int kidId, final int eventId, final long periodEnd,
            final long periodStart) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select * from kid_all_events s where s.event_type = 1 and s.kid_id = ? and s.event_id != ? and ((s.event_start <= ? and s.event_end > ?) or (s.event_start <= ? and s.event_end > ?) or (? <= s.event_start and ? > s.event_start) or (? <= s.event_end and ? > s.event_end) or (? <= s.event_start and s.event_end = 0 and ? > s.event_start) or (? >= s.event_start and s.event_end = 0) )",
                13);
        // Thirteen placeholders are bound strictly in SQL text order: kid, excluded id, then the A
        // and B values pair by pair as each clause lists them; any change to the SQL needs this
        // list redone to match.
        acquire.bindLong(1, kidId);
        acquire.bindLong(2, eventId);
        acquire.bindLong(3, periodEnd);
        acquire.bindLong(4, periodEnd);
        acquire.bindLong(5, periodStart);
        acquire.bindLong(6, periodStart);
        acquire.bindLong(7, periodEnd);
        acquire.bindLong(8, periodStart);
        acquire.bindLong(9, periodEnd);
        acquire.bindLong(10, periodStart);
        acquire.bindLong(11, periodEnd);
        acquire.bindLong(12, periodStart);
        acquire.bindLong(13, periodEnd);
        this.database.assertNotSuspendingTransaction();
        final Cursor query = DBUtil.query(this.database, acquire, false, null);
        try {
            final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "event_id");
            final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "kid_id");
            final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "event_type");
            final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "event_start");
            final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "event_end");
            final int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "event_comment");
            final int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "prop_id");
            final int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "event_value");
            // Null means no row meets the range; otherwise the first match, in no defined order,
            // is returned.
            EventSummary result = null;
            if (query.moveToFirst()) {
                // The constructor takes kid, type, prop, start, end and comment in that order; the
                // id and cost are set after construction.
                result = new EventSummary(
                        query.getInt(columnIndexOrThrow2),
                        query.getInt(columnIndexOrThrow3),
                        query.getInt(columnIndexOrThrow7),
                        query.getLong(columnIndexOrThrow4),
                        query.getLong(columnIndexOrThrow5),
                        query.getString(columnIndexOrThrow6));
                result.setEventId(query.getInt(columnIndexOrThrow));
                result.setCost(
                        query.isNull(columnIndexOrThrow8)
                                ? null
                                : Double.valueOf(query.getDouble(columnIndexOrThrow8)));
            }
            return result;
        } finally {
            query.close();
            acquire.release();
        }
    }

    /**
     * Deletes every event of every kid in one transaction.
     */
    @Override
    public void deleteAllEvents() {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement acquire = this.deleteAllQuery.acquire();
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // The shared statement is returned in finally, so a failed delete does not keep it
            // checked out.
            this.deleteAllQuery.release(acquire);
        }
    }

    /**
     * Runs the reset statement with the argument bound as the prop_id to match: rows whose prop_id
     * equals that value get prop_id 0, and no row is removed.
     */
    @Override
    public void deleteEvent(final int eventId) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement acquire = this.resetPropQuery.acquire();
        // The binding happens before the transaction starts; only the execute call runs inside it.
        acquire.bindLong(1, eventId);
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.resetPropQuery.release(acquire);
        }
    }

    /**
     * propId fills the SET placeholder and eventId the WHERE placeholder, so every row whose
     * prop_id equals eventId is given prop_id propId. Example: arguments (5, 8) turn all prop_id 5
     * rows into prop_id 8.
     */
    @Override
    public void updateEventProp(final int eventId, final int propId) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement acquire = this.updatePropQuery.acquire();
        acquire.bindLong(1, propId);
        acquire.bindLong(2, eventId);
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updatePropQuery.release(acquire);
        }
    }

    /**
     * Reads every row for every kid and type, sorted by ascending event_end, so rows with end 0
     * come before any row with a positive end. An empty table gives an empty list.
     */
    @Override
    public List<EventSummary> getAllMeasurements() {
        // No placeholders, hence the argument count of 0.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select * from kid_all_events order by event_end", 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor query = DBUtil.query(this.database, acquire, false, null);
        try {
            final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "event_id");
            final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "kid_id");
            final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "event_type");
            final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "event_start");
            final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "event_end");
            final int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "event_comment");
            final int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "prop_id");
            final int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "event_value");
            final List<EventSummary> result = new ArrayList<EventSummary>(query.getCount());
            while (query.moveToNext()) {
                final EventSummary item = new EventSummary(
                        query.getInt(columnIndexOrThrow2),
                        query.getInt(columnIndexOrThrow3),
                        query.getInt(columnIndexOrThrow7),
                        query.getLong(columnIndexOrThrow4),
                        query.getLong(columnIndexOrThrow5),
                        query.getString(columnIndexOrThrow6));
                item.setEventId(query.getInt(columnIndexOrThrow));
                item.setCost(
                        query.isNull(columnIndexOrThrow8)
                                ? null
                                : Double.valueOf(query.getDouble(columnIndexOrThrow8)));
                result.add(item);
            }
            return result;
        } finally {
            query.close();
            acquire.release();
        }
    }

    /**
     * Runs an aggregate query built by the caller and reads the columns by alias: prop_name into
     * name, cnt into count, dat into value as text, and sum_tags_n into weight. A missing alias
     * leaves that field at its default, and a NULL sum stays null. The caller owns the query, so
     * only the cursor is closed here.
     */
    @Override
    public List<ValueEntry> queryEventStats(final SupportSQLiteQuery query) {
        this.database.assertNotSuspendingTransaction();
        final Cursor queryAllEvents = DBUtil.query(this.database, query, false, null);
        try {
            final int columnIndex = CursorUtil.getColumnIndex(queryAllEvents, "prop_name");
            final int columnIndex2 = CursorUtil.getColumnIndex(queryAllEvents, "cnt");
            final int columnIndex3 = CursorUtil.getColumnIndex(queryAllEvents, "dat");
            final int columnIndex4 = CursorUtil.getColumnIndex(queryAllEvents, "sum_tags_n");
            final List<ValueEntry> result = new ArrayList<ValueEntry>(queryAllEvents.getCount());
            while (queryAllEvents.moveToNext()) {
                final ValueEntry item = new ValueEntry();
                if (columnIndex != -1) {
                    item.setName(queryAllEvents.getString(columnIndex));
                }
                if (columnIndex2 != -1) {
                    item.setCount(queryAllEvents.getInt(columnIndex2));
                }
                if (columnIndex3 != -1) {
                    item.setValue(queryAllEvents.getString(columnIndex3));
                }
                if (columnIndex4 != -1) {
                    item.setWeight(
                            queryAllEvents.isNull(columnIndex4)
                                    ? null
                                    : Double.valueOf(queryAllEvents.getDouble(columnIndex4)));
                }
                result.add(item);
            }
            return result;
        } finally {
            queryAllEvents.close();
        }
    }

    /**
     * The argument is bound to kid_id; the method returns that kid's type-1 row with the earliest
     * event_start, or null when the kid has none.
     */
    @Override
    public EventSummary getMeasurementById(final int kidId) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire(
                "select *from kid_all_events s where s.event_type = 1 and s.kid_id = ? order by event_start", 1);
        acquire.bindLong(1, kidId);
        this.database.assertNotSuspendingTransaction();
        final Cursor measurementById = DBUtil.query(this.database, acquire, false, null);
        try {
            final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(measurementById, "event_id");
            final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(measurementById, "kid_id");
            final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(measurementById, "event_type");
            final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(measurementById, "event_start");
            final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(measurementById, "event_end");
            final int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(measurementById, "event_comment");
            final int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(measurementById, "prop_id");
            final int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(measurementById, "event_value");
            EventSummary result = null;
            if (measurementById.moveToFirst()) {
                result = new EventSummary(
                        measurementById.getInt(columnIndexOrThrow2),
                        measurementById.getInt(columnIndexOrThrow3),
                        measurementById.getInt(columnIndexOrThrow7),
                        measurementById.getLong(columnIndexOrThrow4),
                        measurementById.getLong(columnIndexOrThrow5),
                        measurementById.getString(columnIndexOrThrow6));
                result.setEventId(measurementById.getInt(columnIndexOrThrow));
                result.setCost(
                        measurementById.isNull(columnIndexOrThrow8)
                                ? null
                                : Double.valueOf(measurementById.getDouble(columnIndexOrThrow8)));
            }
            return result;
        } finally {
            measurementById.close();
            acquire.release();
        }
    }

    /**
     * Returns the kid's type-2 row for one prop_id with the latest event_start, or null; only the
     * first row of the newest-first order is read.
     */
    @Override
    public EventSummary findMeasurement(final int kidId, final int propId) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire(
                "select *from kid_all_events s where s.event_type = 2 and s.kid_id = ? and s.prop_id = ? order by event_start desc",
                2);
        acquire.bindLong(1, kidId);
        acquire.bindLong(2, propId);
        this.database.assertNotSuspendingTransaction();
        final Cursor measurement = DBUtil.query(this.database, acquire, false, null);
        try {
            final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(measurement, "event_id");
            final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(measurement, "kid_id");
            final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(measurement, "event_type");
            final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(measurement, "event_start");
            final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(measurement, "event_end");
            final int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(measurement, "event_comment");
            final int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(measurement, "prop_id");
            final int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(measurement, "event_value");
            EventSummary result = null;
            if (measurement.moveToFirst()) {
                result = new EventSummary(
                        measurement.getInt(columnIndexOrThrow2),
                        measurement.getInt(columnIndexOrThrow3),
                        measurement.getInt(columnIndexOrThrow7),
                        measurement.getLong(columnIndexOrThrow4),
                        measurement.getLong(columnIndexOrThrow5),
                        measurement.getString(columnIndexOrThrow6));
                result.setEventId(measurement.getInt(columnIndexOrThrow));
                result.setCost(
                        measurement.isNull(columnIndexOrThrow8)
                                ? null
                                : Double.valueOf(measurement.getDouble(columnIndexOrThrow8)));
            }
            return result;
        } finally {
            measurement.close();
            acquire.release();
        }
    }

    /**
     * Deletes the row whose event_id matches the entity's, in its own transaction; the count of
     * deleted rows from handle is discarded, so a missing row goes unnoticed.
     */
    @Override
    public void deleteMeasurement(final EventSummary event) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.deleteAdapter.handle(event);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Same filter and order as findMeasurement, but also joins property_types so the newest type-2
     * row comes back as an EventDetail with its property name, or null.
     */
    @Override
    public EventDetail findEvent(final int kidId, final int propId) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select s.*, st.prop_name from kid_all_events s left outer join property_types st on s.prop_id = st.prop_id where s.event_type = 2 and s.kid_id = ? and s.prop_id = ? order by event_start desc",
                2);
        acquire.bindLong(1, kidId);
        acquire.bindLong(2, propId);
        this.database.assertNotSuspendingTransaction();
        final Cursor query = DBUtil.query(this.database, acquire, false, null);
        try {
            final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "event_id");
            final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "kid_id");
            final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "event_type");
            final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "event_start");
            final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "event_end");
            final int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "event_comment");
            final int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "prop_id");
            final int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "event_value");
            final int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "prop_name");
            EventDetail result = null;
            if (query.moveToFirst()) {
                result = new EventDetail();
                result.setDetailType(query.getInt(columnIndexOrThrow));
                result.setKidId(query.getInt(columnIndexOrThrow2));
                result.setEventType(query.getInt(columnIndexOrThrow3));
                result.setEventStart(query.getLong(columnIndexOrThrow4));
                result.setEventEnd(query.getLong(columnIndexOrThrow5));
                result.setNote(query.getString(columnIndexOrThrow6));
                result.setEventPropId(query.getInt(columnIndexOrThrow7));
                result.setCost(
                        query.isNull(columnIndexOrThrow8)
                                ? null
                                : Double.valueOf(query.getDouble(columnIndexOrThrow8)));
                // A prop_id without a property_types entry leaves the detail note null through the
                // outer join.
                result.setDetailNote(query.getString(columnIndexOrThrow9));
            }
            return result;
        } finally {
            query.close();
            acquire.release();
        }
    }

    /**
     * Reads the first row of the whole table sorted by ascending event_start, over every kid and
     * type; returns null on an empty table.
     */
    @Override
    public EventSummary getLatestMeasurement() {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select *from kid_all_events s order by event_start", 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor query = DBUtil.query(this.database, acquire, false, null);
        try {
            final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "event_id");
            final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "kid_id");
            final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "event_type");
            final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "event_start");
            final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "event_end");
            final int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "event_comment");
            final int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "prop_id");
            final int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "event_value");
            EventSummary result = null;
            if (query.moveToFirst()) {
                result = new EventSummary(
                        query.getInt(columnIndexOrThrow2),
                        query.getInt(columnIndexOrThrow3),
                        query.getInt(columnIndexOrThrow7),
                        query.getLong(columnIndexOrThrow4),
                        query.getLong(columnIndexOrThrow5),
                        query.getString(columnIndexOrThrow6));
                result.setEventId(query.getInt(columnIndexOrThrow));
                result.setCost(
                        query.isNull(columnIndexOrThrow8)
                                ? null
                                : Double.valueOf(query.getDouble(columnIndexOrThrow8)));
            }
            return result;
        } finally {
            query.close();
            acquire.release();
        }
    }

    /**
     * Returns the kid's type-1 row with the latest event_start, or null when the kid has none.
     */
    @Override
    public EventSummary getMeasurementByEvent(final int kidId) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select *from kid_all_events s where s.event_type = 1 and s.kid_id = ? order by event_start desc", 1);
        acquire.bindLong(1, kidId);
        this.database.assertNotSuspendingTransaction();
        final Cursor query = DBUtil.query(this.database, acquire, false, null);
        try {
            final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "event_id");
            final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "kid_id");
            final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "event_type");
            final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "event_start");
            final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "event_end");
            final int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "event_comment");
            final int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "prop_id");
            final int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "event_value");
            EventSummary result = null;
            if (query.moveToFirst()) {
                result = new EventSummary(
                        query.getInt(columnIndexOrThrow2),
                        query.getInt(columnIndexOrThrow3),
                        query.getInt(columnIndexOrThrow7),
                        query.getLong(columnIndexOrThrow4),
                        query.getLong(columnIndexOrThrow5),
                        query.getString(columnIndexOrThrow6));
                result.setEventId(query.getInt(columnIndexOrThrow));
                result.setCost(
                        query.isNull(columnIndexOrThrow8)
                                ? null
                                : Double.valueOf(query.getDouble(columnIndexOrThrow8)));
            }
            return result;
        } finally {
            query.close();
            acquire.release();
        }
    }

    /**
     * Rewrites the row whose event_id matches the entity, in its own transaction; the update count
     * is discarded, so no matching row means nothing changes and nothing is reported.
     */
    @Override
    public void updateMeasurement(final EventSummary event) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.updateAdapter.handle(event);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * The argument is bound to event_id, not kid_id, so this fetches one row by its id, of any
     * type, or null when no row has that id.
     */
    @Override
    public EventSummary getMeasurementByKid(final int kidId) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select s.* from kid_all_events s where s.event_id = ? ", 1);
        acquire.bindLong(1, kidId);
        this.database.assertNotSuspendingTransaction();
        final Cursor query = DBUtil.query(this.database, acquire, false, null);
        try {
            final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "event_id");
            final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "kid_id");
            final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "event_type");
            final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "event_start");
            final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "event_end");
            final int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "event_comment");
            final int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "prop_id");
            final int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "event_value");
            EventSummary result = null;
            if (query.moveToFirst()) {
                result = new EventSummary(
                        query.getInt(columnIndexOrThrow2),
                        query.getInt(columnIndexOrThrow3),
                        query.getInt(columnIndexOrThrow7),
                        query.getLong(columnIndexOrThrow4),
                        query.getLong(columnIndexOrThrow5),
                        query.getString(columnIndexOrThrow6));
                result.setEventId(query.getInt(columnIndexOrThrow));
                result.setCost(
                        query.isNull(columnIndexOrThrow8)
                                ? null
                                : Double.valueOf(query.getDouble(columnIndexOrThrow8)));
            }
            return result;
        } finally {
            query.close();
            acquire.release();
        }
    }

    /**
     * Returns one of the kid's type-1 rows whose event_end is 0, other than the row with id
     * eventId, or null. There is no ORDER BY, so with several matches the pick is up to SQLite.
     * Example: kid 3 has rows 5 and 7, both with end 0; passing eventId 5 returns row 7.
     */
    @Override
    public EventSummary getMeasurementByKidAndEvent(final int kidId, final int eventId) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select * from kid_all_events s where s.event_type = 1 and s.kid_id = ? and s.event_end = 0 and s.event_id != ?",
                2);
        acquire.bindLong(1, kidId);
        acquire.bindLong(2, eventId);
        this.database.assertNotSuspendingTransaction();
        final Cursor query = DBUtil.query(this.database, acquire, false, null);
        try {
            final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "event_id");
            final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "kid_id");
            final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "event_type");
            final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "event_start");
            final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "event_end");
            final int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "event_comment");
            final int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "prop_id");
            final int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "event_value");
            EventSummary result = null;
            if (query.moveToFirst()) {
                result = new EventSummary(
                        query.getInt(columnIndexOrThrow2),
                        query.getInt(columnIndexOrThrow3),
                        query.getInt(columnIndexOrThrow7),
                        query.getLong(columnIndexOrThrow4),
                        query.getLong(columnIndexOrThrow5),
                        query.getString(columnIndexOrThrow6));
                result.setEventId(query.getInt(columnIndexOrThrow));
                result.setCost(
                        query.isNull(columnIndexOrThrow8)
                                ? null
                                : Double.valueOf(query.getDouble(columnIndexOrThrow8)));
            }
            return result;
        } finally {
            query.close();
            acquire.release();
        }
    }

    /**
     * Deletes every event of one kid, of any type, in one transaction.
     */
    @Override
    public void clearEventsForKid(final int kidId) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement acquire = this.deleteByKidQuery.acquire();
        acquire.bindLong(1, kidId);
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByKidQuery.release(acquire);
        }
    }

    /**
     * Looks up one row by event_id, together with its property name through the outer join;
     * returns null when the id is absent.
     */
    @Override
    public EventDetail getEventById(final int eventId) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select s.*, st.prop_name from kid_all_events s left outer join property_types st on s.prop_id = st.prop_id where s.event_id = ? ",
                1);
        acquire.bindLong(1, eventId);
        this.database.assertNotSuspendingTransaction();
        final Cursor eventById = DBUtil.query(this.database, acquire, false, null);
        try {
            final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(eventById, "event_id");
            final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(eventById, "kid_id");
            final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(eventById, "event_type");
            final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(eventById, "event_start");
            final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(eventById, "event_end");
            final int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(eventById, "event_comment");
            final int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(eventById, "prop_id");
            final int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(eventById, "event_value");
            final int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(eventById, "prop_name");
            EventDetail result = null;
            if (eventById.moveToFirst()) {
                result = new EventDetail();
                // The same field mapping as getEvent: event id into detail type, prop_name into
                // detail note.
                result.setDetailType(eventById.getInt(columnIndexOrThrow));
                result.setKidId(eventById.getInt(columnIndexOrThrow2));
                result.setEventType(eventById.getInt(columnIndexOrThrow3));
                result.setEventStart(eventById.getLong(columnIndexOrThrow4));
                result.setEventEnd(eventById.getLong(columnIndexOrThrow5));
                result.setNote(eventById.getString(columnIndexOrThrow6));
                result.setEventPropId(eventById.getInt(columnIndexOrThrow7));
                result.setCost(
                        eventById.isNull(columnIndexOrThrow8)
                                ? null
                                : Double.valueOf(eventById.getDouble(columnIndexOrThrow8)));
                result.setDetailNote(eventById.getString(columnIndexOrThrow9));
            }
            return result;
        } finally {
            eventById.close();
            acquire.release();
        }
    }

    /**
     * Runs the prop delete with the argument bound as the prop_id: every row carrying that prop_id
     * is removed, for any kid.
     */
    @Override
    public void removeEventsByKid(final int kidId) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement acquire = this.deleteByPropQuery.acquire();
        acquire.bindLong(1, kidId);
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByPropQuery.release(acquire);
        }
    }

    /**
     * Returns all of the kid's type-1 rows with the newest start first, or an empty list; this is
     * the full list behind getMeasurementByEvent, which reads only the first row.
     */
    @Override
    public List<EventSummary> getMeasurementsForEvent(final int kidId) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire(
                "select *from kid_all_events s where s.event_type = 1 and s.kid_id = ? order by event_start desc", 1);
        acquire.bindLong(1, kidId);
        this.database.assertNotSuspendingTransaction();
        final Cursor query = DBUtil.query(this.database, acquire, false, null);
        try {
            final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "event_id");
            final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "kid_id");
            final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "event_type");
            final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "event_start");
            final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "event_end");
            final int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "event_comment");
            final int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "prop_id");
            final int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "event_value");
            final List<EventSummary> result = new ArrayList<EventSummary>(query.getCount());
            while (query.moveToNext()) {
                final EventSummary item = new EventSummary(
                        query.getInt(columnIndexOrThrow2),
                        query.getInt(columnIndexOrThrow3),
                        query.getInt(columnIndexOrThrow7),
                        query.getLong(columnIndexOrThrow4),
                        query.getLong(columnIndexOrThrow5),
                        query.getString(columnIndexOrThrow6));
                item.setEventId(query.getInt(columnIndexOrThrow));
                // As in the single-row readers, a NULL value stays null rather than 0.0.
                item.setCost(
                        query.isNull(columnIndexOrThrow8)
                                ? null
                                : Double.valueOf(query.getDouble(columnIndexOrThrow8)));
                result.add(item);
            }
            return result;
        } finally {
            query.close();
            acquire.release();
        }
    }
}
