package ru.NorneNia.BabyLife.App;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.NorneNia.BabyLife.App.cache.StandardsManager;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.EventSummary;
import ru.NorneNia.BabyLife.App.dbModels.KidProperty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The local database as BabyLifeApp opens it: seed, migration, standards, and the sleep and kid
 * rules the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DataLayerTest {

    private static AppDatabase db() {
        return BabyLifeApp.getInstance().getDatabase();
    }

    @Test
    public void freshDatabaseHoldsSeed() {
        // 2 sleep places and 11 event types, each event type with its colour and icon attribute.
        assertEquals(3, db().getPropertyTypeLinkDao().getByParentId(2).size());
        assertEquals(11, db().getPropertyTypeLinkDao().getByParentId(3).size());
        int feeding = db().getPropertyTypeLinkDao().getByNameAndType("Кормление", 3).getPropId();
        assertEquals(-20666, db().getAlarmDao().getAttr(feeding, 1).getValueInt());
        assertEquals(4, db().getAlarmDao().getAttr(feeding, 3).getValueInt());
        assertEquals(2, db().getKidSleepDao().getIntSetting("show_night_sleep"));
    }

    @Test
    public void olderDatabaseMigratesAndOpens() {
        BabyLifeApp app = BabyLifeApp.getInstance();
        db().close();
        app.deleteDatabase("db_kids");
        // Version 1: the first tables and the sleeps table that 2->3 copies into kid_all_events.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("db_kids").getPath(), null);
        old.execSQL("CREATE TABLE `kids` (`kid_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `kid_name` TEXT, `kid_birthday` INTEGER NOT NULL, `kid_paul` INTEGER NOT NULL)");
        old.execSQL("CREATE INDEX `index_kids_kid_name` ON `kids` (`kid_name`)");
        old.execSQL("CREATE TABLE `kid_properties` (`kid_prop_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `kid_id` INTEGER NOT NULL, `prop_id` INTEGER NOT NULL, `prop_value` TEXT)");
        old.execSQL("CREATE INDEX `index_kid_properties_kid_id` ON `kid_properties` (`kid_id`)");
        old.execSQL("CREATE INDEX `index_kid_properties_prop_id` ON `kid_properties` (`prop_id`)");
        old.execSQL("CREATE TABLE `property_types` (`prop_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `prop_name` TEXT, `prop_type_id` INTEGER NOT NULL)");
        old.execSQL("CREATE INDEX `index_property_types_prop_type_id` ON `property_types` (`prop_type_id`)");
        old.execSQL("CREATE TABLE `errors` (`err_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `err_text` TEXT)");
        old.execSQL("CREATE TABLE `settings` (`setting_name` TEXT NOT NULL, `value_str` TEXT, `value_int` INTEGER NOT NULL, PRIMARY KEY(`setting_name`))");
        old.execSQL("CREATE TABLE kid_sleeps (sleep_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, kid_id INTEGER NOT NULL, sleep_start INTEGER NOT NULL, sleep_end INTEGER NOT NULL, sleep_comment TEXT, prop_id INTEGER NOT NULL)");
        old.execSQL("INSERT INTO kids (kid_name, kid_birthday, kid_paul) VALUES ('A', 1000, 1)");
        old.execSQL("INSERT INTO property_types (prop_name, prop_type_id) VALUES ('Кормление', 3)");
        old.execSQL("INSERT INTO kid_sleeps (kid_id, sleep_start, sleep_end, sleep_comment, prop_id) VALUES (1, 10, 20, 'x', 0)");
        old.setVersion(1);
        old.close();

        app.onCreate();

        assertEquals(1, db().getPropertyTypeAttrDao().count2());
        EventSummary sleep = db().getSettingDao().getMeasurementByEvent(1);
        assertEquals(10, sleep.getEventStart());
        assertEquals(4, db().getAlarmDao().getAttr(1, 3).getValueInt());
        assertEquals(0, db().getKidSleepDao().getIntSetting("set_standards"));
    }

    @Test
    public void seededStandardsAnswerLookup() {
        StandardsManager standards = new StandardsManager(BabyLifeApp.getInstance());
        standards.seedStandards();
        standards.populateEventStandards();
        assertEquals(1, db().getKidSleepDao().getIntSetting("set_standards"));
        assertNotNull(db().getAlarmDao().getAttr(-1, 3));
        int heightBoy = standards.getStandardId(-1, true);
        assertEquals(7, heightBoy);
        assertEquals(R.drawable.standard_value_average, standards.getValueIcon(heightBoy, 5, 66.0));
        assertEquals(R.drawable.standard_value_very_low, standards.getValueIcon(heightBoy, 5, 40.0));
        assertNotNull(standards.getStandardRange(4, 5));
    }

    @Test
    public void openSleepIsFound() {
        int kid = (int) db().getPropertyTypeAttrDao().insert(new EventEntry("A", 1000L, 1));
        assertNull(db().getSettingDao().getMeasurementByKidAndEvent(kid, 0));
        int open = (int) db().getSettingDao().insertMeasurement(new EventSummary(kid, 1, 0, 100L, 0L, null));
        assertEquals(open, db().getSettingDao().getMeasurementByKidAndEvent(kid, 0).getEventId());
        // The open sleep itself is skipped when it is the one being edited.
        assertNull(db().getSettingDao().getMeasurementByKidAndEvent(kid, open));
    }

    @Test
    public void overlappingSleepIsFound() {
        int kid = (int) db().getPropertyTypeAttrDao().insert(new EventEntry("A", 1000L, 1));
        int sleep = (int) db().getSettingDao().insertMeasurement(new EventSummary(kid, 1, 0, 100L, 200L, null));
        assertNotNull(db().getSettingDao().getMeasurementByRange(kid, 0, 150L, 250L));
        assertNotNull(db().getSettingDao().getMeasurementByRange(kid, 0, 50L, 150L));
        assertNull(db().getSettingDao().getMeasurementByRange(kid, 0, 300L, 400L));
        assertNull(db().getSettingDao().getMeasurementByRange(kid, sleep, 150L, 250L));
    }

    @Test
    public void kidDeleteTakesItsNotesAndEvents() {
        int kid = (int) db().getPropertyTypeAttrDao().insert(new EventEntry("A", 1000L, 1));
        int other = (int) db().getPropertyTypeAttrDao().insert(new EventEntry("B", 1000L, 2));
        db().getStandardDao().insertNote(new KidProperty(kid, 1, "3.5"));
        db().getStandardDao().insertNote(new KidProperty(other, 1, "3.1"));
        db().getSettingDao().insertMeasurement(new EventSummary(kid, 1, 0, 100L, 200L, null));
        db().getSettingDao().insertMeasurement(new EventSummary(other, 1, 0, 100L, 200L, null));

        // The order the kid list deletes a kid in.
        db().getStandardDao().deleteNotesByKid(kid);
        db().getSettingDao().clearEventsForKid(kid);
        db().getPropertyTypeAttrDao().delete(new EventEntry(kid));

        assertNull(db().getPropertyTypeAttrDao().getById(kid));
        assertEquals(0, db().getStandardDao().getPhotos(kid).size());
        assertEquals(0, db().getSettingDao().getMeasurementsForEvent(kid).size());
        assertEquals(1, db().getStandardDao().getPhotos(other).size());
        assertEquals(1, db().getSettingDao().getMeasurementsForEvent(other).size());
    }
}
