package ru.NorneNia.BabyLife.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ru.NorneNia.BabyLife.App.activities.ActivityMainApp;
import ru.NorneNia.BabyLife.App.activities.ActivityNoTabs;
import ru.NorneNia.BabyLife.App.dao.EventDao2;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.EventSummary;
import ru.NorneNia.BabyLife.App.fragments.MainTabFragment;
import ru.NorneNia.BabyLife.App.fragments.NoKidFragment;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

/** The main screen as the app joins it: the activity from the start, on the app's own database. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void installedApp() throws Exception {
        Device.installSigningCertificate(RuntimeEnvironment.getApplication());
    }

    private static int addKid(String name) {
        return (int) BabyLifeApp.getInstance().getDatabase().getPropertyTypeAttrDao()
                .insert(new EventEntry(name, System.currentTimeMillis() - 200L * 24 * 3600 * 1000, 1));
    }

    private static ActivityMainApp start() throws InterruptedException {
        ActivityMainApp activity = Robolectric.buildActivity(ActivityMainApp.class).setup().get();
        Screen.settle();
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        return activity;
    }

    private static Fragment shown(ActivityMainApp activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_win_container);
    }

    private static EventDao2 events() {
        return BabyLifeApp.getInstance().getDatabase().getSettingDao();
    }

    @Test
    public void kidsAreInTheToolbarSpinner() throws Exception {
        addKid("Anna");
        addKid("Boris");
        ActivityMainApp activity = start();

        Spinner spinner = activity.findViewById(R.id.spinner_toolbar);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(2, spinner.getAdapter().getCount());
        assertTrue(shown(activity) instanceof MainTabFragment);
    }

    @Test
    public void withoutKidsTheNoKidScreenIsShown() throws Exception {
        ActivityMainApp activity = start();
        assertTrue(shown(activity) instanceof NoKidFragment);
    }

    @Test
    public void fabAddEventOpensTheEventEditorForTheKid() throws Exception {
        int kidId = addKid("Anna");
        ActivityMainApp activity = start();

        activity.findViewById(R.id.fab_event).performClick();
        activity.findViewById(R.id.fab_menu_add_event).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivityNoTabs.class.getName(), next.getComponent().getClassName());
        ErrorReporter keys = new ErrorReporter(activity);
        assertEquals(16, next.getIntExtra(keys.resolveText(2), -1));
        assertEquals(kidId, next.getIntExtra(keys.resolveText(4), -1));
    }

    @Test
    public void quickAddWritesOneRowThatTheFeedShows() throws Exception {
        int kidId = addKid("Anna");
        ActivityMainApp activity = start();
        int before = events().getAllMeasurements().size();

        View sleepIcon = null;
        for (View v : Screen.withId(activity.getWindow().getDecorView(), R.id.select_event_icon)) {
            if (Integer.valueOf(-1000).equals(v.getTag(R.id.tag_item_id))) sleepIcon = v;
        }
        assertNotNull(sleepIcon);
        sleepIcon.performClick();
        Screen.settle();
        if (events().getAllMeasurements().size() == before) {
            // the first tap only showed the first-use hint
            while (shadowOf(activity).getNextStartedActivity() != null) { }
            sleepIcon.performClick();
            Screen.settle();
        }

        List<EventSummary> after = events().getAllMeasurements();
        assertEquals(before + 1, after.size());
        EventSummary sleep = events().getMeasurementByEvent(kidId);
        assertNotNull(sleep);
        assertEquals(0L, sleep.getEventEnd());

        RecyclerView feed = activity.findViewById(R.id.recycler_tabs);
        boolean shownInFeed = false;
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            if (feed.getAdapter().getItemViewType(i) == 2) shownInFeed = true;
        }
        assertTrue(shownInFeed);
    }

    @Test
    public void closingARowSetsItsEndAndKeepsIt() throws Exception {
        int kidId = addKid("Anna");
        long start = System.currentTimeMillis() - 3600 * 1000;
        int eventId = (int) events().insertMeasurement(new EventSummary(kidId, 2, start));
        ActivityMainApp activity = start();

        MainTabFragment feedFragment = (MainTabFragment) shown(activity);
        RecyclerView feed = activity.findViewById(R.id.recycler_tabs);
        View close = null;
        for (View v : Screen.withId(feed, R.id.context_menu_close)) {
            if (v.getVisibility() == View.VISIBLE) close = v;
        }
        assertNotNull(close);
        View row = close;
        while (row.getParent() != feed) row = (View) row.getParent();

        // what the swipe menu's close button does
        feedFragment.onChildClick(close, feed.getChildAdapterPosition(row));
        Screen.settle();

        EventSummary closed = events().getMeasurementByKid(eventId);
        assertNotNull(closed);
        assertNotEquals(0L, closed.getEventEnd());
        assertFalse(closed.getEventEnd() < start);
    }
}
