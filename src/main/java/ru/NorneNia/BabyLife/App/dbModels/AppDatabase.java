/*
 * Defines the app's Room database and everything needed to create or upgrade its SQLite schema. On
 * a fresh install Room builds the current tables and then runs PREPOPULATE_CALLBACK, which seeds
 * property types, their attributes and three settings rows. Existing installs are upgraded instead
 * through the chain of Migration constants, each written as raw SQL or cursor-driven inserts, and
 * these must be handed to the database builder. Several migrations rewrite property_type_attr
 * rows, and MIGRATION_8_9 uses the same per-name numbers that the seeding code writes for
 * attr_type_id 3, so the two paths should produce the same attributes. MIGRATION_10_11,
 * MIGRATION_14_15 and MIGRATION_15_16 share insertSetStandardsSetting.
 */
package ru.NorneNia.BabyLife.App.dbModels;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import ru.NorneNia.BabyLife.App.cache.StandardsManager;
import ru.NorneNia.BabyLife.App.dao.AlarmDao;
import ru.NorneNia.BabyLife.App.dao.ErrorDao;
import ru.NorneNia.BabyLife.App.dao.EventDao;
import ru.NorneNia.BabyLife.App.dao.EventDao2;
import ru.NorneNia.BabyLife.App.dao.KidDao;
import ru.NorneNia.BabyLife.App.dao.NoteDao;
import ru.NorneNia.BabyLife.App.dao.PropertyLinkDao;
import ru.NorneNia.BabyLife.App.dao.PropertyTypeAttrDao;
import ru.NorneNia.BabyLife.App.dao.PropertyTypeDao;
import ru.NorneNia.BabyLife.App.dao.SettingsDao;
import ru.NorneNia.BabyLife.App.dao.StandardDao;
import ru.NorneNia.BabyLife.App.ui.AppUtils;

/**
 * Room generates the concrete subclass, so this class only declares DAO accessors and holds the
 * static callback and migration objects that the builder uses.
 */
public abstract class AppDatabase extends RoomDatabase {

    /**
     * Room chooses the DAO implementation for each accessor by its return type, not by the method
     * name, so callers should pick an accessor by the type it returns.
     */
    public abstract AlarmDao getKidEventDao();
    public abstract ErrorDao getKidAllEventDao();
    public abstract EventDao getPropertyTypeDao();
    public abstract EventDao2 getSettingDao();
    public abstract KidDao getPropertyTypeAttrDao();
    public abstract NoteDao getStandardDao();
    public abstract PropertyLinkDao getEventPropAttrDao();
    public abstract PropertyTypeAttrDao getAlarmDao();
    public abstract PropertyTypeDao getPropertyTypeLinkDao();
    public abstract SettingsDao getKidSleepDao();
    public abstract StandardDao getEventDao();

    /**
     * Room calls onCreate only when the database file is first created, after it has built the
     * tables. It does not run on upgrades, so the seeding here must be mirrored by migrations for
     * users who upgrade from older versions.
     */
    public static RoomDatabase.Callback PREPOPULATE_CALLBACK = new RoomDatabase.Callback() {
        @Override
        public void onCreate(@NonNull SupportSQLiteDatabase db) {
            ContentValues values;
            int lastInsertId;
            // add init event start
            values = new ContentValues();
            // prop_type_id groups the seeded properties: four with 1, three with 2, and eleven
            // with 3. Only the prop_type_id 3 rows get attribute rows below, matching the rows
            // that MIGRATION_5_6 and MIGRATION_8_9 select.
            values.put("prop_name", "Вес при рождении");
            values.put("prop_type_id", 1);
            db.insert("property_types", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_name", "Рост при рождении");
            values.put("prop_type_id", 1);
            db.insert("property_types", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_name", "Цвет глаз при рождении");
            values.put("prop_type_id", 1);
            db.insert("property_types", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_name", "Цвет волос при рождении");
            values.put("prop_type_id", 1);
            db.insert("property_types", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_name", "В кроватке");
            values.put("prop_type_id", 2);
            db.insert("property_types", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_name", "На улице");
            values.put("prop_type_id", 2);
            db.insert("property_types", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_name", "В машине");
            values.put("prop_type_id", 2);
            db.insert("property_types", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_name", "Осмотр педиатра");
            values.put("prop_type_id", 3);
            // insert returns the new row id as a long, and it is cast to int to link the attribute
            // rows that follow. If the insert fails it returns -1, and those attribute rows would
            // then carry prop_id -1.
            lastInsertId = (int) db.insert("property_types", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            // Each prop_type_id 3 property gets exactly two attribute rows, attr_type_id 1 and
            // attr_type_id 3, both pointing back at the id just returned.
            values.put("prop_id", lastInsertId);
            values.put("attr_type_id", 1);
            // attr_type_id 1 is the attribute that MIGRATION_5_6 deletes and refills with
            // AppUtils.randomColor for upgraded installs, so fresh and upgraded databases store
            // the same kind of value here.
            values.put("value_int", -24065);
            db.insert("property_type_attr", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_id", lastInsertId);
            // The attr_type_id 3 values must stay in step with the name switch in MIGRATION_8_9.
            // For example, this property gets 21 here, and the 8 to 9 migration also maps it to
            // 21.
            values.put("attr_type_id", 3);
            values.put("value_int", 21);
            db.insert("property_type_attr", SQLiteDatabase.CONFLICT_REPLACE, values);

            // The same three-insert pattern repeats for each remaining property: the property row,
            // then its attr_type_id 1 row, then its attr_type_id 3 row. The last insert id is
            // reused only until the next property insert overwrites it.
            values = new ContentValues();
            values.put("prop_name", "Кормление");
            values.put("prop_type_id", 3);
            lastInsertId = (int) db.insert("property_types", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_id", lastInsertId);
            values.put("attr_type_id", 1);
            values.put("value_int", -20666);
            db.insert("property_type_attr", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_id", lastInsertId);
            values.put("attr_type_id", 3);
            values.put("value_int", 4);
            db.insert("property_type_attr", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_name", "Замена подгузника");
            values.put("prop_type_id", 3);
            lastInsertId = (int) db.insert("property_types", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_id", lastInsertId);
            values.put("attr_type_id", 1);
            values.put("value_int", -10001664);
            db.insert("property_type_attr", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_id", lastInsertId);
            values.put("attr_type_id", 3);
            values.put("value_int", 16);
            db.insert("property_type_attr", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_name", "Первый переворот на животик");
            values.put("prop_type_id", 3);
            lastInsertId = (int) db.insert("property_types", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_id", lastInsertId);
            values.put("attr_type_id", 1);
            values.put("value_int", -3014845);
            db.insert("property_type_attr", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_id", lastInsertId);
            values.put("attr_type_id", 3);
            values.put("value_int", 9);
            db.insert("property_type_attr", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_name", "Первая поза на четвереньках");
            values.put("prop_type_id", 3);
            lastInsertId = (int) db.insert("property_types", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_id", lastInsertId);
            values.put("attr_type_id", 1);
            values.put("value_int", -8061102);
            db.insert("property_type_attr", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_id", lastInsertId);
            values.put("attr_type_id", 3);
            values.put("value_int", 10);
            db.insert("property_type_attr", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_name", "Первое слово");
            values.put("prop_type_id", 3);
            lastInsertId = (int) db.insert("property_types", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_id", lastInsertId);
            values.put("attr_type_id", 1);
            values.put("value_int", -12715777);
            db.insert("property_type_attr", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_id", lastInsertId);
            values.put("attr_type_id", 3);
            values.put("value_int", 13);
            db.insert("property_type_attr", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_name", "Первый шаг");
            values.put("prop_type_id", 3);
            lastInsertId = (int) db.insert("property_types", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_id", lastInsertId);
            values.put("attr_type_id", 1);
            values.put("value_int", -15712190);
            db.insert("property_type_attr", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_id", lastInsertId);
            values.put("attr_type_id", 3);
            values.put("value_int", 11);
            db.insert("property_type_attr", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_name", "Температура");
            values.put("prop_type_id", 3);
            lastInsertId = (int) db.insert("property_types", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_id", lastInsertId);
            values.put("attr_type_id", 1);
            values.put("value_int", -17743);
            db.insert("property_type_attr", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_id", lastInsertId);
            values.put("attr_type_id", 3);
            values.put("value_int", 15);
            db.insert("property_type_attr", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_name", "Заболевание");
            values.put("prop_type_id", 3);
            lastInsertId = (int) db.insert("property_types", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_id", lastInsertId);
            values.put("attr_type_id", 1);
            values.put("value_int", -54512);
            db.insert("property_type_attr", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_id", lastInsertId);
            values.put("attr_type_id", 3);
            values.put("value_int", 14);
            db.insert("property_type_attr", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_name", "Купание");
            values.put("prop_type_id", 3);
            lastInsertId = (int) db.insert("property_types", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_id", lastInsertId);
            values.put("attr_type_id", 1);
            values.put("value_int", -8831489);
            db.insert("property_type_attr", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_id", lastInsertId);
            values.put("attr_type_id", 3);
            values.put("value_int", 12);
            db.insert("property_type_attr", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_name", "Прогулка");
            values.put("prop_type_id", 3);
            lastInsertId = (int) db.insert("property_types", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_id", lastInsertId);
            values.put("attr_type_id", 1);
            values.put("value_int", -15925086);
            db.insert("property_type_attr", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("prop_id", lastInsertId);
            values.put("attr_type_id", 3);
            values.put("value_int", 5);
            db.insert("property_type_attr", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            // The two night-time settings store a millisecond long as decimal text in value_str,
            // with value_int set to 0, so readers must parse value_str to get the number back.
            values.put("setting_name", "time_night_start");
            values.put("value_str", String.valueOf(1571155249000L));
            values.put("value_int", 0);
            db.insert("settings", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            values.put("setting_name", "time_night_end");
            values.put("value_str", String.valueOf(1571112049000L));
            values.put("value_int", 0);
            db.insert("settings", SQLiteDatabase.CONFLICT_REPLACE, values);
            values = new ContentValues();
            // This setting uses value_int (2) and leaves value_str empty, the reverse of the two
            // time settings above.
            values.put("setting_name", "show_night_sleep");
            values.put("value_int", 2);
            values.put("value_str", "");
            db.insert("settings", SQLiteDatabase.CONFLICT_REPLACE, values);
            // add init event end
        }
    };

    /**
     * Adds the kid_events table, which MIGRATION_2_3 later copies from and MIGRATION_3_4 drops.
     * The column names, types and nullability must match what Room expects for that version, or
     * Room's schema check fails when the database opens.
     */
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // The two extra indexes speed up lookups by kid and by start time.
            database.execSQL("create table kid_events (event_id integer primary key autoincrement not null, kid_id integer not null, event_start integer not null, event_end integer not null, event_comment text, prop_id integer not null);");
            database.execSQL("create index index_kid_events_kid_id on kid_events(kid_id);");
            database.execSQL("create index index_kid_events_event_start on kid_events(event_start);");
        }
    };

    /**
     * Merges the two older event tables into one kid_all_events table, using event_type to tell
     * where each row came from: 1 for rows from kid_sleeps and 2 for rows from kid_events. The old
     * tables stay in place until MIGRATION_3_4 drops them, so copying here first is what keeps the
     * data.
     */
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // The new table and its indexes must exist before the copy loops below insert into it.
            database.execSQL("create table kid_all_events (event_id integer primary key autoincrement not null, kid_id integer not null, event_type integer not null, event_start integer not null, event_end integer not null, event_comment text, prop_id integer not null);");
            database.execSQL("create index index_kid_all_events_kid_id on kid_all_events(kid_id);");
            database.execSQL("create index index_kid_all_events_event_type on kid_all_events(event_type);");
            database.execSQL("create index index_kid_all_events_event_start on kid_all_events(event_start);");
            // sleep
            String sqlStr = "select kid_id, sleep_start, sleep_end, sleep_comment, prop_id from kid_sleeps";
            // Column indexes 0 to 4 in the getters follow the order of the select list. Reordering
            // the select without changing the getters would shift values into the wrong columns.
            Cursor cursor = database.query(sqlStr);
            // moveToFirst returns false on an empty table, so the do-while body is skipped and
            // nothing is inserted.
            if (cursor.moveToFirst())
            {
                do{
                    ContentValues values = new ContentValues();
                    values.put("kid_id", cursor.getInt(0));
                    // event_id is not copied, so every moved row gets a new autoincrement id.
                    // Anything that stored the old ids will no longer match.
                    values.put("event_type", 1);
                    values.put("event_start", cursor.getLong(1));
                    values.put("event_end", cursor.getLong(2));
                    values.put("event_comment", cursor.getString(3));
                    values.put("prop_id", cursor.getInt(4));
                    // With CONFLICT_IGNORE, a row that breaks a constraint is skipped and the loop
                    // continues, instead of the whole migration failing.
                    database.insert("kid_all_events", SQLiteDatabase.CONFLICT_IGNORE, values);
                } while (cursor.moveToNext());
            }
            cursor.close();
            // sleep end
            // kid event
            sqlStr = "select kid_id, event_start, event_end, event_comment, prop_id from kid_events";
            // The same copy pattern as for sleeps, but the source columns are already named
            // event_* and the rows are tagged event_type 2.
            cursor = database.query(sqlStr);
            if (cursor.moveToFirst())
            {
                do{
                    ContentValues values = new ContentValues();
                    values.put("kid_id", cursor.getInt(0));
                    values.put("event_type", 2);
                    values.put("event_start", cursor.getLong(1));
                    values.put("event_end", cursor.getLong(2));
                    values.put("event_comment", cursor.getString(3));
                    values.put("prop_id", cursor.getInt(4));
                    database.insert("kid_all_events", SQLiteDatabase.CONFLICT_IGNORE, values);
                } while (cursor.moveToNext());
            }
            cursor.close();
            // kid event end
        }
    };

    /**
     * Drops the two source tables only after MIGRATION_2_3 has copied them. An upgrade from
     * version 2 runs both steps in that order, while an upgrade that starts at version 3 relies on
     * the copy already having happened.
     */
    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("drop table kid_sleeps");
            database.execSQL("drop table kid_events");
        }
    };

    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Creates the attribute table that the seeding code and later migrations fill. Apart
            // from the attr_id primary key it has no unique constraint, so the same property can
            // hold several rows of one attr_type_id.
            database.execSQL("create table property_type_attr (attr_id integer primary key autoincrement not null, prop_id integer not null, attr_type_id integer not null, value_str text, value_int integer not null);");
            database.execSQL("create index index_property_type_attr_prop_id on property_type_attr(prop_id);");
            database.execSQL("create index index_property_type_attr_attr_type_id on property_type_attr(attr_type_id);");
        }
    };

    // v5 to v6
    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        // Gives every prop_type_id 3 property a fresh attr_type_id 1 value from
        // AppUtils.randomColor, and discards whatever attr_type_id 1 rows existed before.
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Deleting first is what leaves one attr_type_id 1 row per property. Without it, the
            // inserts below would add a second row next to any existing one, because the table has
            // no unique key to make CONFLICT_IGNORE skip them.
            String sqlStr = "delete from property_type_attr where attr_type_id = 1";
            database.execSQL(sqlStr);
            // Only prop_type_id 3 properties get the attribute, the same set that onCreate seeds
            // with attr_type_id 1.
            sqlStr = "select prop_id from property_types where prop_type_id = 3";
            Cursor cursor = database.query(sqlStr);
            if (cursor.moveToFirst())
            {
                do{
                    // A new value is drawn for each property, so the result differs from one
                    // install to the next and is not reproducible.
                    int randomColor = AppUtils.randomColor();
                    ContentValues values = new ContentValues();
                    values.put("prop_id", cursor.getInt(0));
                    values.put("attr_type_id", 1);
                    values.put("value_int", randomColor);
                    database.insert("property_type_attr", SQLiteDatabase.CONFLICT_IGNORE, values);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    };

    // v6 to v7
    public static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        // Creates the standards table for per-month value ranges, with month_start, month_end and
        // type_id describing each row and value_start and value_end as real numbers. It creates no
        // rows.
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // The four indexes cover the columns the table is expected to be searched or sorted
            // by. They add write cost only when rows are inserted.
            database.execSQL("create table standards (standard_id integer primary key autoincrement not null, month_start integer not null, month_end integer not null, type_id integer not null, value_start real not null, value_end real not null, value_type integer not null, comment text);");
            database.execSQL("create index index_standards_month_start on standards(month_start);");
            database.execSQL("create index index_standards_type_id on standards(type_id);");
            database.execSQL("create index index_standards_value_start on standards(value_start);");
            database.execSQL("create index index_standards_value_type on standards(value_type);");
        }
    };

    // v7 to v8
    public static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        // Adds a nullable event_value column to existing events. Rows that were there before the
        // migration read as null, not 0.
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // SQLite can only add a column that is nullable or has a default, so declaring this
            // column without "not null" is what lets the alter succeed on a table that already has
            // rows.
            database.execSQL("alter table kid_all_events add column event_value real");
            database.execSQL("create index index_kid_all_events_event_value on kid_all_events(event_value);");
        }
    };

    // v8 to v9
    public static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        // Back-fills attr_type_id 3 for each prop_type_id 3 property. The value is chosen first by
        // the property's name and then by StandardsManager.mapStandardId on its id, and properties
        // with neither get no row.
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Column 0 is prop_id and column 1 is prop_name, as read by the getters below.
            String sqlStr = "select prop_id, prop_name from property_types where prop_type_id = 3";
            Cursor cursor = database.query(sqlStr);
            if (cursor.moveToFirst()) {
                do {
                    // i starts at 0, which means no value found yet. A name that matches no case
                    // leaves it at 0 and moves on to the id-based lookup.
                    int i = 0;
                    // The switch compares exact strings, so a renamed or translated property falls
                    // through to the id lookup. A null prop_name would make the switch throw a
                    // NullPointerException and abort the migration.
                    switch (cursor.getString(1)) {
                        case "Осмотр педиатра": i = 21; break;
                        case "Кормление": i = 4; break;
                        case "Замена подгузника": i = 16; break;
                        case "Первый переворот на животик": i = 9; break;
                        case "Первая поза на четвереньках": i = 10; break;
                        case "Первое слово": i = 13; break;
                        case "Первый шаг": i = 11; break;
                        case "Температура": i = 15; break;
                        case "Заболевание": i = 14; break;
                        case "Купание": i = 12; break;
                        case "Прогулка": i = 5; break;
                    }
                    // Example: a property named "Купание" gets 12 from the switch and skips this
                    // line, while a property with any other name takes whatever mapStandardId
                    // returns for its id.
                    if (i == 0)
                        i = StandardsManager.mapStandardId(cursor.getInt(0));
                    // A result of 0 from both lookups writes no row at all, rather than a row
                    // holding 0.
                    if (i != 0) {
                        ContentValues values = new ContentValues();
                        values.put("prop_id", cursor.getInt(0));
                        values.put("attr_type_id", 3);
                        values.put("value_int", i);
                        database.insert("property_type_attr", SQLiteDatabase.CONFLICT_IGNORE, values);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    };

    // v9 to v10
    public static final Migration MIGRATION_9_10 = new Migration(9, 10) {
        // Removes the three named settings rows. Other settings rows are left as they are, and the
        // delete is a no-op if those rows are already absent.
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // The names are hard-coded in the IN list, so adding or renaming a setting here needs
            // a matching string change.
            String sqlStr = "delete from settings where setting_name in ('help_fast_event', 'help_add_event', 'help_context_menu')";
            database.execSQL(sqlStr);
        }
    };

    // v10 to v11
    public static final Migration MIGRATION_10_11 = new Migration(10, 11) {
        // Adds the set_standards setting for installs coming from version 10.
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            insertSetStandardsSetting(database);
        }
    };

    /**
     * Shared by the 10 to 11, 14 to 15 and 15 to 16 migrations, so an install that passes through
     * all three runs this insert three times. CONFLICT_REPLACE means that if a row clashes with a
     * unique key in settings, the new row replaces it instead of failing.
     */
    private static void insertSetStandardsSetting(@NonNull SupportSQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("setting_name", "set_standards");
        // value_int is reset to 0 on every call, and value_str is not set, so it takes whatever
        // the settings schema gives an omitted column.
        values.put("value_int", 0);
        database.insert("settings", SQLiteDatabase.CONFLICT_REPLACE, values);
    }

    // v11 to v12
    public static final Migration MIGRATION_11_12 = new Migration(11, 12) {
        // Adds a link table that pairs a main_prop_id with a child_prop_id, with one index on each
        // side so links can be looked up from either property.
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // No uniqueness is declared on the pair, so the same main and child link can be stored
            // more than once.
            database.execSQL("create table property_types_link (id integer primary key autoincrement not null, main_prop_id integer not null, child_prop_id integer not null);");
            database.execSQL("create index index_property_types_link_main_prop_id on property_types_link(main_prop_id);");
            database.execSQL("create index index_property_types_link_child_prop_id on property_types_link(child_prop_id);");
        }
    };

    // v12 to v14
    public static final Migration MIGRATION_12_14 = new Migration(12, 14) {
        // Jumps straight from version 12 to 14, so Room uses this single step for that range.
        // Installs already at 13 need a path that starts at 13.
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // value_int is declared real here, unlike the integer value_int in property_type_attr,
            // so it can hold fractional values. attr_date is required for every row.
            database.execSQL("create table event_prop_attr (event_attr_id integer primary key autoincrement not null, event_id integer not null, attr_date integer not null, prop_id integer not null, value_str text, value_int real not null);");
            database.execSQL("create index index_event_prop_attr_event_id on event_prop_attr(event_id);");
            database.execSQL("create index index_event_prop_attr_prop_id on event_prop_attr(prop_id);");
        }
    };

    // v14 to v15 - set_standards
    public static final Migration MIGRATION_14_15 = new Migration(14, 15) {
        // Runs the shared set_standards insert again for installs that were at version 14.
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            insertSetStandardsSetting(database);
        }
    };

    // v15 to v16 - set_standards
    public static final Migration MIGRATION_15_16 = new Migration(15, 16) {
        // The same shared insert for installs that were at version 15. An install passing through
        // 14, 15 and 16 writes the row at each step.
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            insertSetStandardsSetting(database);
        }
    };

    // v16 to v18 - alarms
    public static final Migration MIGRATION_16_18 = new Migration(16, 18) {
        // Creates the alarms table, jumping from version 16 straight to 18 in one step.
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // alarm_show_date is the only nullable column, so a new alarm can be stored before it
            // has a shown date, while event_id, alarm_type, alarm_date and alarm_notif are always
            // required.
            database.execSQL("create table alarms (alarm_id integer primary key autoincrement not null, event_id integer not null, alarm_type integer not null, alarm_date integer not null, alarm_show_date integer, alarm_notif integer not null);");
            database.execSQL("create index index_alarms_alarm_id on alarms(alarm_id);");
            database.execSQL("create index index_alarms_event_id on alarms(event_id);");
            database.execSQL("create index index_alarms_alarm_notif on alarms(alarm_notif);");
        }
    };
}
