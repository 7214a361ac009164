/*
 * Exercises the report and backup features through the app's own screens under Robolectric, with
 * the database filled through the app's DAOs. The report test picks a kid in the kid picker and
 * sets the dates on the fragment. It builds the XML report, checks its table cells and then mails
 * it. The backup tests export, empty the tables and import, compare the rows, mail the backup and
 * feed a bad backup file. Each mail check needs installMailApp first, so the send intent resolves.
 * It then reads the file back through the file provider URI the intent carries.
 */
package ru.NorneNia.BabyLife.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.activities.ActivityNoTabs;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.EventSummary;
import ru.NorneNia.BabyLife.App.dbModels.PropertyType;
import ru.NorneNia.BabyLife.App.fragments.ReportFragment;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.DateTimePicker.DateField;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

/** Report file and backup, made, mailed and read back from the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class StatsReportTest {
    /**
     * One day in milliseconds, for the offsets from now used in every test.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Before
    public void installedApp() throws Exception {
        // Runs before any activity is built, so each screen starts from an installed signing
        // certificate.
        Device.installSigningCertificate(RuntimeEnvironment.getApplication());
        // Each test is a fresh process: the provider's per-process cache of file roots starts empty.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static field, so reflection must open it before the map can be
        // cleared.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Throws NullPointerException if the screen has no view with this id, rather than returning
     * false.
     */
    private static boolean gone(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.GONE;
    }

    /**
     * Inserts a kid born 200 days ago and narrows the returned row id to int for use as a foreign
     * key.
     */
    private static int addKid(String name) {
        return (int) BabyLifeApp.getInstance().getDatabase().getPropertyTypeAttrDao()
                .insert(new EventEntry(name, System.currentTimeMillis() - 200 * DAY, 1));
    }

    /**
     * Opens one section of the screen without tabs: the section number goes in an extra whose key
     * comes from the ErrorReporter.
     */
    private static ActivityNoTabs section(int section) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityNoTabs.class);
        intent.putExtra(new ErrorReporter(RuntimeEnvironment.getApplication()).resolveText(2), section);
        // setup() runs create, start and resume, and settle lets queued work finish before the
        // screen is used.
        ActivityNoTabs activity = Robolectric.buildActivity(ActivityNoTabs.class, intent).setup().get();
        Screen.settle();
        return activity;
    }

    /**
     * Returns the first attached fragment of the given class and fails the test if none is
     * attached.
     */
    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A mail app is installed, so the e-mail intent resolves. */
    private static void installMailApp() {
        // Registers a handler for a plain-text ACTION_SEND_MULTIPLE intent, the kind
        // assertMailedFile expects the send buttons to start.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.mail";
        info.activityInfo.name = "org.example.mail.Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, info);
    }

    /** The mail intent carries one URI of the app's file provider, and through it the mail app finds the file. */
    private static void assertMailedFile(File file) {
        // Reads the next activity start recorded for the application, so earlier starts must
        // already be consumed or cleared.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        assertEquals("ru.NorneNia.BabyLife.App.fileprovider", files.get(0).getAuthority());
        // The file provider answers a query on its URI with the display name and size columns,
        // which are compared with the file on disk.
        try (Cursor found = RuntimeEnvironment.getApplication().getContentResolver().query(files.get(0), null, null, null, null)) {
            assertTrue(found.moveToFirst());
            assertEquals(file.getName(), found.getString(found.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), found.getLong(found.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void theReportFileHoldsTheKidsEventsAndIsMailed() throws Exception {
        int kidId = addKid("Anna");
        // Takes the first property type under parent id 3; the test fails with IndexOutOfBounds if
        // there is none.
        PropertyType type = BabyLifeApp.getInstance().getDatabase().getPropertyTypeLinkDao().getByParentId(3).get(0);
        long start = System.currentTimeMillis() - DAY;
        BabyLifeApp.getInstance().getDatabase().getSettingDao()
                .insertMeasurement(new EventSummary(kidId, 2, type.getPropId(), start, start + 3600 * 1000, "report note"));
        ActivityNoTabs activity = section(35);

        // The kid comes from the kid picker the field opens.
        activity.findViewById(R.id.report_setting_kid_edit).performClick();
        // Robolectric only records the picker start, so the test builds the picker itself from
        // that intent.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityDialogs picker = Robolectric.buildActivity(ActivityDialogs.class, pick).setup().get();
        // Waits until the picker's list has rows, since they load in the background.
        StatsTabsTest.until(() -> !Screen.withId(picker.getWindow().getDecorView(), R.id.card_list_name).isEmpty());
        for (View row : Screen.withId(picker.getWindow().getDecorView(), R.id.card_list_name)) {
            // Clicks only the row tagged with this kid's id, so the picker's result names this
            // kid.
            if (Integer.valueOf(kidId).equals(row.getTag(R.id.tag_item_id))) row.performClick();
        }
        // Feeds the picker's result intent back as if the picker had finished.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Cleared so the picker start above is not what assertMailedFile reads later as the mail
        // intent.
        shadowOf(activity).clearNextStartedActivities();
        assertEquals("Anna", ((TextView) activity.findViewById(R.id.report_setting_kid_edit)).getText().toString());

        // The dates come back from the date picker.
        ReportFragment report = fragment(activity, ReportFragment.class);
        // With start one day ago, the range runs from three days ago to now and so contains the
        // event.
        report.onDateTimeSet(DateField.DATE_START, start - 2 * DAY);
        report.onDateTimeSet(DateField.DATE_END, start + DAY);
        activity.findViewById(R.id.report_button_create).performClick();
        // The send button stays hidden until the report is written, so its showing marks the end
        // of the build.
        StatsTabsTest.until(() -> !gone(activity, R.id.report_button_send));

        // The file is written to the app's external files dir under this fixed name.
        File file = new File(activity.getExternalFilesDir(null), "BabyLife_report.xml");
        // Collects every td cell's text in document order, so a row's cells sit side by side in
        // the list.
        NodeList cells = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("td");
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < cells.getLength(); i++) texts.add(cells.item(i).getTextContent());
        // Finds the event's row by its date cell; the next three cells hold the type name, start
        // time and end time.
        int row = texts.indexOf(AppUtils.formatDate("dd.MM.yyyy", start));
        // On failure the message shows all the cell texts.
        assertTrue(texts.toString(), row >= 0);
        assertEquals(type.getName(), texts.get(row + 1));
        assertEquals(AppUtils.formatDate("HH:mm", start), texts.get(row + 2));
        assertEquals(AppUtils.formatDate("HH:mm", start + 3600 * 1000), texts.get(row + 3));

        installMailApp();
        activity.findViewById(R.id.report_button_send).performClick();
        // Checks that the mailed URI leads to this same report file.
        assertMailedFile(file);
    }

    /**
     * Renders kids and events as strings, so two snapshots compare by list equality, ids and order
     * included.
     */
    private static List<String> kidsAndEvents() {
        List<String> rows = new ArrayList<>();
        for (EventEntry kid : BabyLifeApp.getInstance().getDatabase().getPropertyTypeAttrDao().getAll()) {
            rows.add(kid.getEventId() + " " + kid.getEventName() + " " + kid.getEventDate() + " " + kid.getEventType());
        }
        for (EventSummary event : BabyLifeApp.getInstance().getDatabase().getSettingDao().getAllMeasurements()) {
            rows.add(event + " " + event.getNote());
        }
        return rows;
    }

    @Test
    public void exportThenImportOnAnEmptiedDatabaseGivesTheSameRows() throws Exception {
        // Two kids, one event on the first, so both tables have rows to lose and regain.
        int anna = addKid("Anna");
        addKid("Boris");
        long start = System.currentTimeMillis() - DAY;
        BabyLifeApp.getInstance().getDatabase().getSettingDao()
                .insertMeasurement(new EventSummary(anna, 1, 0, start, start + 3600 * 1000, "nap"));
        // Snapshot taken before export, for comparison after the import.
        List<String> before = kidsAndEvents();
        ActivityNoTabs activity = section(29);
        activity.findViewById(R.id.hide_setting_button_export).performClick();
        // until gives up quietly after its time limit; the final comparison is what fails if the
        // export never ended.
        StatsTabsTest.until(() -> gone(activity, R.id.hide_setting_progress_export));

        // Both tables are emptied, so any row present afterwards can only come from the import.
        BabyLifeApp.getInstance().getDatabase().getSettingDao().deleteAllEvents();
        BabyLifeApp.getInstance().getDatabase().getPropertyTypeAttrDao().deleteAll();
        assertTrue(kidsAndEvents().isEmpty());

        activity.findViewById(R.id.hide_setting_button_import).performClick();
        StatsTabsTest.until(() -> gone(activity, R.id.hide_setting_progress_import));
        // Equal lists need the same ids, names, dates and notes in the same order as before the
        // export.
        assertEquals(before, kidsAndEvents());
    }

    @Test
    public void theBackupIsMailed() throws Exception {
        // Export needs at least one kid row to write.
        addKid("Anna");
        ActivityNoTabs activity = section(29);
        activity.findViewById(R.id.hide_setting_button_export).performClick();
        StatsTabsTest.until(() -> gone(activity, R.id.hide_setting_progress_export));

        installMailApp();
        activity.findViewById(R.id.hide_setting_button_send_export).performClick();
        // The backup lands in external files under a fixed name, and the mailed URI must point to
        // it.
        assertMailedFile(new File(activity.getExternalFilesDir(null), "BabyLife_backup.txt"));
    }

    @Test
    public void aCorruptBackupIsRefusedAndTheDataStays() throws Exception {
        addKid("Anna");
        ActivityNoTabs activity = section(29);
        // Overwrites the backup file with text that is not a backup before any import.
        Files.write(new File(activity.getExternalFilesDir(null), "BabyLife_backup.txt").toPath(),
                "not a backup".getBytes(StandardCharsets.UTF_8));

        activity.findViewById(R.id.hide_setting_button_import).performClick();
        StatsTabsTest.until(() -> gone(activity, R.id.hide_setting_progress_import));

        String message = ((TextView) activity.findViewById(R.id.hide_setting_result_text)).getText().toString();
        // The result text must be set, and not to the success string.
        assertFalse(message.isEmpty());
        assertFalse(message.equals(activity.getString(R.string.hide_setting_import_data_success)));
        // The single kid added above must still be the only one.
        assertEquals(1, BabyLifeApp.getInstance().getDatabase().getPropertyTypeAttrDao().getAll().size());
    }
}
