package ru.NorneNia.BabyLife.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import ru.NorneNia.BabyLife.App.activities.ActivityNoTabs;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.EventSummary;
import ru.NorneNia.BabyLife.App.fragments.FilterFragment;
import ru.NorneNia.BabyLife.App.ui.BackupExporter;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.ui.JsonDataImporter;

/**
 * Filter, report file and backup (issues 7 and 8), run from the app's own activities and DAOs.
 * Device.installSigningCertificate is the start branch's test helper (the installed package's
 * signing certificate that ErrorReporter.resolveText needs).
 */
@RunWith(RobolectricTestRunner.class)
public class StatsReportTest {
    private static final long DAY = 24L * 3600 * 1000;

    @Before
    public void installedApp() throws Exception {
        Device.installSigningCertificate(RuntimeEnvironment.getApplication());
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int addKid(String name) {
        return (int) BabyLifeApp.getInstance().getDatabase().getPropertyTypeAttrDao()
                .insert(new EventEntry(name, System.currentTimeMillis() - 200 * DAY, 1));
    }

    private static ActivityNoTabs section(int section) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityNoTabs.class);
        intent.putExtra(new ErrorReporter(RuntimeEnvironment.getApplication()).resolveText(2), section);
        ActivityNoTabs activity = Robolectric.buildActivity(ActivityNoTabs.class, intent).setup().get();
        settle();
        return activity;
    }

    private static <T extends Fragment> T fragment(ActivityNoTabs activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void aRangeOverOneHundredDaysIsRefusedWithoutModuleThree() throws Exception {
        addKid("Anna");
        ActivityNoTabs activity = section(18);
        FilterFragment filter = fragment(activity, FilterFragment.class);
        long before = AppState.getSecondTime();

        long today = System.currentTimeMillis();
        filter.onDateTimeSet(ru.NorneNia.BabyLife.App.ui.DateTimePicker.DateField.DATE_START, today - 150 * DAY);
        filter.onDateTimeSet(ru.NorneNia.BabyLife.App.ui.DateTimePicker.DateField.DATE_END, today);
        filter.onOptionsItemSelected(new RoboMenuItem(R.id.menu_value_save));
        settle();

        assertEquals(before, AppState.getSecondTime());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theReportFileHoldsTheKidsEvents() throws Exception {
        int kidId = addKid("Anna");
        long start = System.currentTimeMillis() - DAY;
        BabyLifeApp.getInstance().getDatabase().getSettingDao()
                .insertMeasurement(new EventSummary(kidId, 2, 0, start, start + 3600 * 1000, "report note"));
        ActivityNoTabs activity = section(35);

        EditText kid = activity.findViewById(R.id.report_setting_kid_edit);
        kid.setTag(R.id.tag_kid_id, kidId);
        ((EditText) activity.findViewById(R.id.report_from_edit_id)).setTag(R.id.tag_select_date, start - 2 * DAY);
        ((EditText) activity.findViewById(R.id.report_to_edit_id)).setTag(R.id.tag_select_date, start + DAY);
        activity.findViewById(R.id.report_button_create).performClick();
        settle();

        File report = new File(activity.getExternalFilesDir(null), "BabyLife_report.xml");
        assertTrue(report.exists());
        String text = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("Anna"));
        assertTrue(text.contains(ru.NorneNia.BabyLife.App.ui.AppUtils.formatDate("dd.MM.yyyy", start)));
    }

    @Test
    public void exportThenImportOnAnEmptiedDatabaseGivesTheSameRows() throws Exception {
        addKid("Anna");
        addKid("Boris");
        android.content.Context context = RuntimeEnvironment.getApplication();
        String backup = new BackupExporter(context).exportJson();

        BabyLifeApp.getInstance().getDatabase().getPropertyTypeAttrDao().deleteAll();
        assertTrue(BabyLifeApp.getInstance().getDatabase().getPropertyTypeAttrDao().getAll().isEmpty());

        new JsonDataImporter(context, backup).importJson();
        List<EventEntry> kids = BabyLifeApp.getInstance().getDatabase().getPropertyTypeAttrDao().getAll();
        assertEquals(2, kids.size());
        assertEquals("Anna", kids.get(0).getEventName());
        assertEquals("Boris", kids.get(1).getEventName());
    }

    @Test
    public void aCorruptBackupIsRefusedAndTheDataStays() throws Exception {
        addKid("Anna");
        try {
            new JsonDataImporter(RuntimeEnvironment.getApplication(), "not a backup").importJson();
            fail("a corrupt backup was imported");
        } catch (RuntimeException expected) {
            // refused before the tables are wiped
        }
        assertEquals(1, BabyLifeApp.getInstance().getDatabase().getPropertyTypeAttrDao().getAll().size());
    }
}
