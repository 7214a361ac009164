/*
 * Runs ActivityMainApp under Robolectric on the app's own database and checks the main screen's
 * behaviour. This covers the kid spinner, the no-kid screen, the add button's menu, the quick-add
 * icons, the row actions, broadcasts and first-use hints. Tests store kids and events through the
 * database's DAOs, then start the activity with open or start. settle pumps the main looper until
 * the shown fragment has finished loading. Activities and services the screen starts are read back
 * from Robolectric's shadows and identified by the screen number under the key that resolveText(2)
 * gives.
 */
package ru.NorneNia.BabyLife.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.android.controller.ActivityController;

import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.activities.ActivityMainApp;
import ru.NorneNia.BabyLife.App.activities.ActivityNoTabs;
import ru.NorneNia.BabyLife.App.dao.EventDao2;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.EventSummary;
import ru.NorneNia.BabyLife.App.dbModels.PropertyType;
import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeAttr;
import ru.NorneNia.BabyLife.App.fragments.MainTabFragment;
import ru.NorneNia.BabyLife.App.fragments.NoKidFragment;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

/** The main screen as the app joins it: the activity from the start, on the app's own database. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void installedApp() throws Exception {
        // Runs before each test, on the fresh application Robolectric creates for it.
        Device.installSigningCertificate(RuntimeEnvironment.getApplication());
    }

    private static int addKid(String name) {
        // Stores a kid born 200 days ago, keeping the product a long. The returned row id, cast to
        // int, is the kid id that intents and events carry.
        return (int) BabyLifeApp.getInstance().getDatabase().getPropertyTypeAttrDao()
                .insert(new EventEntry(name, System.currentTimeMillis() - 200L * 24 * 3600 * 1000, 1));
    }

    /**
     * The activity from the most recent open(), which settle's loading check reads. It is static,
     * so a test that opens several activities settles only the latest one.
     */
    private static ActivityMainApp last;

    private static ActivityController<ActivityMainApp> open() {
        // setup() takes the activity through to resumed and visible.
        ActivityController<ActivityMainApp> controller = Robolectric.buildActivity(ActivityMainApp.class).setup();
        last = controller.get();
        return controller;
    }

    /** Runs the main looper until the main screen's background loads have finished (on a busy host too). */
    private static void settle() throws InterruptedException {
        Screen.settle();
        // After Screen.settle, runs up to 300 rounds of 50 ms, 15 seconds in all, while
        // loading(last) still reports work.
        for (int i = 0; i < 300 && loading(last); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static boolean loading(ActivityMainApp activity) {
        Fragment f = shown(activity);
        // With no fragment yet, the screen counts as loading. Any fragment other than
        // MainTabFragment, such as NoKidFragment, counts as loaded.
        if (!(f instanceof MainTabFragment)) return f == null;
        if (f.getView() == null) return true;
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout refresh = f.getView().findViewById(R.id.fragment_main_tabs_id);
        // A MainTabFragment is still loading while it has no view, its SwipeRefreshLayout is
        // refreshing, or recycler_tabs has no adapter yet.
        return refresh.isRefreshing() || ((RecyclerView) f.getView().findViewById(R.id.recycler_tabs)).getAdapter() == null;
    }

    private static ActivityMainApp start() throws InterruptedException {
        ActivityMainApp activity = open().get();
        settle();
        // Drains the intents queued at startup, such as hint dialogs, so that tests see only what
        // their own clicks start.
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        return activity;
    }

    private static Fragment shown(ActivityMainApp activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_win_container);
    }

    private static EventDao2 events() {
        // Event rows are read and written through this DAO.
        return BabyLifeApp.getInstance().getDatabase().getSettingDao();
    }

    @Test
    public void kidsAreInTheToolbarSpinner() throws Exception {
        addKid("Anna");
        int boris = addKid("Boris");
        ActivityMainApp activity = start();

        Spinner spinner = activity.findViewById(R.id.spinner_toolbar);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Both stored kids must be in the spinner.
        assertEquals(2, spinner.getAdapter().getCount());
        assertTrue(shown(activity) instanceof MainTabFragment);

        // choosing a kid shows that kid's feed
        int pos = spinner.getAdapter().getItemId(0) == boris ? 0 : 1;
        // Selecting the other kid first and then Boris makes sure a real selection change happens,
        // because setting the current item again does not report one.
        spinner.setSelection(1 - pos);
        settle();
        spinner.setSelection(pos);
        settle();
        activity.findViewById(R.id.fab_event).performClick();
        activity.findViewById(R.id.fab_menu_add_event).performClick();
        // The event editor must receive Boris's id under key 4.
        assertEquals(boris, started(activity).get(0).getIntExtra(new ErrorReporter(activity).resolveText(4), -1));
    }

    @Test
    public void withoutKidsTheNoKidScreenIsShown() throws Exception {
        ActivityMainApp activity = start();
        assertTrue(shown(activity) instanceof NoKidFragment);
        // and the start set the background work going: error mail, standards, sleep reminders
        assertEquals(List.of(2, 4, 5), serviceTypes(activity));
    }

    @Test
    public void fabAddEventOpensTheEventEditorForTheKid() throws Exception {
        int kidId = addKid("Anna");
        ActivityMainApp activity = start();

        // The FAB opens its menu, and the add-event item then starts the editor.
        activity.findViewById(R.id.fab_event).performClick();
        activity.findViewById(R.id.fab_menu_add_event).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivityNoTabs.class.getName(), next.getComponent().getClassName());
        ErrorReporter keys = new ErrorReporter(activity);
        // Screen 16 with the kid's id under key 4.
        assertEquals(16, next.getIntExtra(keys.resolveText(2), -1));
        assertEquals(kidId, next.getIntExtra(keys.resolveText(4), -1));
    }

    @Test
    public void quickAddWritesOneRowThatTheFeedShows() throws Exception {
        int kidId = addKid("Anna");
        ActivityMainApp activity = start();
        // Counted first, so the test can check that exactly one row is added.
        int before = events().getAllMeasurements().size();

        View sleepIcon = null;
        for (View v : Screen.withId(activity.getWindow().getDecorView(), R.id.select_event_icon)) {
            // The sleep icon is the select_event_icon whose tag_item_id is the Integer -1000.
            if (Integer.valueOf(-1000).equals(v.getTag(R.id.tag_item_id))) sleepIcon = v;
        }
        assertNotNull(sleepIcon);
        sleepIcon.performClick();
        settle();
        // An unchanged count means no row was added, so the hint's intent is drained and the icon
        // is tapped again.
        if (events().getAllMeasurements().size() == before) {
            // the first tap only showed the first-use hint
            while (shadowOf(activity).getNextStartedActivity() != null) { }
            sleepIcon.performClick();
            settle();
        }

        List<EventSummary> after = events().getAllMeasurements();
        assertEquals(before + 1, after.size());
        EventSummary sleep = events().getMeasurementByEvent(kidId);
        assertNotNull(sleep);
        // The new row's end is 0; the close tests below change it to a real time.
        assertEquals(0L, sleep.getEventEnd());

        RecyclerView feed = activity.findViewById(R.id.recycler_tabs);
        boolean shownInFeed = false;
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            // After the add, the feed must hold an item of view type 2.
            if (feed.getAdapter().getItemViewType(i) == 2) shownInFeed = true;
        }
        assertTrue(shownInFeed);
    }

    @Test
    public void closingARowSetsItsEndAndKeepsIt() throws Exception {
        int kidId = addKid("Anna");
        // Starts one hour ago (3600 * 1000 ms), so a close at the current time comes after the
        // start.
        long start = System.currentTimeMillis() - 3600 * 1000;
        // Stored before the screen starts, so the first load shows it with its buttons.
        int eventId = (int) events().insertMeasurement(new EventSummary(kidId, 2, start));
        ActivityMainApp activity = start();

        MainTabFragment feedFragment = (MainTabFragment) shown(activity);
        RecyclerView feed = activity.findViewById(R.id.recycler_tabs);
        View close = null;
        // Takes the last visible close button in the feed.
        for (View v : Screen.withId(feed, R.id.context_menu_close)) {
            if (v.getVisibility() == View.VISIBLE) close = v;
        }
        assertNotNull(close);
        View row = close;
        while (row.getParent() != feed) row = (View) row.getParent();

        // what the swipe menu's close button does
        feedFragment.onChildClick(close, feed.getChildAdapterPosition(row));
        settle();

        EventSummary closed = events().getMeasurementByKid(eventId);
        assertNotNull(closed);
        // The end must now be set and must not come before the start.
        assertNotEquals(0L, closed.getEventEnd());
        assertFalse(closed.getEventEnd() < start);

        // an open sleep's row has the same close button
        int sleepId = (int) events().insertMeasurement(new EventSummary(kidId, 1, start));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ru.NorneNia.BabyLife.ChangeFilterData"));
        settle();
        // Clears the broadcasts sent so far, so the check below sees only those sent by the close.
        shadowOf(activity.getApplication()).clearBroadcastIntents();
        press(activity, rowButton(activity, R.id.context_menu_close, sleepId));
        assertNotEquals(0L, events().getMeasurementByKid(sleepId).getEventEnd());
        // Still two rows: closing changes a row rather than adding one.
        assertEquals(2, events().getAllMeasurements().size());
        // then the widget is told
        assertFalse(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
    }

    private static List<Intent> started(ActivityMainApp activity) {
        List<Intent> out = new ArrayList<>();
        // Drains every queued started intent, in the order they were started.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) out.add(i);
        return out;
    }

    private static List<Integer> serviceTypes(ActivityMainApp activity) {
        // Key 47 holds the service type in the settings service's intents.
        String type = new ErrorReporter(activity).resolveText(47);
        List<Integer> out = new ArrayList<>();
        for (Intent i; (i = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
            // Only intents for a class ending in .ServiceSettings count, and -1 marks a missing
            // type.
            if (i.getComponent().getClassName().endsWith(".ServiceSettings")) out.add(i.getIntExtra(type, -1));
        }
        return out;
    }

    private static int section(Intent intent) {
        // Reads the screen number under key 2, or -1 when the intent has none.
        return intent.getIntExtra(new ErrorReporter(RuntimeEnvironment.getApplication()).resolveText(2), -1);
    }

    /** The feed's menu button with this id on the row of this event (what a swipe reveals). */
    private static View rowButton(ActivityMainApp activity, int buttonId, int eventId) {
        for (View v : Screen.withId(activity.findViewById(R.id.recycler_tabs), buttonId)) {
            // Matches the event id as an Integer tag, so a row that tags its id as a Long would
            // not match.
            if (Integer.valueOf(eventId).equals(v.getTag(R.id.tag_item_id))) return v;
        }
        return null;
    }

    private static void press(ActivityMainApp activity, View button) throws InterruptedException {
        RecyclerView feed = activity.findViewById(R.id.recycler_tabs);
        // Walks up to the row, calls onChildClick with the row's position as the swipe menu would,
        // then settles.
        View row = button;
        while (row.getParent() != feed) row = (View) row.getParent();
        ((MainTabFragment) shown(activity)).onChildClick(button, feed.getChildAdapterPosition(row));
        settle();
    }

    private static View icon(ActivityMainApp activity, int typeId) {
        for (View v : Screen.withId(activity.getWindow().getDecorView(), R.id.select_event_icon)) {
            // Matches the type id as an Integer tag on select_event_icon views, or returns null.
            if (Integer.valueOf(typeId).equals(v.getTag(R.id.tag_item_id))) return v;
        }
        return null;
    }

    private static int eventType() {
        // Uses the first type linked under parent 3. get(0) needs at least one such link in the
        // database.
        return BabyLifeApp.getInstance().getDatabase().getPropertyTypeLinkDao().getByParentId(3).get(0).getPropId();
    }

    @Test
    public void whatsNewIsShownOnceForANewVersion() throws Exception {
        // The first start on a fresh app must start exactly one intent: the dialog with screen 31.
        List<Intent> first = started(open().get());
        assertEquals(1, first.size());
        assertEquals(ActivityDialogs.class.getName(), first.get(0).getComponent().getClassName());
        assertEquals(31, section(first.get(0)));

        ActivityDialogs dialog = Robolectric.buildActivity(ActivityDialogs.class, first.get(0)).setup().get();
        List<String> texts = Device.visibleTexts(dialog.getWindow().getDecorView());
        String[] news = dialog.getResources().getStringArray(R.array.new_version_info);
        // The dialog's visible text must include the first entry of new_version_info. The
        // collected texts are the failure message.
        assertTrue(texts.toString(), texts.toString().contains(news[0]));

        // A second start must start nothing, so the notes are shown once.
        assertTrue(started(open().get()).isEmpty());
    }

    @Test
    public void noKidButtonOpensTheKidEditor() throws Exception {
        ActivityMainApp activity = start();
        activity.findViewById(R.id.button_new_kid).performClick();
        List<Intent> next = started(activity);
        assertEquals(1, next.size());
        assertEquals(ActivityNoTabs.class.getName(), next.get(0).getComponent().getClassName());
        // The no-kid button must start the kid editor as screen 5.
        assertEquals(5, section(next.get(0)));
    }

    @Test
    public void fabAddSleepAndAFavouriteOpenTheirEditors() throws Exception {
        addKid("Anna");
        int favourite = eventType();
        // Stores this event type with insertAttr, and the test then expects the first favourite
        // slot to open it.
        BabyLifeApp.getInstance().getDatabase().getAlarmDao().insertAttr(new PropertyTypeAttr(favourite, 2, 1));
        ActivityMainApp activity = start();
        ErrorReporter keys = new ErrorReporter(activity);

        activity.findViewById(R.id.fab_event).performClick();
        activity.findViewById(R.id.fab_menu_add_sleep).performClick();
        // Add sleep must start screen 10.
        assertEquals(10, section(started(activity).get(0)));

        activity.findViewById(R.id.fab_event).performClick();
        // With one favourite stored, only the first favourite slot is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_menu_favorite_1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fab_menu_favorite_2).getVisibility());
        activity.findViewById(R.id.fab_menu_favorite_1).performClick();
        Intent next = started(activity).get(0);
        assertEquals(16, section(next));
        // The favourite's type id is passed under key 160.
        assertEquals(favourite, next.getIntExtra(keys.resolveText(160), -1));
    }

    @Test
    public void filterItemOpensTheFilterForAKidAndAnInfoDialogWithout() throws Exception {
        ActivityMainApp noKid = start();
        // clickMenuItem is asserted true, so the menu must contain the filter item.
        assertTrue(shadowOf(noKid).clickMenuItem(R.id.menu_filter));
        Intent info = started(noKid).get(0);
        assertEquals(ActivityDialogs.class.getName(), info.getComponent().getClassName());
        // Without a kid, the filter item shows an info dialog, screen 31.
        assertEquals(31, section(info));

        addKid("Anna");
        // A new activity is started after adding the kid, and start() drains its startup intents.
        ActivityMainApp activity = start();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_filter));
        Intent filter = started(activity).get(0);
        assertEquals(ActivityNoTabs.class.getName(), filter.getComponent().getClassName());
        // With a kid, the filter item opens screen 18.
        assertEquals(18, section(filter));
    }

    @Test
    public void sleepIconEndsTheOpenSleep() throws Exception {
        int kidId = addKid("Anna");
        // An open sleep that started an hour ago.
        int sleepId = (int) events().insertMeasurement(new EventSummary(kidId, 1, System.currentTimeMillis() - 3600_000L));
        ActivityMainApp activity = start();
        int before = events().getAllMeasurements().size();
        // Drains the services started at launch, so the later check sees only those started by the
        // tap.
        serviceTypes(activity);

        icon(activity, -1000).performClick();
        settle();
        // An end still at 0 means the first tap only showed the hint, so its dialog is drained and
        // the icon tapped again.
        if (events().getMeasurementByKid(sleepId).getEventEnd() == 0L) {
            // the first tap only showed the first-use hint
            started(activity);
            icon(activity, -1000).performClick();
            settle();
        }

        // The row count is unchanged: the tap closes the existing sleep instead of adding a row.
        assertEquals(before, events().getAllMeasurements().size());
        assertNotEquals(0L, events().getMeasurementByKid(sleepId).getEventEnd());
        // the sleep reminders are set anew
        assertTrue(serviceTypes(activity).contains(5));
    }

    @Test
    public void eventIconAddsAnEventAndALongPressEndsIt() throws Exception {
        int kidId = addKid("Anna");
        int type = eventType();
        // A closed event of this type, from two hours to one hour ago, is stored before the screen
        // starts.
        events().insertMeasurement(new EventSummary(kidId, 2, type, System.currentTimeMillis() - 7200_000L, System.currentTimeMillis() - 3600_000L, ""));
        ActivityMainApp activity = start();
        int before = events().getAllMeasurements().size();

        icon(activity, type).performClick();
        settle();
        assertEquals(before + 1, events().getAllMeasurements().size());
        EventSummary added = events().findMeasurement(kidId, type);
        // The row found for this kid and type must be open, with end 0.
        assertEquals(0L, added.getEventEnd());

        // performLongClick returns true only when a long-click listener consumed the press.
        assertTrue(icon(activity, type).performLongClick());
        settle();
        assertNotEquals(0L, events().getMeasurementByKid(added.getEventId()).getEventEnd());
    }

    @Test
    public void deleteCanBeUndoneAndOtherwiseDeletesTheRow() throws Exception {
        int kidId = addKid("Anna");
        int eventId = (int) events().insertMeasurement(new EventSummary(kidId, 2, System.currentTimeMillis() - 3600_000L));
        ActivityMainApp activity = start();
        RecyclerView feed = activity.findViewById(R.id.recycler_tabs);
        int rows = feed.getAdapter().getItemCount();

        press(activity, rowButton(activity, R.id.context_menu_delete, eventId));
        // Delete removes the row from the adapter immediately.
        assertEquals(rows - 1, feed.getAdapter().getItemCount());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // Five seconds of looper time after undo: the row must be back in the adapter and still in
        // the database.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(rows, feed.getAdapter().getItemCount());
        assertNotNull(events().getMeasurementByKid(eventId));

        // Settles so the restored row is bound again before its delete button is looked up.
        settle();
        press(activity, rowButton(activity, R.id.context_menu_delete, eventId));
        // Without undo, once the five seconds have run, the row is gone from the database.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(null, events().getMeasurementByKid(eventId));
    }

    @Test
    public void editOpensTheSleepOrEventEditorWithTheRow() throws Exception {
        int kidId = addKid("Anna");
        long now = System.currentTimeMillis();
        // A closed sleep from two hours to one hour ago, and an event that started ten minutes
        // ago.
        int sleepId = (int) events().insertMeasurement(new EventSummary(kidId, 1, now - 7200_000L, now - 3600_000L, ""));
        int eventId = (int) events().insertMeasurement(new EventSummary(kidId, 2, now - 600_000L));
        ActivityMainApp activity = start();
        ErrorReporter keys = new ErrorReporter(activity);

        // Editing the sleep must start screen 10 with the row id under key 29; editing the event
        // must start screen 16.
        press(activity, rowButton(activity, R.id.context_menu_edit, sleepId));
        Intent sleep = started(activity).get(0);
        assertEquals(10, section(sleep));
        assertEquals(sleepId, sleep.getIntExtra(keys.resolveText(29), -1));

        press(activity, rowButton(activity, R.id.context_menu_edit, eventId));
        Intent event = started(activity).get(0);
        assertEquals(16, section(event));
        assertEquals(eventId, event.getIntExtra(keys.resolveText(29), -1));
    }

    @Test
    public void broadcastsReloadTheFeedAndTheKids() throws Exception {
        int kidId = addKid("Anna");
        // Keeps the controller so the test can pause and resume the activity.
        ActivityController<ActivityMainApp> controller = open();
        settle();
        ActivityMainApp activity = controller.get();
        RecyclerView feed = activity.findViewById(R.id.recycler_tabs);
        int rows = feed.getAdapter().getItemCount();
        // Saved so the test can check that a reload does not add a second set of decorations.
        int decorations = feed.getItemDecorationCount();

        events().insertMeasurement(new EventSummary(kidId, 2, System.currentTimeMillis() - 60_000L));
        // The ChangeFilterData broadcast must reload the feed with the newly stored row.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ru.NorneNia.BabyLife.ChangeFilterData"));
        settle();
        assertTrue(feed.getAdapter().getItemCount() > rows);
        // the reload keeps the one day header and swipe helper
        assertEquals(decorations, feed.getItemDecorationCount());

        // the kid editor, open over the main screen, adds a kid and says so
        controller.pause();
        addKid("Boris");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ru.NorneNia.BabyLife.UpdateMainApp"));
        settle();
        controller.resume();
        settle();
        assertEquals(2, ((Spinner) activity.findViewById(R.id.spinner_toolbar)).getAdapter().getCount());
    }

    private static List<String> hintTitles(ActivityMainApp activity) {
        // Collects the titles, under key 39, of every started intent for screen 31.
        String title = new ErrorReporter(activity).resolveText(39);
        List<String> out = new ArrayList<>();
        for (Intent i : started(activity)) if (section(i) == 31) out.add(i.getStringExtra(title));
        return out;
    }

    @Test
    public void firstUseHintsShowOnceEachInTurn() throws Exception {
        int kidId = addKid("Anna");
        ActivityMainApp first = open().get();
        settle();
        // Compared as a set, so the version notes and the add-event hint may start in either
        // order.
        assertEquals(java.util.Set.of(first.getString(R.string.about_version_title),
                first.getString(R.string.text_info_add_event_title)), new java.util.HashSet<>(hintTitles(first)));

        // A start with no records shows no hint.
        ActivityMainApp noRecords = open().get();
        settle();
        assertTrue(hintTitles(noRecords).isEmpty());

        // After one event, each later start shows exactly one new hint: first the fast-event hint,
        // then the context-menu hint.
        events().insertMeasurement(new EventSummary(kidId, 2, System.currentTimeMillis() - 60_000L));
        ActivityMainApp second = open().get();
        settle();
        assertEquals(List.of(second.getString(R.string.text_info_fast_event_title)), hintTitles(second));
        ActivityMainApp third = open().get();
        settle();
        assertEquals(List.of(third.getString(R.string.text_info_context_menu_title)), hintTitles(third));
    }

    @Test
    public void bottomTabsSwapTheFragmentAndHideTheFab() throws Exception {
        addKid("Anna");
        ActivityMainApp activity = start();
        com.google.android.material.bottomnavigation.BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // The bottom menu has five items.
        assertEquals(5, tabs.getMenu().size());

        // The statistics tab swaps in KidTabFragment and hides the FAB.
        tabs.setSelectedItemId(R.id.main_menu_bottom_statistics);
        settle();
        assertTrue(shown(activity) instanceof ru.NorneNia.BabyLife.App.fragments.KidTabFragment);
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.fab_event).getVisibility());

        // Returning to the events tab brings back MainTabFragment and the FAB.
        tabs.setSelectedItemId(R.id.main_menu_bottom_events);
        settle();
        assertTrue(shown(activity) instanceof MainTabFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_event).getVisibility());
    }
}
