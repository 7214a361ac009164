package ru.NorneNia.BabyLife.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.NorneNia.BabyLife.App.activities.ActivityMainApp;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.EventSummary;
import ru.NorneNia.BabyLife.App.fragments.HistogramFragment;
import ru.NorneNia.BabyLife.App.fragments.KidTabFragment;
import ru.NorneNia.BabyLife.App.fragments.TableDataFragment;
import ru.NorneNia.BabyLife.App.ui.AppUtils;

/**
 * Statistics, histogram and table tabs (issue 7) on a kid with two sleeps on two days, written
 * through the app's own DAOs. Device.installSigningCertificate is the start branch's test helper.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsTabsTest {
    private static final long DAY = 24L * 3600 * 1000;

    @Before
    public void kidWithTwoSleeps() throws Exception {
        Device.installSigningCertificate(RuntimeEnvironment.getApplication());
        int kidId = (int) BabyLifeApp.getInstance().getDatabase().getPropertyTypeAttrDao()
                .insert(new EventEntry("Anna", System.currentTimeMillis() - 200 * DAY, 1));
        long today = AppUtils.parseDateToMillis(AppUtils.formatCurrentDate("dd.MM.yyyy"), true);
        for (int daysBack = 1; daysBack <= 2; daysBack++) {
            long start = today - daysBack * DAY + 13 * 3600 * 1000;
            // event type 1 is a sleep (ReportBuilder.buildHistogram labels it so)
            BabyLifeApp.getInstance().getDatabase().getSettingDao()
                    .insertMeasurement(new EventSummary(kidId, 1, 0, start, start + 2 * 3600 * 1000, ""));
        }
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment tab(int menuId) throws InterruptedException {
        ActivityMainApp activity = Robolectric.buildActivity(ActivityMainApp.class).setup().visible().get();
        settle();
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(menuId);
        settle();
        Fragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && f.getView() != null) shown = f;
        }
        return shown;
    }

    private static int count(View root, int id) {
        int n = root.getId() == id ? 1 : 0;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) n += count(((ViewGroup) root).getChildAt(i), id);
        }
        return n;
    }

    @Test
    public void statisticsTabShowsCards() throws Exception {
        Fragment shown = tab(R.id.main_menu_bottom_statistics);
        assertTrue(shown instanceof KidTabFragment);
        RecyclerView cards = shown.getView().findViewById(R.id.recycler_tabs);
        assertTrue(cards.getAdapter() != null && cards.getAdapter().getItemCount() > 0);
    }

    @Test
    public void histogramHasAColumnADayAndASegmentForEachSleep() throws Exception {
        Fragment shown = tab(R.id.main_menu_bottom_histogram);
        assertTrue(shown instanceof HistogramFragment);
        RecyclerView columns = shown.getView().findViewById(R.id.recycler_list);
        assertEquals(2, columns.getAdapter().getItemCount());
        assertEquals(2, count(columns, R.id.tag_histogram_view));
    }

    @Test
    public void tableShowsARowADay() throws Exception {
        Fragment shown = tab(R.id.main_menu_bottom_table);
        assertTrue(shown instanceof TableDataFragment);
        TableLayout rows = shown.getView().findViewById(R.id.table_data_table_row_title);
        assertTrue(rows.getChildCount() >= 2);
    }
}
