/*
 * Robolectric tests that open ActivityNoTabs sections and dialogs with int extras, drive the
 * hosted fragment or its list, and then check the database with raw count queries. Each screen is
 * opened through open or a hand-built Intent, and hosted idles the main looper and fetches its
 * fragment. Results from picker and confirmation screens are never produced by running those
 * screens. Instead the test builds the result with answer and passes it straight to
 * onActivityResult. setUp makes AsyncTask work run inline, so that database writes have finished
 * by the time the assertions run.
 */
package ru.NorneNia.BabyLife.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.List;

import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.activities.ActivityMainApp;
import ru.NorneNia.BabyLife.App.activities.ActivityNoTabs;
import ru.NorneNia.BabyLife.App.cache.StandardsManager;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.EventPropAttr;
import ru.NorneNia.BabyLife.App.dbModels.EventSummary;
import ru.NorneNia.BabyLife.App.dbModels.KidProperty;
import ru.NorneNia.BabyLife.App.dbModels.PropertyType;
import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeLink;
import ru.NorneNia.BabyLife.App.events.Checklist;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

/** Settings, type lists, type editing, favourites, theme and night-sleep settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTypesTest {

    private BabyLifeApp app;
    private AppDatabase db;
    /**
     * Used only for resolveText, which supplies the intent extra keys by number; keys 2 and 24
     * carry section and mode, and other numbers carry result values.
     */
    private ErrorReporter keys;

    @Before
    public void setUp() throws Exception {
        app = (BabyLifeApp) RuntimeEnvironment.getApplication();
        Device.installSigningCertificate(app);
        db = app.getDatabase();
        keys = new ErrorReporter(app);
        // AsyncTask work runs synchronously on the calling thread during each test; tearDown
        // resets this so that the executor does not leak into the next test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    /**
     * setup() takes the activity through create, start, resume and visible. The tests below use
     * section 4 for type lists, 7 for the type form, 2 for settings, 15 for modules and 27 for
     * night sleep.
     */
    private ActivityController<ActivityNoTabs> open(int section, int mode) {
        Intent intent = new Intent(app, ActivityNoTabs.class);
        intent.putExtra(keys.resolveText(2), section);
        intent.putExtra(keys.resolveText(24), mode);
        return Robolectric.buildActivity(ActivityNoTabs.class, intent).setup();
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T hosted(ActivityController<? extends FragmentActivity> controller) {
        // Idling first runs work the activity posted during setup, such as a pending fragment
        // commit, before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        T fragment = (T) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_win_container);
        assertNotNull(fragment);
        return fragment;
    }

    /**
     * Without a layout pass a RecyclerView binds no rows, so it is laid out 8000 pixels tall to
     * bind enough rows for lookups by id.
     */
    private RecyclerView laidOut(Activity activity, int id) {
        RecyclerView recycler = activity.findViewById(id);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 8000);
        return recycler;
    }

    /**
     * Reads the first column of the first row; each count(*) query here returns exactly one row,
     * so moveToFirst always lands on it.
     */
    private int count(String sql, Object... args) {
        try (Cursor c = db.query(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * Builds a result Intent of the kind a picker or confirmation screen returns, with one int
     * under the resolved key.
     */
    private Intent answer(int key, int value) {
        Intent data = new Intent();
        data.putExtra(keys.resolveText(key), value);
        return data;
    }

    /**
     * Calls the fragment's save menu handler directly, then idles the looper so that work posted
     * by the save runs before the caller checks the database.
     */
    private void saveType(Fragment form, String name) {
        ((EditText) form.requireView().findViewById(R.id.prop_name_edit_id)).setText(name);
        form.onOptionsItemSelected(new RoboMenuItem(R.id.menu_value_save));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newEventTypeWithColourAndIconAppearsInListAndPicker() throws Exception {
        ActivityController<ActivityNoTabs> edit = open(7, 3);
        Fragment form = hosted(edit);
        // Robolectric only records the started activity, so the test checks that the recorded
        // intent targets ActivityDialogs with section 23 and then hands back a result itself.
        form.requireView().findViewById(R.id.prop_block_select_color).performClick();
        Intent picker = shadowOf(edit.get()).getNextStartedActivity();
        assertEquals(ActivityDialogs.class.getName(), picker.getComponent().getClassName());
        assertEquals(23, picker.getIntExtra(keys.resolveText(2), 0));
        // The request code 23 matches the picker's section, and the colour goes back under key 33.
        // The icon pick below follows the same pattern with section 30 and icon number 12.
        form.onActivityResult(23, Activity.RESULT_OK, answer(33, 0xFF00FF00));
        form.requireView().findViewById(R.id.prop_block_icon).performClick();
        assertEquals(30, shadowOf(edit.get()).getNextStartedActivity().getIntExtra(keys.resolveText(2), 0));
        form.onActivityResult(30, Activity.RESULT_OK, answer(33, 12));
        saveType(form, "Bath");

        // The saved type is looked up by name and kind 3; its attribute 1 must hold the colour and
        // its attribute 3 the icon number.
        PropertyType saved = db.getPropertyTypeLinkDao().getByNameAndType("Bath", 3);
        assertNotNull(saved);
        assertEquals(0xFF00FF00, db.getAlarmDao().getAttr(saved.getPropId(), 1).getValueInt());
        assertEquals(12, db.getAlarmDao().getAttr(saved.getPropId(), 3).getValueInt());

        ActivityController<ActivityNoTabs> list = open(4, 3);
        hosted(list);
        assertTrue(Device.visibleTexts(laidOut(list.get(), R.id.recycler_tabs)).contains("Bath"));

        // The event picker the event form opens (ActivityDialogs 6, kind 3) offers it too.
        Intent pick = new Intent(app, ActivityDialogs.class);
        pick.putExtra(keys.resolveText(2), 6);
        pick.putExtra(keys.resolveText(24), 3);
        ActivityController<ActivityDialogs> eventPicker = Robolectric.buildActivity(ActivityDialogs.class, pick).setup();
        // The picker fills its list after creation, so the looper is settled before the decor view
        // is laid out tall enough to bind every row.
        Screen.settle();
        View root = eventPicker.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
        assertTrue(Device.visibleTexts(root).contains("Bath"));
    }

    @Test
    public void duplicateTypeNameIsRefused() {
        db.getPropertyTypeLinkDao().insert(new PropertyType("Walk", 3));
        Fragment form = hosted(open(7, 3));
        // The name carries surrounding spaces, so the test expects the form to compare it trimmed
        // and refuse it. Exactly one Walk row must remain, and the field must show the name-exists
        // error.
        saveType(form, " Walk ");

        assertEquals(1, count("select count(*) from property_types where prop_name = ?", "Walk"));
        TextInputLayout input = form.requireView().findViewById(R.id.prop_name_input_id);
        assertEquals(app.getString(R.string.prop_edit_name_exists), String.valueOf(input.getError()));
    }

    @Test
    public void deletingEventTypeRemovesItsEventsAndAttributes() {
        // An event type with one event and one attribute, each inserted through the DAOs and
        // checked below with raw SQL against the table names.
        int kid = (int) db.getPropertyTypeAttrDao().insert(new EventEntry("Anna", 0L, 1));
        int type = (int) db.getPropertyTypeLinkDao().insert(new PropertyType("Feed", 3));
        db.getSettingDao().insertMeasurement(new EventSummary(kid, 2, type, 1000L, 2000L, ""));
        db.getAlarmDao().insertAttr(new ru.NorneNia.BabyLife.App.dbModels.PropertyTypeAttr(type, 1, 5));
        Fragment list = hosted(open(4, 3));

        // The confirmation (ActivityDialogs 8) answers with the type id.
        list.onActivityResult(8, Activity.RESULT_OK, answer(29, type));

        // The deletion must cascade, so the type row, its events in kid_all_events and its
        // attribute rows in property_type_attr all drop to zero.
        assertEquals(0, count("select count(*) from property_types where prop_id = ?", type));
        assertEquals(0, count("select count(*) from kid_all_events where prop_id = ?", type));
        assertEquals(0, count("select count(*) from property_type_attr where prop_id = ?", type));
    }

    @Test
    public void deletingPropertySleepPlaceAndTagCascadesPerKind() {
        int kid = (int) db.getPropertyTypeAttrDao().insert(new EventEntry("Anna", 0L, 1));
        int height = (int) db.getPropertyTypeLinkDao().insert(new PropertyType("Height", 1));
        int cot = (int) db.getPropertyTypeLinkDao().insert(new PropertyType("Cot", 2));
        int mood = (int) db.getPropertyTypeLinkDao().insert(new PropertyType("Mood", 4));
        int feed = (int) db.getPropertyTypeLinkDao().insert(new PropertyType("Feed", 3));
        db.getStandardDao().insertNote(new KidProperty(kid, height, "80"));
        int sleep = (int) db.getSettingDao().insertMeasurement(new EventSummary(kid, 1, cot, 1000L, 2000L, ""));
        db.getPropertyTypeDao().insertAll(List.of(new EventPropAttr(sleep, mood, "calm")));
        db.getEventPropAttrDao().insertAll(List.of(new PropertyTypeLink(mood, feed)));
        // Each kind is deleted from its own list, opened with mode set to that kind, through the
        // same confirmation result 8 carrying the type id; the type row must be gone after each
        // one.
        for (int[] kindAndId : new int[][]{{1, height}, {2, cot}, {4, mood}}) {
            hosted(open(4, kindAndId[0])).onActivityResult(8, Activity.RESULT_OK, answer(29, kindAndId[1]));
            assertEquals(0, count("select count(*) from property_types where prop_id = ?", kindAndId[1]));
        }

        // Kind 1 deletion also removes the kid's stored values for that type.
        assertEquals(0, count("select count(*) from kid_properties where prop_id = ?", height));
        // a sleep place's sleeps stay, with no place
        assertEquals(1, count("select count(*) from kid_all_events where event_id = ? and prop_id = 0", sleep));
        // Kind 4 deletion removes both its attribute rows on events and its links to event types,
        // while the kind 3 type it linked to is left in place.
        assertEquals(0, count("select count(*) from event_prop_attr where prop_id = ?", mood));
        assertEquals(0, count("select count(*) from property_types_link where main_prop_id = ?", mood));
    }

    @Test
    public void editingATagRelinksItsEvents() {
        int feed = (int) db.getPropertyTypeLinkDao().insert(new PropertyType("Feed", 3));
        int bath = (int) db.getPropertyTypeLinkDao().insert(new PropertyType("Bath", 3));
        int mood = (int) db.getPropertyTypeLinkDao().insert(new PropertyType("Mood", 4));
        db.getEventPropAttrDao().insertAll(List.of(new PropertyTypeLink(mood, feed)));
        // The form opens on an existing tag because its id is passed under key 33, along with
        // section 7 and kind 4.
        Intent intent = new Intent(app, ActivityNoTabs.class);
        intent.putExtra(keys.resolveText(2), 7);
        intent.putExtra(keys.resolveText(24), 4);
        intent.putExtra(keys.resolveText(33), mood);
        Fragment form = hosted(Robolectric.buildActivity(ActivityNoTabs.class, intent).setup());

        View chips = form.requireView().findViewById(R.id.tag_chip_block);
        // The existing link must show as a checked chip. Each click toggles one chip, so Feed goes
        // off while Bath and the sleep chip go on.
        assertTrue(chip(chips, "Feed").isChecked());
        chip(chips, "Feed").performClick();
        chip(chips, "Bath").performClick();
        chip(chips, app.getString(R.string.tag_event_sleep)).performClick();
        saveType(form, "Mood");

        assertEquals(0, count("select count(*) from property_types_link where main_prop_id = ? and child_prop_id = ?", mood, feed));
        assertEquals(1, count("select count(*) from property_types_link where main_prop_id = ? and child_prop_id = ?", mood, bath));
        // After saving, the Feed link is gone, Bath is linked, and the sleep chip's link is stored
        // with child id -100.
        assertEquals(1, count("select count(*) from property_types_link where main_prop_id = ? and child_prop_id = -100", mood));
    }

    /**
     * Returns the first CompoundButton in pre-order whose text equals the name exactly, and fails
     * the test when none matches. The TextView cast holds because CompoundButton extends TextView.
     */
    private static CompoundButton chip(View group, String name) {
        for (View v : Screen.views(group)) {
            if (v instanceof CompoundButton && name.equals(((TextView) v).getText().toString())) {
                return (CompoundButton) v;
            }
        }
        throw new AssertionError("no chip " + name);
    }

    @Test
    public void fourthFavouriteIsRefused() {
        for (String name : new String[]{"A1", "A2", "A3", "A4"}) {
            db.getPropertyTypeLinkDao().insert(new PropertyType(name, 3));
        }
        ActivityController<ActivityNoTabs> list = open(4, 3);
        hosted(list);
        RecyclerView recycler = laidOut(list.get(), R.id.recycler_tabs);
        // Star views are gathered across the bound rows. Only visible ones are pressed, at most
        // four, with an idle after each so that its write lands before the next press.
        List<View> stars = Screen.withId(recycler, R.id.prop_list_favorite_id);
        int pressed = 0;
        for (View star : stars) {
            if (star.getVisibility() == View.VISIBLE && pressed < 4) {
                star.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                pressed++;
            }
        }
        assertEquals(4, pressed);
        // After four presses the test expects three rows with attr_type_id 2, so the fourth press
        // adds no row.
        assertEquals(3, count("select count(*) from property_type_attr where attr_type_id = 2"));
    }

    @Test
    public void darkThemeIsRefusedWithoutModule() {
        ActivityController<ActivityNoTabs> settings = open(2, 0);
        hosted(settings);
        RecyclerView recycler = laidOut(settings.get(), R.id.recycler_tabs);
        // The first matching radio button is clicked; the stored theme must stay 0, and an
        // activity with section 14 under key 2 must be started instead.
        RadioButton dark = (RadioButton) Screen.withId(recycler, R.id.theme_type_dark_id).get(0);
        dark.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, db.getKidSleepDao().getIntSetting("theme_type"));
        Intent offer = shadowOf(settings.get()).getNextStartedActivity();
        assertNotNull(offer);
        assertEquals(14, offer.getIntExtra(keys.resolveText(2), 0));
    }

    @Test
    public void standardsSwitchesAreSavedAndReadBack() {
        ActivityController<ActivityNoTabs> settings = open(2, 0);
        hosted(settings);
        RecyclerView recycler = laidOut(settings.get(), R.id.recycler_tabs);
        // Each click flips one switch. The test expects sleep and tooth to turn off while height
        // and weight stay on, which means they start switched on.
        Screen.withId(recycler, R.id.standard_switch_sleep_id).get(0).performClick();
        Screen.withId(recycler, R.id.standard_switch_tooth_id).get(0).performClick();

        // The stored switches are read back through StandardsManager, apart from the screen. A
        // freshly opened screen must show the same states, including the untouched head switch.
        Checklist saved =
                new StandardsManager(app).loadSwitchStandards();
        assertTrue(!saved.getSleep() && !saved.getTooth() && saved.getHeight() && saved.getWeight());
        ActivityController<ActivityNoTabs> again = open(2, 0);
        hosted(again);
        recycler = laidOut(again.get(), R.id.recycler_tabs);
        assertTrue(!((Switch) Screen.withId(recycler, R.id.standard_switch_sleep_id).get(0)).isChecked());
        assertTrue(((Switch) Screen.withId(recycler, R.id.standard_switch_head_id).get(0)).isChecked());
    }

    @Test
    public void moduleListShowsNoneInstalledAndTapOpensStorePage() throws Exception {
        ActivityController<ActivityNoTabs> modules = open(15, 0);
        hosted(modules);
        // The module list is filled in the background, so the looper is settled before layout.
        // Every row's state text must then read not-installed.
        Screen.settle();
        RecyclerView recycler = laidOut(modules.get(), R.id.recycler_tabs);
        List<View> states = Screen.withId(recycler, R.id.module_installed_id);
        assertTrue(states.size() > 0);
        for (View state : states) {
            assertEquals(app.getString(R.string.module_list_no_installed), ((TextView) state).getText().toString());
        }
        Screen.withId(recycler, R.id.module_id).get(0).performClick();
        // The tap starts a VIEW intent from the application context, not the activity; its id
        // query parameter must be one of ModuleScanner.modulePackages.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(java.util.Arrays.asList(ru.NorneNia.BabyLife.App.m.ModuleScanner.modulePackages)
                .contains(store.getData().getQueryParameter("id")));
    }

    /**
     * Clicking the field must show a TimePickerDialog. The latest dialog is set to the given time
     * and confirmed with its positive button.
     */
    private void pickTime(Fragment screen, int field, int hour, int minute) {
        screen.requireView().findViewById(field).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Local time in the default zone, daysAgo days back at hour:minute with seconds and
     * milliseconds zeroed; for example, at(2, 22, 0) is 22:00 two days before today.
     */
    private static long at(int daysAgo, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void nightSettingsAreSavedAndReadBackByTheFeed() throws Exception {
        Fragment screen = hosted(open(27, 0));
        // Night runs from 21:00 to 09:00; then the "today" rule for night sleep and end-start
        // timing for intervals are chosen.
        pickTime(screen, R.id.time_day_edit_active_to, 21, 0);
        pickTime(screen, R.id.time_day_edit_active_from, 9, 0);
        screen.requireView().findViewById(R.id.night_sleep_today).performClick();
        screen.requireView().findViewById(R.id.event_time_end_start).performClick();

        // A fresh screen must show both radio choices and the 21:00 end time, so the settings were
        // stored and not just held by the first screen.
        Fragment again = hosted(open(27, 0));
        assertTrue(((RadioButton) again.requireView().findViewById(R.id.night_sleep_today)).isChecked());
        assertTrue(((RadioButton) again.requireView().findViewById(R.id.event_time_end_start)).isChecked());
        assertEquals("21:00", ((EditText) again.requireView().findViewById(R.id.time_day_edit_active_to)).getText().toString());

        // The kid starts 200 days back. The sleeps are summaries of kind 1 with place 0, and the
        // feeds are kind 2 of the Feed type. The first sleep runs from 22:00 the day before
        // yesterday to 06:00 yesterday, across midnight.
        int kid = (int) db.getPropertyTypeAttrDao().insert(new EventEntry("Anna", at(200, 12, 0), 1));
        int feed = (int) db.getPropertyTypeLinkDao().insert(new PropertyType("Feed", 3));
        db.getSettingDao().insertMeasurement(new EventSummary(kid, 1, 0, at(2, 22, 0), at(1, 6, 0), ""));
        db.getSettingDao().insertMeasurement(new EventSummary(kid, 1, 0, at(1, 8, 0), at(1, 8, 40), ""));
        db.getSettingDao().insertMeasurement(new EventSummary(kid, 1, 0, at(1, 19, 30), at(1, 20, 0), ""));
        db.getSettingDao().insertMeasurement(new EventSummary(kid, 2, feed, at(1, 10, 0), at(1, 10, 20), ""));
        db.getSettingDao().insertMeasurement(new EventSummary(kid, 2, feed, at(1, 13, 0), at(1, 13, 5), ""));
        ActivityController<ActivityMainApp> main = Robolectric.buildActivity(ActivityMainApp.class).setup();
        RecyclerView list = main.get().findViewById(R.id.recycler_tabs);
        // The feed loads in the background, so the loop settles, about a second each time, up to
        // 200 times until the list exists and has an adapter.
        for (int i = 0; i < 200 && (list == null || list.getAdapter() == null); i++) {
            Screen.settle();
            list = main.get().findViewById(R.id.recycler_tabs);
        }
        list = laidOut(main.get(), R.id.recycler_tabs);

        // The saved window (night 21:00-09:00) labels the 08:00 sleep night and the 19:30 one day.
        assertEquals(R.drawable.sleep_night, sleepIcon(list, "08:00 - 08:40"));
        assertEquals(R.drawable.sleep_day, sleepIcon(list, "19:30 - 20:00"));
        // "Today": the sleep over midnight stays whole under the day it ends (headers: today, yesterday).
        int headers = 0;
        // Rows of view type 4 are counted as the day headers.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 4) headers++;
        }
        assertEquals(2, headers);
        // End-start: the 10:00-10:20 feed is followed 2 h 40 m later (not 3 h) by the next.
        assertTrue(Device.visibleTexts(list).contains(app.getString(R.string.mini_hh, "2") + " " + app.getString(R.string.mini_mm, "40")));
    }

    /**
     * Finds the row by the exact text of its sleep_start view. It climbs to the list's direct
     * child so that the icon lookup stays inside that row, then returns the resource id the icon
     * drawable was created from.
     */
    private static int sleepIcon(RecyclerView list, String period) {
        for (View start : Screen.withId(list, R.id.sleep_start)) {
            if (period.equals(((TextView) start).getText().toString())) {
                View row = start;
                while (row.getParent() != list) row = (View) row.getParent();
                ImageView icon = row.findViewById(R.id.sleep_icon);
                return shadowOf(icon.getDrawable()).getCreatedFromResId();
            }
        }
        throw new AssertionError("no sleep " + period);
    }
}
