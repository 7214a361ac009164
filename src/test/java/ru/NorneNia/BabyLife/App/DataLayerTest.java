/*
 * Checks the app's local database through the BabyLifeApp singleton and its DAOs: the rows a fresh
 * install seeds, a version 1 file upgraded in place, the standards the settings service seeds, and
 * the sleep, measurement and kid-delete queries the screens call. Every test reads the database
 * anew through db(). The migration test closes and deletes the file, writes the old schema by hand
 * and reruns the app's onCreate. The standards test needs AsyncTask work to run inline, which
 * tearDown undoes after each test.
 */
package ru.NorneNia.BabyLife.App;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.NorneNia.BabyLife.App.cache.StandardsManager;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.EventSummary;
import ru.NorneNia.BabyLife.App.dbModels.KidProperty;
import ru.NorneNia.BabyLife.App.dbModels.PropertyType;
import ru.NorneNia.BabyLife.App.services.ServiceSettings;
import ru.NorneNia.BabyLife.App.ui.SettingsServiceStarter;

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

    /**
     * Each test starts with the package carrying the certificate from the test resource, so app
     * code that reads the package's signatures finds one.
     */
    @Before
    public void installedApp() throws Exception {
        Device.installSigningCertificate(RuntimeEnvironment.getApplication());
    }

    /**
     * Drops any executor override a test installed, so the next test's AsyncTask work runs on the
     * default executor again.
     */
    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Asks the app for its database on every call instead of keeping it in a field, so the helper
     * returns whatever instance the app holds after the migration test reopens it.
     */
    private static AppDatabase db() {
        return BabyLifeApp.getInstance().getDatabase();
    }

    @Test
    public void freshDatabaseHoldsSeed() {
        // 4 birth parameters, 3 sleep places and 11 event types, each event type with its colour
        // and icon attribute, and the night settings.
        assertEquals(4, db().getPropertyTypeLinkDao().getByParentId(1).size());
        // Parent ids 1, 2 and 3 hold the three seeded groups in the order the comment above names
        // them.
        assertEquals(3, db().getPropertyTypeLinkDao().getByParentId(2).size());
        assertEquals(11, db().getPropertyTypeLinkDao().getByParentId(3).size());
        // Looks up the seeded feeding type by its name and type 3, so the attribute checks do not
        // depend on which id the seed gave it.
        int feeding = db().getPropertyTypeLinkDao().getByNameAndType("Кормление", 3).getPropId();
        // Attribute 1 and attribute 3 of the feeding type hold the fixed values the seed writes.
        assertEquals(-20666, db().getAlarmDao().getAttr(feeding, 1).getValueInt());
        assertEquals(4, db().getAlarmDao().getAttr(feeding, 3).getValueInt());
        assertEquals(2, db().getKidSleepDao().getIntSetting("show_night_sleep"));
        assertEquals("1571155249000", db().getKidSleepDao().getSettingString("time_night_start"));
    }

    @Test
    public void olderDatabaseMigratesAndOpens() {
        BabyLifeApp app = BabyLifeApp.getInstance();
        // The open database is closed before its file is deleted, so no handle to the removed file
        // stays open.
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
        // The one sleep runs from 10 to 20 with property 0 and kid 1, the kid inserted just above.
        old.execSQL("INSERT INTO kid_sleeps (kid_id, sleep_start, sleep_end, sleep_comment, prop_id) VALUES (1, 10, 20, 'x', 0)");
        // Marks the file as version 1, so the next open runs every migration from version 1 up to
        // the current one.
        old.setVersion(1);
        old.close();

        // Rerunning onCreate makes the app open db_kids again, which upgrades the handmade file
        // before any DAO below reads it.
        app.onCreate();

        // count2 is expected to find exactly one row, the single kid row the version 1 file held.
        assertEquals(1, db().getPropertyTypeAttrDao().count2());
        // The copied sleep is read back as event 1, with the start of 10 it had in kid_sleeps.
        EventSummary sleep = db().getSettingDao().getMeasurementByEvent(1);
        assertEquals(10, sleep.getEventStart());
        // Attribute 3 of property 1, the feeding type inserted by hand, holds 4 after migration,
        // the same value the fresh seed gives feeding.
        assertEquals(4, db().getAlarmDao().getAttr(1, 3).getValueInt());
        // After migration the standards are not seeded yet; that is left to the settings service
        // run in the next test.
        assertEquals(0, db().getKidSleepDao().getIntSetting("set_standards"));
    }

    @Test
    public void seededStandardsAnswerLookup() {
        // The main screen starts the settings service with type 4: it seeds the standards and the
        // measurement event types.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Starts the service the way the screen does, then takes the intent that was recorded and
        // drives the service by hand, because Robolectric only records started services and does
        // not run them.
        BabyLifeApp app = BabyLifeApp.getInstance();
        new SettingsServiceStarter(app).startSettingsService(4);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ServiceSettings.class, started).create().startCommand(0, 1);
        // Idling the main looper runs whatever the service posted back to the main thread before
        // the checks read the database.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, db().getKidSleepDao().getIntSetting("set_standards"));
        StandardsManager standards = new StandardsManager(app);
        List<PropertyType> measurements = db().getPropertyTypeLinkDao().getAllOrderedByName();
        // The standards seeding leaves ten measurement types in the name-ordered list.
        assertEquals(10, measurements.size());
        // The seeded type with id -1 carries the label StandardsManager gives id -1, so the type's
        // name and the label agree.
        assertEquals(standards.getMeasureLabels().get(-1),
                measurements.stream().filter(t -> t.getPropId() == -1).findFirst().get().getName());
        assertNotNull(db().getAlarmDao().getAttr(-1, 3));
        // The month the EventCache singleton has loaded stays loaded for the whole run, so look
        // up an age (40 months) that no other test reads.
        int heightBoy = standards.getStandardId(-1, true);
        // Standard ids for measurement -1 are 7 when the flag is true and 8 when it is false.
        assertEquals(7, heightBoy);
        assertEquals(8, standards.getStandardId(-1, false));
        // At month 40 on standard 7, a value of 95.0 gets the average icon and 80.0 the very low
        // one.
        assertEquals(R.drawable.standard_value_average, standards.getValueIcon(heightBoy, 40, 95.0));
        assertEquals(R.drawable.standard_value_very_low, standards.getValueIcon(heightBoy, 40, 80.0));
        // Standard 4 at month 40 has a range whose first bound is 600.0, while standard 7 at the
        // same month has no range and returns null.
        assertEquals(600.0, standards.getStandardRange(4, 40).first, 0);
        assertNull(standards.getStandardRange(heightBoy, 40));
    }

    @Test
    public void measurementTypeTakesOverUsersTypeOfSameName() {
        // A type the user made earlier under a measurement's name gives way to the measurement
        // type, and its events move along.
        StandardsManager standards = new StandardsManager(BabyLifeApp.getInstance());
        String height = standards.getMeasureLabels().get(-1);
        // The kid row is written through getPropertyTypeAttrDao, and the event is attached to a
        // type the test creates with the height label under type 3.
        int kid = (int) db().getPropertyTypeAttrDao().insert(new EventEntry("A", 1000L, 1));
        int own = (int) db().getPropertyTypeLinkDao().insert(new PropertyType(height, 3));
        int event = (int) db().getSettingDao().insertMeasurement(new EventSummary(kid, 2, own, 100L, 0L, null));

        // After this call the test's own type is gone and the event points at -1.
        standards.populateEventStandards();

        assertNull(db().getPropertyTypeLinkDao().getById(own));
        assertEquals(-1, db().getSettingDao().getEventById(event).getEventPropId());
    }

    @Test
    public void openSleepIsFound() {
        int kid = (int) db().getPropertyTypeAttrDao().insert(new EventEntry("A", 1000L, 1));
        // With no sleep stored, the lookup for the kid returns null; 0 as the second argument
        // excludes no event.
        assertNull(db().getSettingDao().getMeasurementByKidAndEvent(kid, 0));
        // An end of 0 stores the sleep as still running.
        int open = (int) db().getSettingDao().insertMeasurement(new EventSummary(kid, 1, 0, 100L, 0L, null));
        assertEquals(open, db().getSettingDao().getMeasurementByKidAndEvent(kid, 0).getEventId());
        // The open sleep itself is skipped when it is the one being edited.
        assertNull(db().getSettingDao().getMeasurementByKidAndEvent(kid, open));
    }

    @Test
    public void overlappingSleepIsFound() {
        int kid = (int) db().getPropertyTypeAttrDao().insert(new EventEntry("A", 1000L, 1));
        int sleep = (int) db().getSettingDao().insertMeasurement(new EventSummary(kid, 1, 0, 100L, 200L, null));
        // The stored sleep runs 100 to 200. Both 150 to 250 and 50 to 150 cross it, 300 to 400
        // does not, and excluding the sleep's own id gives null even for a crossing range.
        assertNotNull(db().getSettingDao().getMeasurementByRange(kid, 0, 150L, 250L));
        assertNotNull(db().getSettingDao().getMeasurementByRange(kid, 0, 50L, 150L));
        assertNull(db().getSettingDao().getMeasurementByRange(kid, 0, 300L, 400L));
        assertNull(db().getSettingDao().getMeasurementByRange(kid, sleep, 150L, 250L));
    }

    @Test
    public void kidDeleteTakesItsNotesAndEvents() {
        int kid = (int) db().getPropertyTypeAttrDao().insert(new EventEntry("A", 1000L, 1));
        int other = (int) db().getPropertyTypeAttrDao().insert(new EventEntry("B", 1000L, 2));
        // Each kid gets one note and one sleep, so the checks can show that deleting one kid
        // leaves the other kid's rows in place.
        db().getStandardDao().insertNote(new KidProperty(kid, 1, "3.5"));
        db().getStandardDao().insertNote(new KidProperty(other, 1, "3.1"));
        db().getSettingDao().insertMeasurement(new EventSummary(kid, 1, 0, 100L, 200L, null));
        db().getSettingDao().insertMeasurement(new EventSummary(other, 1, 0, 100L, 200L, null));

        // The order the kid list deletes a kid in.
        db().getStandardDao().deleteNotesByKid(kid);
        db().getSettingDao().clearEventsForKid(kid);
        db().getPropertyTypeAttrDao().delete(new EventEntry(kid));

        // The kid row and its notes and events are gone, while the other kid still has one note
        // and one event.
        assertNull(db().getPropertyTypeAttrDao().getById(kid));
        assertEquals(0, db().getStandardDao().getPhotos(kid).size());
        assertEquals(0, db().getSettingDao().getMeasurementsForEvent(kid).size());
        assertEquals(1, db().getStandardDao().getPhotos(other).size());
        assertEquals(1, db().getSettingDao().getMeasurementsForEvent(other).size());
    }
}
