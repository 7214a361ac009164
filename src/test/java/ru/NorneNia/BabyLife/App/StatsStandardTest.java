package ru.NorneNia.BabyLife.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.activities.ActivityMainApp;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.EventSummary;
import ru.NorneNia.BabyLife.App.dbModels.Standard;
import ru.NorneNia.BabyLife.App.services.ServiceSettings;
import ru.NorneNia.BabyLife.App.ui.AppUtils;

/**
 * Standard value detail: the statistics tab's night-sleep cell of a day opens the
 * night-sleep standard's ranges for the kid's age with the night's length; a measurement's mark in
 * the events feed opens its standard with the value entered.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsStandardTest {
    private static final long DAY = 24L * 3600 * 1000;

    @Before
    public void installedApp() throws Exception {
        Device.installSigningCertificate(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void nightSleepCellOpensItsStandardForTheKidsAge() throws Exception {
        // The app's first start: the main screen starts the settings service (type 4 of them
        // seeds the standards); run each start as the system would.
        BabyLifeApp app = BabyLifeApp.getInstance();
        Robolectric.buildActivity(ActivityMainApp.class).setup();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(ServiceSettings.class, service).create().startCommand(0, 1);
        }
        ShadowPausedAsyncTask.reset();
        assertEquals(1, app.getDatabase().getKidSleepDao().getIntSetting("set_standards"));

        // Then the user sets the night on the device's clock, 19:00 to 07:00, and adds a kid and a
        // night's sleep: yesterday from 20:00 to 22:00.
        long today = AppUtils.parseDateToMillis(AppUtils.formatCurrentDate("dd.MM.yyyy"), true);
        StatsTabsTest.nightFrom19To7(today);
        long birthday = System.currentTimeMillis() - 600 * DAY;
        int kidId = (int) app.getDatabase().getPropertyTypeAttrDao().insert(new EventEntry("Anna", birthday, 1));
        long start = today - DAY + 20 * 3600 * 1000;
        app.getDatabase().getSettingDao().insertMeasurement(new EventSummary(kidId, 1, 0, start, start + 2 * 3600 * 1000, ""));
        // and the kid's height, 76 cm ("Рост малыша" is the built-in kind -1), yesterday at 10:00
        EventSummary height = new EventSummary(kidId, 2, -1, today - DAY + 10 * 3600 * 1000, 0, "");
        height.setCost(76.0);
        app.getDatabase().getSettingDao().insertMeasurement(height);

        ActivityMainApp main = Robolectric.buildActivity(ActivityMainApp.class).setup().visible().get();
        Screen.settle();
        while (shadowOf(main).getNextStartedActivity() != null) { }
        // In the events feed, the height row's standard mark opens the detail with the value entered.
        RecyclerView feed = main.findViewById(R.id.recycler_tabs);
        View mark = null;
        for (View cell : Screen.withId(feed, R.id.event_block_title)) {
            if (feed.findContainingViewHolder(cell).getItemViewType() == 3 && cell.hasOnClickListeners()) mark = cell;
        }
        assertNotNull(mark);
        assertTrue(mark.performClick());
        ActivityDialogs heightDetail = Robolectric.buildActivity(ActivityDialogs.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Screen.settle();
        String cm76 = Html.fromHtml(heightDetail.getString(R.string.standard_value, heightDetail.getString(R.string.standard_value_sm, "76.0")), Html.FROM_HTML_MODE_LEGACY).toString();
        assertTrue(Device.visibleTexts(heightDetail.getWindow().getDecorView()).contains(cm76));

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.main_menu_bottom_statistics);
        Screen.settle();
        RecyclerView cards = main.findViewById(R.id.recycler_tabs);
        // Yesterday's day card is the one whose night-sleep cell has a standard behind it.
        StatsTabsTest.until(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 0);
        View night = null;
        for (int i = 0; night == null && i < cards.getAdapter().getItemCount(); i++) {
            cards.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            for (View cell : Screen.withId(cards, R.id.result_block_night_sleep)) {
                if (cell.hasOnClickListeners()) night = cell;
            }
        }
        assertNotNull(night);
        assertTrue(night.performClick());

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityDialogs.class.getName(), opened.getComponent().getClassName());
        ActivityDialogs dialog = Robolectric.buildActivity(ActivityDialogs.class, opened).setup().get();
        Screen.settle();
        List<String> texts = Device.visibleTexts(dialog.getWindow().getDecorView());

        AppUtils utils = new AppUtils(dialog);
        int months = utils.getMonthsBetween(birthday, start);
        String age = Html.fromHtml(dialog.getString(R.string.standard_count_month, String.valueOf(months)), Html.FROM_HTML_MODE_LEGACY).toString();
        String night2h = Html.fromHtml(dialog.getString(R.string.standard_value, utils.formatMillisDuration(2 * 3600 * 1000L, false)), Html.FROM_HTML_MODE_LEGACY).toString();
        assertTrue(texts.toString(), texts.contains(age));
        assertTrue(texts.toString(), texts.contains(night2h));
        // Night sleep is standard 4, a range of minutes for the month.
        List<Standard> ranges = app.getDatabase().getEventDao().findByTypeAndMonth(4, months);
        assertFalse(ranges.isEmpty());
        for (Standard range : ranges) {
            assertTrue(texts.toString(), texts.contains(utils.formatMillisDuration((long) range.getValueStart() * 60000, false)));
            assertTrue(texts.toString(), texts.contains(utils.formatMillisDuration((long) range.getValueEnd() * 60000, false)));
        }
    }
}
