/*
 * Drives the kid, event, sleep and picker screens the way a person does, inside Robolectric
 * activities. Each screen is started from an intent that carries a section number, and the
 * fragment it hosts is found by id once the main looper has gone idle. Dialog activities are
 * opened from the intents their callers recorded, and their results are handed back with answer,
 * so the caller's onActivityResult runs as it would on a device. Rows are inserted through the
 * DAOs beforehand and checked afterwards with SQL counts or DAO reads. setUp resets the shared
 * broadcast state and runs AsyncTask work inline. tearDown fails any test during which a screen
 * started the service with type 1.
 */
package ru.NorneNia.BabyLife.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.activities.ActivityMainApp;
import ru.NorneNia.BabyLife.App.activities.ActivityNoTabs;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.EventPropAttrWithProp;
import ru.NorneNia.BabyLife.App.dbModels.EventSummary;
import ru.NorneNia.BabyLife.App.dbModels.KidProperty;
import ru.NorneNia.BabyLife.App.dbModels.PropertyType;
import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeAttr;
import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeLink;
import ru.NorneNia.BabyLife.App.fragments.DataListFragment;
import ru.NorneNia.BabyLife.App.fragments.EditEventFragment;
import ru.NorneNia.BabyLife.App.fragments.EditSleepFragment;
import ru.NorneNia.BabyLife.App.fragments.KidEditFragment;
import ru.NorneNia.BabyLife.App.fragments.MainTabFragment;
import ru.NorneNia.BabyLife.App.ui.DateTimePicker;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

/**
 * The event, sleep, picker and kid screens, each opened through the activity and
 * section number the app uses, with the extras it passes (keys read through ErrorReporter, as the
 * app reads them).
 */
@RunWith(RobolectricTestRunner.class)
public class EditScreensTest {

    /**
     * All three fields are set again in setUp before each test; keys turns the numbers the app
     * uses into the extra names it reads.
     */
    private BabyLifeApp app;
    private AppDatabase db;
    private ErrorReporter keys;

    @Before
    public void setUp() throws Exception {
        app = (BabyLifeApp) RuntimeEnvironment.getApplication();
        Device.installSigningCertificate(app);
        // A fresh process has no local-broadcast receivers: drop the ones screens of earlier tests left.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mInstance");
        receivers.setAccessible(true);
        receivers.set(null, null);
        db = app.getDatabase();
        // Extra keys are never written in the test directly; each one comes from resolveText, so
        // the test and the app agree on names.
        keys = new ErrorReporter(app);
        // The list screens load through AsyncTask; run those tasks at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        // The screens catch their faults and mail them (ServiceSettings type 1): none may have been sent.
        Intent service;
        // Reading a started service removes it from Robolectric's record, so this loop checks each
        // remaining service once. The services a test has already read, like the one in
        // openSleepIsClosedThroughItsEditor, are not seen here.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            // The int under key 47 must not be 1; an absent extra reads as 0 and passes. A failure
            // shows the service's string extra under key 93 as its message.
            assertNotEquals(service.getStringExtra(keys.resolveText(93)), 1, service.getIntExtra(keys.resolveText(47), 0));
        }
    }

    // ---- helpers ----------------------------------------------------------------------------

    private Intent section(Class<? extends Activity> host, int sectionId) {
        Intent intent = new Intent(app, host);
        // The section number sits under key 2; the host activity picks the fragment to show from
        // it.
        intent.putExtra(keys.resolveText(2), sectionId);
        return intent;
    }

    private <T extends Fragment> T hosted(ActivityController<? extends FragmentActivity> controller) {
        // Idling lets pending fragment transactions commit; without it findFragmentById can still
        // return null right after setup.
        shadowOf(Looper.getMainLooper()).idle();
        @SuppressWarnings("unchecked")
        T fragment = (T) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_win_container);
        assertNotNull(fragment);
        return fragment;
    }

    /** Opens the activity a screen started, as the system does with the intent it was given. */
    private <A extends FragmentActivity> A open(Class<A> host, Intent started) {
        assertNotNull(started);
        // Fails early if the screen started a different activity than the one the test is about to
        // build.
        assertEquals(host.getName(), started.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, as the system would.
        ActivityController<A> controller = Robolectric.buildActivity(host, started).setup();
        hosted(controller);
        return controller.get();
    }

    /** Taps the row of a picker (ActivityDialogs 6) that shows the given text. */
    private void tapRow(Activity picker, String text) {
        RecyclerView recycler = picker.findViewById(R.id.recycler_list);
        // Without a measure and layout the RecyclerView creates no child rows and getChildCount is
        // 0. The 1080 by 1920 size lays out only the rows that fit, so a row beyond that is
        // reported as missing.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView row = recycler.getChildAt(i).findViewById(R.id.card_list_name);
            if (text.equals(row.getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Hands the result a dialog activity set back to the screen that started it. */
    private void answer(Activity caller, Intent started, Activity dialog) {
        // A dialog that has not finished has not set its final result, so the check runs before
        // the result is handed over.
        assertTrue(dialog.isFinishing());
        // receiveResult matches the started intent to its request code, so the caller's
        // onActivityResult gets the same code it asked with, along with the dialog's code and
        // data.
        shadowOf(caller).receiveResult(started, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextForResult(Activity activity) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(next);
        return next.intent;
    }

    private int addKid(String name) {
        // Kids made here have birthday 0 and 1 as their third constructor argument.
        return (int) db.getPropertyTypeAttrDao().insert(new EventEntry(name, 0L, 1));
    }

    private int addProperty(String name, int type) {
        return (int) db.getPropertyTypeLinkDao().insert(new PropertyType(name, type));
    }

    private int count(String sql, Object... args) {
        // moveToFirst is not checked, so a query with no rows fails in getInt. The helper returns
        // the first column of the first row, which lets eventSavedWithTagIsReadBackWithIt read an
        // event id with it as well as counts.
        try (Cursor c = db.query(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private void setText(Fragment fragment, int id, String text) {
        ((EditText) fragment.requireView().findViewById(id)).setText(text);
    }

    private void save(Fragment fragment) {
        // Calls the fragment's menu handler with a fake save item instead of going through the
        // toolbar, then idles so work posted during save finishes.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_value_save));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView kidList(ActivityController<ActivityNoTabs> list) {
        // Same forced layout as tapRow, so row 0 of the kid list exists as a child view.
        RecyclerView recycler = list.get().findViewById(R.id.recycler_tabs);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler;
    }

    // ---- kids ---------------------------------------------------------------------------------

    @Test
    public void kidAddedFromMainScreenAppearsInToolbarAndList() {
        ActivityController<ActivityMainApp> main = Robolectric.buildActivity(ActivityMainApp.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap may start more than one activity; the loop skips each one until the
        // ActivityNoTabs intent, and leaves started null if there is none, which open then
        // rejects.
        main.get().findViewById(R.id.button_new_kid).performClick();
        Intent started;
        while ((started = shadowOf(main.get()).getNextStartedActivity()) != null
                && !ActivityNoTabs.class.getName().equals(started.getComponent().getClassName())) { }
        ActivityNoTabs edit = open(ActivityNoTabs.class, started);
        KidEditFragment form = (KidEditFragment) edit.getSupportFragmentManager().findFragmentById(R.id.fragment_win_container);
        setText(form, R.id.kid_name_edit_id, "Anna");
        ((RadioButton) form.requireView().findViewById(R.id.paul_woman)).setChecked(true);
        save(form);
        // One kid named Anna is stored and the form closes itself.
        assertEquals(1, count("select count(*) from kids where kid_name = ?", "Anna"));
        assertTrue(edit.isFinishing());

        // Pausing and resuming the main screen makes it reload the kid list it shows.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // with one kid the toolbar names it in place of the spinner
        assertEquals("Anna", String.valueOf(main.get().getSupportActionBar().getTitle()));
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_win_container) instanceof MainTabFragment);
        // The main screen is taken down before the kid list is built as a separate activity.
        main.pause().stop().destroy();

        // Section 3 hosts the kid list whose recycler kidList reads.
        ActivityController<ActivityNoTabs> list = Robolectric.buildActivity(ActivityNoTabs.class, section(ActivityNoTabs.class, 3)).setup();
        hosted(list);
        RecyclerView recycler = kidList(list);
        // The list shows exactly the one kid added through the main screen.
        assertEquals(1, recycler.getAdapter().getItemCount());
        TextView name = recycler.getChildAt(0).findViewById(R.id.kid_name_title);
        assertEquals("Anna", name.getText().toString());
    }

    @Test
    public void emptyKidNameIsRefused() {
        // Section 5 opens an empty kid form.
        ActivityController<ActivityNoTabs> edit = Robolectric.buildActivity(ActivityNoTabs.class, section(ActivityNoTabs.class, 5)).setup();
        KidEditFragment form = hosted(edit);
        setText(form, R.id.kid_name_edit_id, "");
        save(form);

        // No row is written, the form stays open, and the name field shows the empty-name error.
        assertEquals(0, count("select count(*) from kids"));
        assertTrue(!edit.get().isFinishing());
        TextInputLayout nameInput = form.requireView().findViewById(R.id.kid_name_input_id);
        assertEquals(app.getString(R.string.kid_edit_name_null), String.valueOf(nameInput.getError()));
    }

    @Test
    public void secondKidIsRefusedWithoutModule() {
        // A kid already exists before the list opens, so the add button meets the one-kid limit.
        addKid("First");
        ActivityController<ActivityNoTabs> list = Robolectric.buildActivity(ActivityNoTabs.class, section(ActivityNoTabs.class, 3)).setup();
        hosted(list);
        list.get().findViewById(R.id.card_button_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The purchase offer (ActivityDialogs 14 for module 1) opens instead of the kid form.
        Intent next = shadowOf(list.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivityDialogs.class.getName(), next.getComponent().getClassName());
        assertEquals(14, next.getIntExtra(keys.resolveText(2), 0));
        // Nothing else was started, so the kid form did not open alongside the offer.
        assertNull(shadowOf(list.get()).getNextStartedActivity());
    }

    @Test
    public void kidEditFromListChangesRow() {
        int kidId = addKid("Old");
        ActivityController<ActivityNoTabs> list = Robolectric.buildActivity(ActivityNoTabs.class, section(ActivityNoTabs.class, 3)).setup();
        DataListFragment fragment = hosted(list);
        // The tap on the card comes first, so the menu call that follows acts on position 0, the
        // only kid.
        kidList(list).getChildAt(0).findViewById(R.id.card_kid_with_prop_id).performClick();
        // what the card's popup menu calls for "edit"
        fragment.onMenuItemSelected(new RoboMenuItem(R.id.menu_value_edit), 0);

        // The edit form is started for a result, so it is read from the for-result record.
        ActivityNoTabs edit = open(ActivityNoTabs.class, nextForResult(list.get()));
        KidEditFragment form = (KidEditFragment) edit.getSupportFragmentManager().findFragmentById(R.id.fragment_win_container);
        // The form opens filled with the stored name.
        assertEquals("Old", ((EditText) form.requireView().findViewById(R.id.kid_name_edit_id)).getText().toString());
        setText(form, R.id.kid_name_edit_id, "New");
        save(form);

        // The same row now has the new name and no second kid was added.
        assertEquals("New", db.getPropertyTypeAttrDao().getById(kidId).getEventName());
        assertEquals(1, count("select count(*) from kids"));
    }

    @Test
    public void kidDeleteAfterConfirmationRemovesKidAndEvents() {
        int kidId = addKid("Gone");
        // The kid gets one event of type 1, so the delete is also checked for removing events.
        db.getSettingDao().insertMeasurement(new EventSummary(kidId, 1, 1000L, 2000L, ""));
        ActivityController<ActivityNoTabs> list = Robolectric.buildActivity(ActivityNoTabs.class, section(ActivityNoTabs.class, 3)).setup();
        DataListFragment fragment = hosted(list);
        // what the card's popup menu calls for "delete": the question (ActivityDialogs 8) opens
        fragment.onMenuItemSelected(new RoboMenuItem(R.id.menu_value_delete), 0);
        Intent started = nextForResult(list.get());
        ActivityDialogs question = open(ActivityDialogs.class, started);
        // Answering yes and handing the result back is what makes the list delete; the kid row and
        // all its events in kid_all_events are gone afterwards.
        question.findViewById(R.id.card_button_yes).performClick();
        answer(list.get(), started, question);

        assertNull(db.getPropertyTypeAttrDao().getById(kidId));
        assertEquals(0, count("select count(*) from kid_all_events where kid_id = ?", kidId));
    }

    @Test
    public void kidInfoCardShowsNameAndProperties() {
        // The birthday is 400 days before now and the third constructor argument is 2.
        int kidId = (int) db.getPropertyTypeAttrDao().insert(new EventEntry("Anna", System.currentTimeMillis() - 400L * 24 * 3600 * 1000, 2));
        // Property "Eyes" has type 1 and gets the value "blue" for the kid.
        int eyes = addProperty("Eyes", 1);
        db.getStandardDao().insertNote(new KidProperty(kidId, eyes, "blue"));
        // Section 13 of the dialogs activity, with the kid id under key 4, shows that kid's info
        // card.
        Intent intent = section(ActivityDialogs.class, 13);
        intent.putExtra(keys.resolveText(4), kidId);
        ActivityController<ActivityDialogs> info = Robolectric.buildActivity(ActivityDialogs.class, intent).setup();
        hosted(info);

        assertEquals("Anna", ((TextView) info.get().findViewById(R.id.kid_info_title_id)).getText().toString());
        String text = ((TextView) info.get().findViewById(R.id.kid_properties)).getText().toString();
        // The properties text joins name and value as "Eyes: blue"; the whole text is the failure
        // message.
        assertTrue(text, text.contains("Eyes: blue"));
    }

    // ---- events, sleeps, picker --------------------------------------------------------------

    @Test
    public void eventSavedWithTagIsReadBackWithIt() {
        int kidId = addKid("Kid");
        // "Walk" is made as type 3 and "Temp" as type 4, and the link ties the tag to that kind so
        // the tag picker offers it.
        int kindId = addProperty("Walk", 3);
        int tagId = addProperty("Temp", 4);
        db.getEventPropAttrDao().insertAll(Collections.singletonList(new PropertyTypeLink(tagId, kindId)));
        // Attribute 4 of the tag holds the string "C" and the int 2.
        PropertyTypeAttr unit = new PropertyTypeAttr(tagId, 4, 2);
        unit.setValueStr("C");
        db.getAlarmDao().insertAttr(unit);
        // Section 16 with the kid id under key 4 opens a new event form for that kid.
        Intent intent = section(ActivityNoTabs.class, 16);
        intent.putExtra(keys.resolveText(4), kidId);
        ActivityController<ActivityNoTabs> edit = Robolectric.buildActivity(ActivityNoTabs.class, intent).setup();
        EditEventFragment form = hosted(edit);

        // the kind from the picker (ActivityDialogs 6, mode 3)
        edit.get().findViewById(R.id.event_edit).performClick();
        Intent started = nextForResult(edit.get());
        ActivityDialogs picker = open(ActivityDialogs.class, started);
        tapRow(picker, "Walk");
        answer(edit.get(), started, picker);
        // the tag from the tag picker (mode 4), then its number from the value dialog (ActivityDialogs 34)
        edit.get().findViewById(R.id.card_button_add).performClick();
        started = nextForResult(edit.get());
        picker = open(ActivityDialogs.class, started);
        tapRow(picker, "Temp");
        answer(edit.get(), started, picker);
        // Picking the tag makes the form open the value dialog straight away, as a second
        // started-for-result intent.
        started = nextForResult(edit.get());
        ActivityDialogs value = open(ActivityDialogs.class, started);
        ((EditText) value.findViewById(R.id.tag_value_edit_num_id)).setText("36.6");
        value.findViewById(R.id.card_button_save).performClick();
        answer(edit.get(), started, value);
        // Saving with a kind and one tagged value closes the form with a result.
        save(form);

        assertTrue(edit.get().isFinishing());
        // The result carries the success text under key 33.
        assertEquals(app.getString(R.string.edit_event_success), shadowOf(edit.get()).getResultIntent().getStringExtra(keys.resolveText(33)));
        assertEquals(1, count("select count(*) from kid_all_events where kid_id = ? and event_type = 2 and prop_id = ?", kidId, kindId));
        // count is used here to read the stored event's id, not a count.
        int eventId = count("select event_id from kid_all_events where kid_id = ? and event_type = 2", kidId);
        List<EventPropAttrWithProp> tags = db.getPropertyTypeDao().getByIds(Collections.singletonList(eventId));
        assertEquals(1, tags.size());
        assertEquals(tagId, tags.get(0).getPropId());
        // The tag value comes back as 36.6 from getValueInt, compared with a tolerance for
        // floating point.
        assertEquals(36.6, tags.get(0).getValueInt(), 1e-9);
    }

    @Test
    public void eventWithoutRequiredFieldIsRefused() {
        int kidId = addKid("Kid");
        Intent intent = section(ActivityNoTabs.class, 16);
        intent.putExtra(keys.resolveText(4), kidId);
        ActivityController<ActivityNoTabs> edit = Robolectric.buildActivity(ActivityNoTabs.class, intent).setup();
        EditEventFragment form = hosted(edit);
        // Saving with no kind chosen sets the kind field's error.
        save(form);
        TextInputLayout eventInput = form.requireView().findViewById(R.id.event_input);
        assertEquals(app.getString(R.string.edit_event_null), String.valueOf(eventInput.getError()));

        // a standard measurement (-1, height) needs its value, a tooth event (-3) its tooth
        Intent kind = new Intent();
        kind.putExtra(keys.resolveText(29), -1);
        // The picker's answer is sent straight to onActivityResult with request code 4, with no
        // picker activity opened.
        form.onActivityResult(4, Activity.RESULT_OK, kind);
        save(form);
        TextInputLayout valueInput = form.requireView().findViewById(R.id.event_input_standard);
        assertEquals(app.getString(R.string.edit_event_standard_null), String.valueOf(valueInput.getError()));
        kind.putExtra(keys.resolveText(29), -3);
        form.onActivityResult(4, Activity.RESULT_OK, kind);
        save(form);
        TextInputLayout toothInput = form.requireView().findViewById(R.id.event_tooth_input_standard);
        assertEquals(app.getString(R.string.edit_event_tooth_null), String.valueOf(toothInput.getError()));

        // None of the three refusals closes the form or stores an event.
        assertTrue(!edit.get().isFinishing());
        assertEquals(0, count("select count(*) from kid_all_events"));
    }

    @Test
    public void openSleepIsClosedThroughItsEditor() {
        int kidId = addKid("Kid");
        // The sleep starts an hour ago and, built with the three-argument constructor, has no end
        // yet.
        long start = System.currentTimeMillis() - 3600_000L;
        int sleepId = (int) db.getSettingDao().insertMeasurement(new EventSummary(kidId, 1, start));
        // as the widget opens it: section 10 with -100 for "the kid's open sleep"
        Intent intent = section(ActivityNoTabs.class, 10);
        intent.putExtra(keys.resolveText(4), kidId);
        intent.putExtra(keys.resolveText(29), -100);
        ActivityController<ActivityNoTabs> edit = Robolectric.buildActivity(ActivityNoTabs.class, intent).setup();
        // a turn of the screen builds the form again, and it keeps its save item
        edit.recreate();
        EditSleepFragment form = hosted(edit);
        // The recreated form still has the save item in its options menu.
        assertNotNull(shadowOf(edit.get()).getOptionsMenu().findItem(R.id.menu_value_save));
        // The chosen end is 30 minutes after the start.
        long end = start + 1800_000L;
        form.onDateTimeSet(DateTimePicker.DateField.DATE_END, end);
        save(form);

        assertTrue(edit.get().isFinishing());
        EventSummary sleep = db.getSettingDao().getMeasurementByKid(sleepId);
        // The same row keeps its start, gets the chosen end, and no second sleep is added.
        assertEquals(start, sleep.getEventStart());
        assertEquals(end, sleep.getEventEnd());
        assertEquals(1, count("select count(*) from kid_all_events"));
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        // The first service started after the save has type 5 under key 47. Reading it here
        // removes it from what tearDown checks.
        assertEquals(5, service.getIntExtra(keys.resolveText(47), 0));
    }

    @Test
    public void sleepChecksRefuseWithTheirMessages() {
        int kidId = addKid("Kid");
        long hour = 3600_000L;
        long base = System.currentTimeMillis() - 10 * hour;
        // One closed sleep from base to base plus 2 hours and one open sleep from base plus 8
        // hours; the form opens without an event id, so it edits a new sleep.
        db.getSettingDao().insertMeasurement(new EventSummary(kidId, 1, base, base + 2 * hour, ""));
        db.getSettingDao().insertMeasurement(new EventSummary(kidId, 1, base + 8 * hour));
        Intent intent = section(ActivityNoTabs.class, 10);
        intent.putExtra(keys.resolveText(4), kidId);
        ActivityController<ActivityNoTabs> edit = Robolectric.buildActivity(ActivityNoTabs.class, intent).setup();
        EditSleepFragment form = hosted(edit);
        TextInputLayout from = form.requireView().findViewById(R.id.sleep_input_d_from);
        TextInputLayout to = form.requireView().findViewById(R.id.sleep_input_d_to);

        // the end must come after the start
        form.onDateTimeSet(DateTimePicker.DateField.DATE_START, base + 5 * hour);
        // An end of 4 hours after base is before the start at 5 hours, so the error lands on the
        // start field.
        form.onDateTimeSet(DateTimePicker.DateField.DATE_END, base + 4 * hour);
        save(form);
        assertEquals(app.getString(R.string.edit_sleep_active_from_big), String.valueOf(from.getError()));
        // only one open sleep
        form.onDateTimeSet(DateTimePicker.DateField.DATE_END, 0L);
        save(form);
        assertEquals(app.getString(R.string.edit_sleep_null_active_to), String.valueOf(to.getError()));
        // no overlap with another sleep
        form.onDateTimeSet(DateTimePicker.DateField.DATE_START, base + hour);
        form.onDateTimeSet(DateTimePicker.DateField.DATE_END, base + 3 * hour);
        save(form);
        assertEquals(app.getString(R.string.edit_sleep_period_double), String.valueOf(from.getError()));
        TextView error = form.requireView().findViewById(R.id.sleep_date_err);
        assertEquals(View.VISIBLE, error.getVisibility());

        assertTrue(!edit.get().isFinishing());
        // Only the two sleeps inserted at the start exist, so no refused save wrote a row.
        assertEquals(2, count("select count(*) from kid_all_events where kid_id = ? and event_type = 1", kidId));
    }

    @Test
    public void pickerReturnsChosenId() {
        int kidId = addKid("Picked");
        // Section 6 with -1 under key 24 opens the picker whose rows include the kid just added.
        Intent intent = section(ActivityDialogs.class, 6);
        intent.putExtra(keys.resolveText(24), -1);
        ActivityController<ActivityDialogs> picker = Robolectric.buildActivity(ActivityDialogs.class, intent).setup();
        hosted(picker);
        tapRow(picker.get(), "Picked");

        // Tapping the row finishes the picker with RESULT_OK, and the result intent holds the
        // kid's id under key 29 and its name under key 33.
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        Intent result = shadowOf(picker.get()).getResultIntent();
        assertEquals(kidId, result.getIntExtra(keys.resolveText(29), 0));
        assertEquals("Picked", result.getStringExtra(keys.resolveText(33)));
    }
}
