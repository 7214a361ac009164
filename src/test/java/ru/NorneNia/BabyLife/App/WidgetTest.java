/*
 * Drives the app's home-screen widget and its fast-events dialog under Robolectric the way the
 * system would: it binds a widget id, sends the provider its update, delete and click broadcasts,
 * and builds the list service and dialogs from intents. Each test first inserts its own kid, and
 * some also insert events, in the app database. placeWidget then stores the per-id settings and
 * sends the update. pressButton looks up the click template that the update registered, so it only
 * works after placeWidget. The values of keys.resolveText serve as the intent extra keys that the
 * tests read and write.
 */
package ru.NorneNia.BabyLife.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.activities.ActivityNoTabs;
import ru.NorneNia.BabyLife.App.dao.EventDao2;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.EventSummary;
import ru.NorneNia.BabyLife.App.dbModels.PropertyType;
import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeAttr;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.widgets.ActivityWidgetSetting;
import ru.NorneNia.BabyLife.App.widgets.WidgetApp;
import ru.NorneNia.BabyLife.App.widgets.WidgetRemoteViewsService;

/** The home-screen widget and the fast-events dialog, from the broadcasts and intents the system sends. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * The one widget id every test binds. It also ends each per-widget setting key (WidgetKidId_7,
     * WidgetStartStop_7, and so on) and forms the click request code in pressButton.
     */
    private static final int WIDGET = 7;
    /**
     * HOUR is a long, so every offset built from it, such as 200L * 24 * HOUR, stays in long
     * arithmetic.
     */
    private static final long HOUR = 3600 * 1000L;
    private Context context;
    /**
     * Only resolveText is used. The test compares the value under resolveText(2) with section
     * numbers and the value under resolveText(4) with the kid id.
     */
    private ErrorReporter keys;

    @Before
    public void installedApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Device.installSigningCertificate(context);
        keys = new ErrorReporter(context);
    }

    /**
     * Every DAO call in the tests goes through the database held by the running application.
     */
    private static AppDatabase db() {
        return BabyLifeApp.getInstance().getDatabase();
    }

    /**
     * Event rows are read and written through the DAO that getSettingDao() returns, typed
     * EventDao2.
     */
    private static EventDao2 events() {
        return db().getSettingDao();
    }

    /**
     * Inserts an EventEntry named name, with a time 200 days (200 * 24 hours) before now and 1 as
     * its last argument. It returns the new row id cast from long to int, and the tests use that
     * as the kid id.
     */
    private static int addKid(String name) {
        return (int) db().getPropertyTypeAttrDao()
                .insert(new EventEntry(name, System.currentTimeMillis() - 200L * 24 * HOUR, 1));
    }

    /** A widget placed for the kid with the options its settings screen saves, then the host's update broadcast. */
    private void placeWidget(int kidId) throws InterruptedException {
        // Binds WIDGET to the WidgetApp provider in Robolectric's AppWidgetManager shadow, so that
        // getViewFor(WIDGET) later returns the views the update pushed.
        shadowOf(AppWidgetManager.getInstance(context)).bindAppWidgetId(WIDGET, new ComponentName(context, WidgetApp.class));
        // Both settings are written before the broadcast so that the update finds them for this
        // id.
        AppUtils.putIntSetting(context, "WidgetKidId_" + WIDGET, kidId);
        AppUtils.putBooleanSetting(context, "WidgetStartStop_" + WIDGET, true);
        // An explicit intent to the provider carrying the ids to refresh in EXTRA_APPWIDGET_IDS,
        // as a widget host sends it.
        Intent update = new Intent(context, WidgetApp.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{WIDGET});
        context.sendBroadcast(update);
        Screen.settle();
    }

    /** The rows the launcher gets from the widget's list service. */
    private List<String> listRows() {
        // The factory gets the widget id from this intent, as it would from the launcher.
        Intent adapter = new Intent(context, WidgetRemoteViewsService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET);
        // Robolectric creates the service and runs its onCreate. The factory's own onCreate is
        // called by hand before getCount.
        RemoteViewsService service = Robolectric.setupService(WidgetRemoteViewsService.class);
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(adapter);
        factory.onCreate();
        List<String> rows = new ArrayList<>();
        FrameLayout parent = new FrameLayout(context);
        for (int i = 0; i < factory.getCount(); i++) {
            // Each RemoteViews is inflated under a throwaway parent. Its visible texts are joined
            // with spaces, so each row becomes one string to match with startsWith or equals.
            View row = factory.getViewAt(i).apply(context, parent);
            rows.add(String.join(" ", Device.visibleTexts(row)));
        }
        return rows;
    }

    /** A press on a list button: the template the update set, filled with the button's code. */
    private void pressButton(int code) throws InterruptedException {
        // Component and action must match the template the provider registered, or the lookup
        // below finds nothing.
        Intent template = new Intent(context, WidgetApp.class).setAction("ru.NorneNia.BabyLife.App.widgets.clickListener");
        // The request code is "30000" followed by the widget id, parsed: for WIDGET = 7 that is
        // 300007. With FLAG_NO_CREATE the call only looks up an existing PendingIntent, so a null
        // means the update never registered the template.
        PendingIntent pending = PendingIntent.getBroadcast(context, Integer.valueOf("30000" + WIDGET), template,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        assertNotNull(pending);
        // The saved intent is copied, so putting the code into it leaves the stored template
        // unchanged.
        Intent click = new Intent(shadowOf(pending).getSavedIntent());
        // The button code goes in EXTRA_APPWIDGET_OPTIONS as an int; the tests use codes 1 to 4.
        click.putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, code);
        context.sendBroadcast(click);
        Screen.settle();
    }

    @Test
    public void updateFillsTheWidgetForTheKid() throws Exception {
        int kidId = addKid("Anna");
        long now = System.currentTimeMillis();
        // The sleep starts at the later of two times: the millis AppUtils parses from
        // getDateAfterDays(0), and three hours ago. It therefore starts no more than three hours
        // back.
        long start = Math.max(AppUtils.parseDateToMillis(AppUtils.getDateAfterDays(0), true), now - 3 * HOUR);
        EventSummary sleep = new EventSummary(kidId, 1, start);
        // The end is halfway between start and now. For example, a start of 12:00 with now at
        // 15:00 gives 13:30, which leaves an awake stretch from 13:30 up to now.
        sleep.setEventEnd((start + now) / 2);
        events().insertMeasurement(sleep);
        PropertyType type = eventType();
        // Four hours back is earlier than the sleep start, which is at most three hours back, so
        // in the newest-first list this row falls below both sleep rows.
        EventSummary event = new EventSummary(kidId, 2, now - 4 * HOUR);
        event.setEventPropId(type.getPropId());
        events().insertMeasurement(event);
        // These per-id keys make the widget show this event type and the all-sleep total row.
        AppUtils.putIntSetting(context, "WidgetEventType_" + WIDGET, type.getPropId());
        AppUtils.putBooleanSetting(context, "WidgetShowTotalAllSleep_" + WIDGET, true);
        // The time is read before and after the update, so the widget's HH:mm equals one of the
        // two readings even if the minute turns during the broadcast.
        String before = AppUtils.formatCurrentDate("HH:mm");
        placeWidget(kidId);

        View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(WIDGET);
        assertEquals("Anna", ((TextView) widget.findViewById(R.id.widget_kid_name_id)).getText().toString());
        String updated = ((TextView) widget.findViewById(R.id.widget_date_update_id)).getText().toString();
        assertTrue(updated, updated.equals(before) || updated.equals(AppUtils.formatCurrentDate("HH:mm")));
        List<String> rows = listRows();
        assertEquals(rows.toString(), 5, rows.size());
        // newest first: awake since the sleep ended, that sleep, the event; then today's total and the button
        assertTrue(rows.get(0), rows.get(0).startsWith(String.format(context.getString(R.string.widget_text_no_sleep), "", "")));
        assertTrue(rows.get(1), rows.get(1).startsWith(String.format(context.getString(R.string.widget_text_sleep), "", "")));
        assertTrue(rows.get(2), rows.get(2).startsWith(type.getName() + ":"));
        assertTrue(rows.get(3), rows.get(3).startsWith(String.format(context.getString(R.string.widget_text_total_all_sleep), "")));
        assertEquals(context.getString(R.string.widget_button_add_start_stop), rows.get(4));
    }

    @Test
    public void startStopButtonStartsASleepThenEndsTheSameRow() throws Exception {
        int kidId = addKid("Anna");
        placeWidget(kidId);

        // Code 4 is the start/stop button. With no open sleep for the kid it starts one, and the
        // open row is stored with end 0.
        pressButton(4);
        // Here the kid id goes to getMeasurementByEvent, while getMeasurementByKid below takes the
        // event id.
        EventSummary started = events().getMeasurementByEvent(kidId);
        assertNotNull(started);
        assertEquals(0L, started.getEventEnd());
        assertEquals(context.getString(R.string.main_tab_menu_sleep_timer_on), ShadowToast.getTextOfLatestToast());

        // The second press closes the same row rather than adding one: the row found by the first
        // sleep's id now has an end, and the table holds exactly one event.
        pressButton(4);
        EventSummary ended = events().getMeasurementByKid(started.getEventId());
        assertNotNull(ended);
        assertNotEquals(0L, ended.getEventEnd());
        assertEquals(1, events().getAllMeasurements().size());
        assertEquals(context.getString(R.string.main_tab_menu_sleep_timer_off), ShadowToast.getTextOfLatestToast());

        // set for another kid, the widget's button starts that kid's sleep
        int other = addKid("Boris");
        // Placing the widget again rewrites WidgetKidId_7 and sends a new update, so the next
        // press acts for Boris.
        placeWidget(other);
        pressButton(4);
        assertNotNull(events().getMeasurementByEvent(other));
    }

    @Test
    public void otherButtonsOpenTheirScreensAndRemovalClearsTheSettings() throws Exception {
        int kidId = addKid("Anna");
        placeWidget(kidId);
        // 1 the fast-events dialog, 2 the open sleep's editor, 3 a new sleep
        int[] sections = {42, 10, 10};
        Class<?>[] hosts = {ActivityDialogs.class, ActivityNoTabs.class, ActivityNoTabs.class};
        for (int code = 1; code <= 3; code++) {
            pressButton(code);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own press started.
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(opened);
            assertEquals(hosts[code - 1].getName(), opened.getComponent().getClassName());
            assertEquals(sections[code - 1], opened.getIntExtra(keys.resolveText(2), -1));
            assertEquals(kidId, opened.getIntExtra(keys.resolveText(4), -1));
            // Only code 2 must carry -100 under resolveText(29). For codes 1 and 3 the value must
            // be 0 or absent, since 0 is the default read here.
            assertEquals(code == 2 ? -100 : 0, opened.getIntExtra(keys.resolveText(29), 0));
        }

        Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(context, WidgetApp.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET);
        // After the deleted broadcast both per-widget keys read back as 0 and false.
        context.sendBroadcast(deleted);
        Screen.settle();
        assertEquals(0, AppUtils.getIntSetting(context, "WidgetKidId_" + WIDGET));
        assertFalse(AppUtils.getBooleanSetting(context, "WidgetStartStop_" + WIDGET));
    }

    @Test
    public void settingsAreRefusedWithoutModuleFour() throws Exception {
        addKid("Anna");
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(context, ActivityWidgetSetting.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET);
        // setup() takes the activity through create, start and resume, so the preview list already
        // has an adapter.
        ActivityController<ActivityWidgetSetting> controller = Robolectric.buildActivity(ActivityWidgetSetting.class, configure).setup();
        ActivityWidgetSetting settings = controller.get();
        // the preview follows the options
        ListView preview = settings.findViewById(R.id.widget_list_id);
        int rows = preview.getAdapter().getCount();
        // Turning the start/stop option on must add exactly one preview row.
        settings.findViewById(R.id.widget_add_start_stop_sleep_id).performClick();
        assertEquals(rows + 1, preview.getAdapter().getCount());

        // the kid, picked in the list dialog
        settings.findViewById(R.id.widget_setting_kid_edit).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(6, pick.getIntExtra(keys.resolveText(2), -1));
        // Robolectric records the started intent without running it, so the picker is built from
        // that intent here.
        Activity picker = Robolectric.buildActivity(ActivityDialogs.class, pick).setup().get();
        Screen.settle();
        RecyclerView list = picker.findViewById(R.id.recycler_list);
        // A RecyclerView creates its rows only after measure and layout; 1080 by 1920 gives it
        // room to bind Anna's row.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View kidRow = null;
        for (View v : Screen.views(list)) {
            if (v instanceof TextView && "Anna".contentEquals(((TextView) v).getText())) kidRow = v;
        }
        assertNotNull(kidRow);
        while (!kidRow.hasOnClickListeners()) kidRow = (View) kidRow.getParent();
        // The text view itself may have no click listener, so the loop above climbs to the nearest
        // ancestor that has one.
        kidRow.performClick();
        // The picker's result code and data are delivered by hand to the settings screen, as the
        // system would do on return.
        shadowOf(settings).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        shadowOf(settings).clickMenuItem(R.id.menu_value_save);
        Screen.settle();

        // Saving is refused. An ActivityDialogs screen opens with 14 under resolveText(2) and 4
        // under resolveText(47), the result stays RESULT_CANCELED, the screen stays open, and no
        // kid id is stored.
        Intent refusal = shadowOf(settings).getNextStartedActivity();
        assertNotNull(refusal);
        assertEquals(14, refusal.getIntExtra(keys.resolveText(2), -1));
        assertEquals(4, refusal.getIntExtra(keys.resolveText(47), -1));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        assertFalse(settings.isFinishing());
        assertEquals(0, AppUtils.getIntSetting(context, "WidgetKidId_" + WIDGET));
    }

    @Test
    public void fastEventWritesItsRowLongPressFinishesItAndTheTimerStartsASleep() throws Exception {
        int kidId = addKid("Anna");
        int typeId = eventType().getPropId();
        // an event of that type the user logged before
        EventSummary earlier = new EventSummary(kidId, 2, System.currentTimeMillis() - 5 * HOUR);
        earlier.setEventPropId(typeId);
        earlier.setEventEnd(System.currentTimeMillis() - 4 * HOUR);
        events().insertMeasurement(earlier);

        // The tap writes a new open event (end 0). findMeasurement returns it, not the earlier
        // one, since the starts differ and the table then holds exactly two rows.
        typeRow(kidId, typeId).performClick();
        EventSummary logged = events().findMeasurement(kidId, typeId);
        assertNotNull(logged);
        assertNotEquals(earlier.getEventStart(), logged.getEventStart());
        assertEquals(0L, logged.getEventEnd());
        assertEquals(2, events().getAllMeasurements().size());

        // a long press on the type finishes that open event and keeps it
        View row = typeRow(kidId, typeId);
        // The long press sets an end on the open event without deleting it, and finishes the
        // dialog that this typeRow call built.
        row.performLongClick();
        EventSummary finished = events().getMeasurementByKid(logged.getEventId());
        assertNotNull(finished);
        assertNotEquals(0L, finished.getEventEnd());
        assertEquals(2, events().getAllMeasurements().size());
        assertTrue(((Activity) row.getContext()).isFinishing());

        // the first row starts the sleep timer
        typeRow(kidId, -1000).performClick();
        EventSummary sleep = events().getMeasurementByEvent(kidId);
        assertNotNull(sleep);
        assertEquals(0L, sleep.getEventEnd());
    }

    /** A seeded event type that has an icon. */
    private static PropertyType eventType() {
        // Returns the first type in getAll() order with a positive id whose attribute 3 exists and
        // holds a nonzero int. If none does, the test fails.
        for (PropertyType type : db().getPropertyTypeLinkDao().getAll()) {
            PropertyTypeAttr icon = db().getAlarmDao().getAttr(type.getPropId(), 3);
            if (type.getPropId() > 0 && icon != null && icon.getValueInt() != 0) return type;
        }
        throw new AssertionError("no event type with an icon");
    }

    /** The row of a type in the fast-events dialog (section 42) for the kid. */
    private View typeRow(int kidId, int typeId) throws InterruptedException {
        // The section number 42 and the kid id are passed under the same two keys the widget's
        // intents use.
        Intent open = new Intent(context, ActivityDialogs.class).putExtra(keys.resolveText(2), 42).putExtra(keys.resolveText(4), kidId);
        Activity dialog = Robolectric.buildActivity(ActivityDialogs.class, open).setup().get();
        Screen.settle();
        RecyclerView list = dialog.findViewById(R.id.recycler_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View typeRow = null;
        for (View v : Screen.withId(list, R.id.fast_event_block_id)) {
            // Integer.valueOf(typeId).equals compares by value and never matches an unset (null)
            // tag; the last matching row wins.
            if (Integer.valueOf(typeId).equals(v.getTag(R.id.tag_item_id))) typeRow = v;
        }
        assertNotNull(typeRow);
        return typeRow;
    }
}
