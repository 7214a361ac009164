package ru.NorneNia.BabyLife.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.activities.ActivityNoTabs;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.EventSummary;
import ru.NorneNia.BabyLife.App.fragments.DataListFragment;
import ru.NorneNia.BabyLife.App.fragments.EditEventFragment;
import ru.NorneNia.BabyLife.App.fragments.EditSleepFragment;
import ru.NorneNia.BabyLife.App.fragments.KidEditFragment;
import ru.NorneNia.BabyLife.App.ui.DateTimePicker;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

/**
 * Issues 5 and 6: the event, sleep, picker and kid screens, each opened through the activity and
 * section number the app uses, with the extras it passes (keys read through ErrorReporter, as the
 * app reads them).
 */
@RunWith(RobolectricTestRunner.class)
public class EditScreensTest {

    private BabyLifeApp app;
    private AppDatabase db;
    private ErrorReporter keys;

    @Before
    public void setUp() {
        app = (BabyLifeApp) RuntimeEnvironment.getApplication();
        db = app.getDatabase();
        keys = new ErrorReporter(app);
        // The list screens load through AsyncTask; run those tasks at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    // ---- helpers ----------------------------------------------------------------------------

    private Intent section(Class<? extends Activity> host, int sectionId) {
        Intent intent = new Intent(app, host);
        intent.putExtra(keys.resolveText(2), sectionId);
        return intent;
    }

    private <T extends Fragment> T hosted(ActivityController<? extends FragmentActivity> controller) {
        shadowOf(Looper.getMainLooper()).idle();
        @SuppressWarnings("unchecked")
        T fragment = (T) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_win_container);
        assertNotNull(fragment);
        return fragment;
    }

    private int addKid(String name) {
        return (int) db.getPropertyTypeAttrDao().insert(new EventEntry(name, 0L, 1));
    }

    private int addProperty(String name, int type) {
        ContentValues values = new ContentValues();
        values.put("prop_name", name);
        values.put("prop_type_id", type);
        return (int) db.getOpenHelper().getWritableDatabase().insert("property_types", SQLiteDatabase.CONFLICT_REPLACE, values);
    }

    private int count(String sql, Object... args) {
        try (Cursor c = db.query(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private void setText(Fragment fragment, int id, String text) {
        ((EditText) fragment.requireView().findViewById(id)).setText(text);
    }

    private void save(Fragment fragment) {
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_value_save));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- issue 6: kids -----------------------------------------------------------------------

    @Test
    public void kidAddedThroughScreenAppearsInList() {
        ActivityController<ActivityNoTabs> edit = Robolectric.buildActivity(ActivityNoTabs.class, section(ActivityNoTabs.class, 5)).setup();
        KidEditFragment form = hosted(edit);
        setText(form, R.id.kid_name_edit_id, "Anna");
        ((RadioButton) form.requireView().findViewById(R.id.paul_woman)).setChecked(true);
        save(form);

        assertEquals(1, count("select count(*) from kids where kid_name = ?", "Anna"));
        assertTrue(edit.get().isFinishing());

        ActivityController<ActivityNoTabs> list = Robolectric.buildActivity(ActivityNoTabs.class, section(ActivityNoTabs.class, 3)).setup();
        hosted(list);
        RecyclerView recycler = list.get().findViewById(R.id.recycler_tabs);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        assertEquals(1, recycler.getAdapter().getItemCount());
        TextView name = recycler.getChildAt(0).findViewById(R.id.kid_name_title);
        assertEquals("Anna", name.getText().toString());
    }

    @Test
    public void emptyKidNameIsRefused() {
        ActivityController<ActivityNoTabs> edit = Robolectric.buildActivity(ActivityNoTabs.class, section(ActivityNoTabs.class, 5)).setup();
        KidEditFragment form = hosted(edit);
        setText(form, R.id.kid_name_edit_id, "");
        save(form);

        assertEquals(0, count("select count(*) from kids"));
        TextInputLayout nameInput = form.requireView().findViewById(R.id.kid_name_input_id);
        assertEquals(app.getString(R.string.kid_edit_name_null), String.valueOf(nameInput.getError()));
    }

    @Test
    public void secondKidIsRefusedWithoutModule() {
        addKid("First");
        ActivityController<ActivityNoTabs> list = Robolectric.buildActivity(ActivityNoTabs.class, section(ActivityNoTabs.class, 3)).setup();
        hosted(list);
        list.get().findViewById(R.id.card_button_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(list.get()).getNextStartedActivity();
        boolean editOpened = next != null && next.getComponent() != null
                && ActivityNoTabs.class.getName().equals(next.getComponent().getClassName())
                && next.getIntExtra(keys.resolveText(2), 0) == 5;
        assertTrue("the kid form must not open for a second kid without module 1", !editOpened);
    }

    @Test
    public void kidEditChangesRow() {
        int kidId = addKid("Old");
        Intent intent = section(ActivityNoTabs.class, 5);
        intent.putExtra(keys.resolveText(33), kidId);
        ActivityController<ActivityNoTabs> edit = Robolectric.buildActivity(ActivityNoTabs.class, intent).setup();
        KidEditFragment form = hosted(edit);
        assertEquals("Old", ((EditText) form.requireView().findViewById(R.id.kid_name_edit_id)).getText().toString());
        setText(form, R.id.kid_name_edit_id, "New");
        save(form);

        assertEquals("New", db.getPropertyTypeAttrDao().getById(kidId).getEventName());
        assertEquals(1, count("select count(*) from kids"));
    }

    @Test
    public void kidDeleteRemovesKidAndEvents() {
        int kidId = addKid("Gone");
        db.getSettingDao().insertMeasurement(new EventSummary(kidId, 1, 1000L, 2000L, ""));
        ActivityController<ActivityNoTabs> list = Robolectric.buildActivity(ActivityNoTabs.class, section(ActivityNoTabs.class, 3)).setup();
        DataListFragment fragment = hosted(list);

        // The answer of the confirmation (ActivityDialogs 8) carries the kid id back.
        Intent answer = new Intent();
        answer.putExtra(keys.resolveText(29), kidId);
        fragment.onActivityResult(8, Activity.RESULT_OK, answer);

        assertNull(db.getPropertyTypeAttrDao().getById(kidId));
        assertEquals(0, count("select count(*) from kid_all_events where kid_id = ?", kidId));
    }

    // ---- issue 5: events, sleeps, picker -----------------------------------------------------

    @Test
    public void eventSavedWithTagIsReadBackWithIt() {
        int kidId = addKid("Kid");
        int kindId = addProperty("Walk", 3);
        int tagId = addProperty("Park", 4);
        Intent intent = section(ActivityNoTabs.class, 16);
        intent.putExtra(keys.resolveText(4), kidId);
        ActivityController<ActivityNoTabs> edit = Robolectric.buildActivity(ActivityNoTabs.class, intent).setup();
        EditEventFragment form = hosted(edit);

        // The kind comes back from the picker (request 4), the tag from the tag picker (request 33).
        Intent kind = new Intent();
        kind.putExtra(keys.resolveText(29), kindId);
        kind.putExtra(keys.resolveText(33), "Walk");
        form.onActivityResult(4, Activity.RESULT_OK, kind);
        Intent tag = new Intent();
        tag.putExtra(keys.resolveText(29), tagId);
        tag.putExtra(keys.resolveText(33), "Park");
        form.onActivityResult(33, Activity.RESULT_OK, tag);
        save(form);

        assertEquals(1, count("select count(*) from kid_all_events where kid_id = ? and event_type = 2 and prop_id = ?", kidId, kindId));
        int eventId = count("select event_id from kid_all_events where kid_id = ? and event_type = 2", kidId);
        List<Integer> ids = new ArrayList<>();
        ids.add(eventId);
        assertEquals(1, db.getPropertyTypeDao().getByIds(ids).size());
        assertEquals(tagId, db.getPropertyTypeDao().getByIds(ids).get(0).getPropId());
    }

    @Test
    public void eventWithoutKindIsRefused() {
        int kidId = addKid("Kid");
        Intent intent = section(ActivityNoTabs.class, 16);
        intent.putExtra(keys.resolveText(4), kidId);
        ActivityController<ActivityNoTabs> edit = Robolectric.buildActivity(ActivityNoTabs.class, intent).setup();
        EditEventFragment form = hosted(edit);
        save(form);

        assertEquals(0, count("select count(*) from kid_all_events"));
        TextInputLayout eventInput = form.requireView().findViewById(R.id.event_input);
        assertEquals(app.getString(R.string.edit_event_null), String.valueOf(eventInput.getError()));
    }

    @Test
    public void overlappingSleepIsRefused() {
        int kidId = addKid("Kid");
        long hour = 3600_000L;
        long base = System.currentTimeMillis() - 10 * hour;
        db.getSettingDao().insertMeasurement(new EventSummary(kidId, 1, base, base + 2 * hour, ""));
        Intent intent = section(ActivityNoTabs.class, 10);
        intent.putExtra(keys.resolveText(4), kidId);
        ActivityController<ActivityNoTabs> edit = Robolectric.buildActivity(ActivityNoTabs.class, intent).setup();
        EditSleepFragment form = hosted(edit);
        form.onDateTimeSet(DateTimePicker.DateField.DATE_START, base + hour);
        form.onDateTimeSet(DateTimePicker.DateField.DATE_END, base + 3 * hour);
        save(form);

        assertEquals(1, count("select count(*) from kid_all_events where kid_id = ? and event_type = 1", kidId));
        TextView error = form.requireView().findViewById(R.id.sleep_date_err);
        assertEquals(View.VISIBLE, error.getVisibility());
        TextInputLayout from = form.requireView().findViewById(R.id.sleep_input_d_from);
        assertEquals(app.getString(R.string.edit_sleep_period_double), String.valueOf(from.getError()));
    }

    @Test
    public void pickerReturnsChosenId() {
        int kidId = addKid("Picked");
        Intent intent = section(ActivityDialogs.class, 6);
        intent.putExtra(keys.resolveText(24), -1);
        ActivityController<ActivityDialogs> picker = Robolectric.buildActivity(ActivityDialogs.class, intent).setup();
        hosted(picker);
        RecyclerView recycler = picker.get().findViewById(R.id.recycler_list);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        recycler.getChildAt(0).findViewById(R.id.card_list_name).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        Intent result = shadowOf(picker.get()).getResultIntent();
        assertEquals(kidId, result.getIntExtra(keys.resolveText(29), 0));
        assertEquals("Picked", result.getStringExtra(keys.resolveText(33)));
    }
}
