/*
 * Drives the statistics, histogram and table tabs of the main screen under Robolectric, on one kid
 * with a two-hour afternoon sleep on each of the two previous days. Each test selects a tab
 * through the bottom navigation and takes the last attached fragment with a view as the shown one.
 * It then waits with until for background work to fill the lists. Filter changes go through the
 * real filter screen: the main screen is paused while it is open, and resumed after save.
 * nightFrom19To7 and until are package-visible and are also used by the other test classes.
 */
package ru.NorneNia.BabyLife.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.NorneNia.BabyLife.App.activities.ActivityMainApp;
import ru.NorneNia.BabyLife.App.activities.ActivityNoTabs;
import ru.NorneNia.BabyLife.App.dao.SettingsDao;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.EventSummary;
import ru.NorneNia.BabyLife.App.dbModels.LabeledValue;
import ru.NorneNia.BabyLife.App.fragments.FilterFragment;
import ru.NorneNia.BabyLife.App.fragments.HistogramFragment;
import ru.NorneNia.BabyLife.App.fragments.KidTabFragment;
import ru.NorneNia.BabyLife.App.fragments.TableDataFragment;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.DateTimePicker;

/**
 * Statistics, histogram and table tabs on a kid with two sleeps on two days, written through the
 * app's own DAOs.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsTabsTest {
    /**
     * One day in milliseconds, for offsets from today.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Before
    public void kidWithTwoSleeps() throws Exception {
        // Runs first, before the kid and the sleeps are written.
        Device.installSigningCertificate(RuntimeEnvironment.getApplication());
        int kidId = (int) BabyLifeApp.getInstance().getDatabase().getPropertyTypeAttrDao()
                .insert(new EventEntry("Anna", System.currentTimeMillis() - 200 * DAY, 1));
        // Formatting to dd.MM.yyyy drops the time of day, so today is today's date parsed back
        // into millis.
        long today = AppUtils.parseDateToMillis(AppUtils.formatCurrentDate("dd.MM.yyyy"), true);
        // Set before the sleeps, so 13:00 to 15:00 falls outside the 19:00 to 07:00 night.
        nightFrom19To7(today);
        for (int daysBack = 1; daysBack <= 2; daysBack++) {
            // For daysBack 1 and 2: from 13:00 to 15:00 yesterday and the day before, two days
            // with one sleep each.
            long start = today - daysBack * DAY + 13 * 3600 * 1000;
            // event type 1 is a sleep (ReportBuilder.buildHistogram labels it so)
            BabyLifeApp.getInstance().getDatabase().getSettingDao()
                    .insertMeasurement(new EventSummary(kidId, 1, 0, start, start + 2 * 3600 * 1000, ""));
        }
    }

    /** The night as the user sets it on the device's clock: 19:00 to 07:00. */
    static void nightFrom19To7(long today) {
        // Both values are epoch millis stored as strings; the end is earlier than the start on the
        // same date.
        SettingsDao settings = BabyLifeApp.getInstance().getDatabase().getKidSleepDao();
        settings.insertSetting(new LabeledValue("time_night_start", String.valueOf(today + 19 * 3600 * 1000L)));
        settings.insertSetting(new LabeledValue("time_night_end", String.valueOf(today + 7 * 3600 * 1000L)));
    }

    /**
     * Kept as a short alias for Screen.settle.
     */
    private static void settle() throws InterruptedException {
        Screen.settle();
    }

    /** Runs the main looper until the app's background work shows its result (at most 15 s). */
    static void until(BooleanSupplier shown) throws InterruptedException {
        // 600 rounds of 25 ms give about 15 s. On timeout it returns without failing, so each
        // caller asserts afterwards.
        for (int i = 0; i < 600 && !shown.getAsBoolean(); i++) {
            // Idling runs posted UI work, and the sleep gives background threads time to post
            // more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /**
     * Gives -1 when no adapter is set yet, so a wait for a count above zero keeps waiting.
     */
    private static int items(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static Fragment tab(int menuId) throws InterruptedException {
        // Builds a fresh, visible main activity for a single tab check.
        return tab(Robolectric.buildActivity(ActivityMainApp.class).setup().visible(), menuId);
    }

    private static Fragment tab(ActivityController<ActivityMainApp> main, int menuId) throws InterruptedException {
        // Settled before and after selecting, so the new tab's fragment is attached and has a view
        // when read.
        settle();
        BottomNavigationView navigation = main.get().findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(menuId);
        settle();
        Fragment shown = null;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            // Keeps the last attached fragment with a view, which is taken to be the tab just
            // selected.
            if (f.isAdded() && f.getView() != null) shown = f;
        }
        return shown;
    }

    /**
     * The toolbar's filter item opens the filter over the main screen; the date picker reports
     * from and to, then "save" is pressed and the main screen comes back. Returns the filter screen.
     */
    private static ActivityNoTabs filter(ActivityController<ActivityMainApp> main, long from, long to) throws InterruptedException {
        // Calls the options handler directly with a fake item instead of going through a real
        // toolbar.
        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Paused now and resumed after save, so the main screen passes through pause and resume as
        // it would around the filter screen.
        main.pause();
        ActivityNoTabs screen = Robolectric.buildActivity(ActivityNoTabs.class, intent).setup().get();
        settle();
        // If no FilterFragment is attached, filter stays null and the calls below throw.
        FilterFragment filter = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof FilterFragment) filter = (FilterFragment) f;
        }
        // Dates go in as the date picker would report them, then save is pressed through the
        // options handler.
        filter.onDateTimeSet(DateTimePicker.DateField.DATE_START, from);
        filter.onDateTimeSet(DateTimePicker.DateField.DATE_END, to);
        filter.onOptionsItemSelected(new RoboMenuItem(R.id.menu_value_save));
        settle();
        main.resume();
        settle();
        return screen;
    }

    /**
     * Counts the view itself and all its descendants that carry the id, walking the tree depth
     * first.
     */
    private static int count(View root, int id) {
        int n = root.getId() == id ? 1 : 0;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) n += count(((ViewGroup) root).getChildAt(i), id);
        }
        return n;
    }

    @Test
    public void statisticsTabShowsTheDaysTotals() throws Exception {
        Fragment shown = tab(R.id.main_menu_bottom_statistics);
        assertTrue(shown instanceof KidTabFragment);
        RecyclerView cards = shown.getView().findViewById(R.id.recycler_tabs);
        // The cards load in the background; items gives -1 until the adapter is set.
        until(() -> items(cards) > 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < items(cards); i++) {
            // Scrolling to each card and idling makes the list bind it, so every card's texts are
            // gathered and not only the ones first on screen.
            cards.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            texts.addAll(Device.visibleTexts(cards));
        }
        Context context = shown.getContext();
        // Two hours, the length of each seeded sleep, in the format the statistics tab uses.
        String twoHours = new AppUtils(context).formatMillisDuration(2 * 3600 * 1000L, true);
        assertTrue(texts.toString(), texts.contains(context.getString(R.string.main_tab_result_all_sleep, twoHours)));
        assertTrue(texts.toString(), texts.contains(context.getString(R.string.main_tab_result_count_day_sleep, "1")));
    }

    @Test
    public void histogramHasAColumnADayAndASegmentForEachSleep() throws Exception {
        Fragment shown = tab(R.id.main_menu_bottom_histogram);
        assertTrue(shown instanceof HistogramFragment);
        RecyclerView columns = shown.getView().findViewById(R.id.recycler_list);
        // One column per seeded day, and one segment per sleep across both columns.
        until(() -> items(columns) == 2 && count(columns, R.id.tag_histogram_view) == 2);
        assertEquals(2, items(columns));
        assertEquals(2, count(columns, R.id.tag_histogram_view));

        // Tapping a segment shows that sleep's details.
        Screen.withId(columns, R.id.tag_histogram_view).get(0).performClick();
        assertEquals(View.VISIBLE, shown.getView().findViewById(R.id.histogram_info_block_id).getVisibility());
        TextView info = shown.getView().findViewById(R.id.histogram_info_text_id);
        assertTrue(info.getText().toString(), info.getText().toString().contains("13:00"));
        assertTrue(info.getText().toString(), info.getText().toString().contains("15:00"));
    }

    @Test
    public void tableShowsARowADay() throws Exception {
        Fragment shown = tab(R.id.main_menu_bottom_table);
        assertTrue(shown instanceof TableDataFragment);
        TableLayout rows = shown.getView().findViewById(R.id.table_data_table_row_title);
        // The table fills in the background; at least two rows are expected for the two days.
        until(() -> rows.getChildCount() >= 2);
        assertTrue(rows.getChildCount() >= 2);
    }

    @Test
    public void aFilterChangeReachesAllThreeTabs() throws Exception {
        long today = AppUtils.parseDateToMillis(AppUtils.formatCurrentDate("dd.MM.yyyy"), true);
        ActivityController<ActivityMainApp> main = Robolectric.buildActivity(ActivityMainApp.class).setup().visible();

        RecyclerView cards = tab(main, R.id.main_menu_bottom_statistics).getView().findViewById(R.id.recycler_tabs);
        until(() -> items(cards) > 0);
        // Card count for the full range, compared after the filter narrows it.
        int allCards = items(cards);
        // Filters to yesterday alone, so fewer cards must show but still some.
        filter(main, today - DAY, today - DAY);
        until(() -> items(cards) > 0 && items(cards) < allCards);
        assertTrue(items(cards) < allCards);

        RecyclerView columns = tab(main, R.id.main_menu_bottom_histogram).getView().findViewById(R.id.recycler_list);
        // The histogram built after that filter shows one column, for yesterday only.
        until(() -> items(columns) == 1);
        // Two days back to today covers both sleeps, so two columns are expected.
        filter(main, today - 2 * DAY, today);
        until(() -> items(columns) == 2);
        assertEquals(2, items(columns));

        TextView period = tab(main, R.id.main_menu_bottom_table).getView().findViewById(R.id.sleep_no_found_title);
        // The table's title text must show the new start date, nine days back.
        String from = AppUtils.formatDate("dd.MM.yyyy", today - 9 * DAY);
        filter(main, today - 9 * DAY, today);
        until(() -> period.getText().toString().contains(from));
        assertTrue(period.getText().toString().contains(from));
    }

    @Test
    public void aRangeOverOneHundredDaysIsRefusedWithoutModuleThree() throws Exception {
        long today = AppUtils.parseDateToMillis(AppUtils.formatCurrentDate("dd.MM.yyyy"), true);
        ActivityController<ActivityMainApp> main = Robolectric.buildActivity(ActivityMainApp.class).setup().visible();
        settle();
        // Read after the main screen settles, so any change can only come from the filter save.
        long before = AppState.getSecondTime();

        // 150 days is over the 100-day limit the test name states.
        ActivityNoTabs screen = filter(main, today - 150 * DAY, today);

        // The save leaves AppState.getSecondTime unchanged, and the filter screen stays open.
        assertEquals(before, AppState.getSecondTime());
        assertFalse(screen.isFinishing());
    }
}
