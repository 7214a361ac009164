/*
 * Configuration screen for a home-screen app widget. It reads the widget id from the launching
 * intent, lets the user pick a child and an event type through ActivityDialogs, and toggles which
 * button rows and sleep-summary lines the widget shows. Every option click goes through onClick,
 * which adjusts dependent controls and calls refreshList to rebuild a preview ListView from fixed
 * sample texts through WidgetListAdapter. The result stays RESULT_CANCELED until the save menu
 * item runs saveWidget. That method needs a chosen child and a passing module check, writes each
 * option under a key suffixed with the widget id, broadcasts an update to WidgetApp and returns
 * RESULT_OK with the id.
 */
package ru.NorneNia.BabyLife.App.widgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.events.ButtonItem;
import ru.NorneNia.BabyLife.App.events.NamedTime;
import ru.NorneNia.BabyLife.App.l.MarkerListener;
import ru.NorneNia.BabyLife.App.m.ModuleScanner;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.SnackbarHelper;

public class ActivityWidgetSetting extends AppCompatActivity implements View.OnClickListener {

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries EXTRA_APPWIDGET_ID. It is the
     * suffix of every settings key that saveWidget writes and is put into both the canceled and
     * the OK result intents.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private TextInputLayout kidInput;
    private ListView itemList;
    private TextView kidNameView;
    private TextView kidEditView;
    private CheckBox addEventCheck;
    private CheckBox editSleepCheck;
    private CheckBox addSleepCheck;
    private CheckBox buttonsFirstCheck;
    private CheckBox sleepInfoCheck;
    private CheckBox showStartCheck;
    private CheckBox threeLineCheck;
    private TextInputLayout eventInput;
    private EditText eventEdit;
    private CheckBox startStopCheck;
    private CheckBox totalAllSleepCheck;
    private CheckBox totalNightSleepCheck;
    private CheckBox totalDaySleepCheck;
    private CheckBox totalCountSleepCheck;
    private CheckBox totalNoSleepCheck;
    private RadioButton twoLineRadio;
    private RadioButton oneLineRadio;

    /**
     * Sub-options of the sleep-info block that setOptionsEnabled enables, disables and clears as a
     * group. It is filled in initViews and does not include sleepInfoCheck itself, which is the
     * switch that drives it.
     */
    private List<CheckBox> optionCheckBoxes;

    private ErrorReporter logger;
    private ModuleScanner accessChecker;

    /**
     * Request codes compared in onActivityResult to tell the child picker's answer from the
     * event-type picker's answer; both pickers are the same ActivityDialogs screen.
     */
    private static final int REQUEST_KID_ID = 20002;
    private static final int REQUEST_EVENT_TYPE = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Canceled is set before anything else, so any way of leaving other than a completed
        // saveWidget reports a canceled configuration to the widget host.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.fragment_widget_setting);

        logger = new ErrorReporter(this);
        logger.setClassName(135);
        logger.setMethodName(0);
        initViews();
    }

    /**
     * Заполняем меню
     *
     * @param menu меню
     * @return результат
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_fragment_save, menu);
        return true;
    }

    /**
     * Обработка действий ActionBar
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        logger.setMethodName(5);
        // dbgId records the last step reached and is passed with any caught exception to the
        // report; the same pattern runs through every method here, so it must be set before each
        // step it should identify.
        double dbgId = 1;
        try {
            switch (item.getItemId()) {
                case R.id.menu_value_save:
                    dbgId = 3;
                    // The boolean argument is only written to the log inside saveWidget and does
                    // not change what gets saved.
                    saveWidget(true);
                    break;
                case android.R.id.home:
                    dbgId = 4;
                    // Back in the action bar still returns the widget id, but with
                    // RESULT_CANCELED, so nothing is stored.
                    Intent result = new Intent();
                    result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    setResult(RESULT_CANCELED, result);
                    finish();
                    break;
            }
        } catch (Exception e) {
            logger.emailReport(dbgId, e);
        }

        // The super call runs after either branch, including after finish(), and its value is what
        // the menu framework receives.
        return super.onOptionsItemSelected(item);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private void initViews() {
        double dbgId = 1;
        try {
            logger.log(1, "Начало");
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // A missing id extra leaves widgetId at INVALID_APPWIDGET_ID, and the keys saved
                // later carry that value as their suffix.
                widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                logger.log(1, "id = " + widgetId);
            } else {
                logger.log(1, "bundle null");
                // finish() does not return from this method, so the views below are still looked
                // up and wired before the activity closes.
                finish();
            }

            dbgId = 2;
            Toolbar tb = findViewById(R.id.mail_toolbar);
            setSupportActionBar(tb);

            // получаем ActionBar
            dbgId = 3;
            ActionBar actionBar = getSupportActionBar();
            // включаем кнопку НАЗАД
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            dbgId = 4;
            kidInput = findViewById(R.id.widget_setting_kid_input);
            kidEditView = findViewById(R.id.widget_setting_kid_edit);
            addEventCheck = findViewById(R.id.widget_add_event_id);
            editSleepCheck = findViewById(R.id.widget_add_edit_sleep_id);
            addSleepCheck = findViewById(R.id.widget_add_sleep_id);
            buttonsFirstCheck = findViewById(R.id.widget_buttons_first_id);
            sleepInfoCheck = findViewById(R.id.widget_add_sleep_info_id);
            LinearLayout sleepParamInfo = findViewById(R.id.widget_sleep_info_param_block_id);
            showStartCheck = findViewById(R.id.widget_show_start_id);
            oneLineRadio = findViewById(R.id.widget_sleep_info_one_str_id);
            twoLineRadio = findViewById(R.id.widget_sleep_info_two_str_id);
            threeLineCheck = findViewById(R.id.widget_add_three_line_id);
            totalAllSleepCheck = findViewById(R.id.widget_total_all_sleep_id);
            totalNightSleepCheck = findViewById(R.id.widget_total_night_sleep_id);
            totalDaySleepCheck = findViewById(R.id.widget_total_day_sleep_id);
            totalCountSleepCheck = findViewById(R.id.widget_total_count_sleep_id);
            totalNoSleepCheck = findViewById(R.id.widget_total_no_sleep_id);
            eventInput = findViewById(R.id.widget_setting_event_input);
            eventEdit = findViewById(R.id.widget_setting_event_edit);
            startStopCheck = findViewById(R.id.widget_add_start_stop_sleep_id);
            itemList = findViewById(R.id.widget_list_id);

            // Order here matters only for the loops in setOptionsEnabled. The two radio buttons
            // are not in the list, so they stay enabled when the sleep-info block is switched off.
            optionCheckBoxes = Arrays.asList(showStartCheck,
                    threeLineCheck, totalAllSleepCheck, totalNightSleepCheck,
                    totalDaySleepCheck, totalCountSleepCheck, totalNoSleepCheck);

            dbgId = 5;
            kidNameView = findViewById(R.id.widget_kid_name_id);

            TextView textView = findViewById(R.id.widget_date_update_id);
            dbgId = 6;
            accessChecker = new ModuleScanner(this);

            dbgId = 7;
            // The preview's update time is the current clock at the moment the screen opens and is
            // not refreshed later.
            textView.setText(AppUtils.formatCurrentDate("HH:mm"));

            dbgId = 8;
            // The first preview is built from the check states the layout starts with, before any
            // listener is attached.
            refreshList();

            dbgId = 9;
            // Every control sends its clicks to the single onClick, including eventEdit. Tapping
            // the event field opens a picker instead of taking typed text.
            kidEditView.setOnClickListener(this);
            addEventCheck.setOnClickListener(this);
            editSleepCheck.setOnClickListener(this);
            addSleepCheck.setOnClickListener(this);
            buttonsFirstCheck.setOnClickListener(this);
            showStartCheck.setOnClickListener(this);
            sleepInfoCheck.setOnClickListener(this);
            oneLineRadio.setOnClickListener(this);
            twoLineRadio.setOnClickListener(this);
            threeLineCheck.setOnClickListener(this);
            startStopCheck.setOnClickListener(this);
            totalAllSleepCheck.setOnClickListener(this);
            totalNightSleepCheck.setOnClickListener(this);
            totalDaySleepCheck.setOnClickListener(this);
            totalCountSleepCheck.setOnClickListener(this);
            totalNoSleepCheck.setOnClickListener(this);
            eventEdit.setOnClickListener(this);
            logger.log(1, "Окончание");
        } catch (Exception e) {
            logger.reportError(1, dbgId, e);
        }
    }

    /**
     * Rebuilds the whole preview from the current check states on each call. Button rows go first
     * or last depending on buttonsFirstCheck, the sleep-info lines and the totals sit between
     * them, and every duration is a fixed sample string.
     */
    private void refreshList() {
        double dbgId = 1;
        try {
            // 1. сборка событий
            List<MarkerListener> items = new ArrayList<>();

            dbgId = 2;
            // Exactly one of the two addButtonItems calls runs, here or at the end, so the buttons
            // appear once in either position.
            if (buttonsFirstCheck.isChecked()) {
                addButtonItems(items);
            }

            dbgId = 3;
            String start;
            String noSleep;
            String event;
            // Sample timestamps are the current time minus fixed offsets that match the sample
            // durations. For example, 24720000 ms is 6 h 52 min, the duration on the sleep line;
            // 9060000 ms is 2 h 31 min and 2820000 ms is 47 min.
            if (showStartCheck.isChecked()) {
                start = " (" + AppUtils.formatDate("dd.MM HH:mm",
                        System.currentTimeMillis() - 24720000) + ")";
                noSleep = " (" + AppUtils.formatDate("dd.MM HH:mm",
                        System.currentTimeMillis() - 9060000) + ")";
                event = " (" + AppUtils.formatDate("dd.MM HH:mm",
                        System.currentTimeMillis() - 2820000) + ")";
            } else {
                // Empty suffixes keep the format calls below working unchanged when start times
                // are hidden.
                start = event = noSleep = "";
            }

            dbgId = 4;
            if (sleepInfoCheck.isChecked()) {
                // The parity of the current millisecond picks whether the sleep line or the awake
                // line comes first, so the order in the preview can change from one refresh to the
                // next.
                if (System.currentTimeMillis() % 2 == 0) {
                    items.add(new NamedTime(String.format(
                            getString(R.string.widget_text_sleep), "6ч 52м", start), 0));
                    // With twoLineRadio checked the other line is added as well. With oneLineRadio
                    // checked only the first line shows.
                    if (twoLineRadio.isChecked()) {
                        items.add(new NamedTime(String.format(
                                getString(R.string.widget_text_no_sleep), "2ч 31м", noSleep), 0));
                    }
                } else{
                    items.add(new NamedTime(String.format(
                            getString(R.string.widget_text_no_sleep), "2ч 31м", noSleep), 0));
                    if (twoLineRadio.isChecked()) {
                        items.add(new NamedTime(String.format(
                                getString(R.string.widget_text_sleep), "6ч 52м", start), 0));
                    }
                }

                // The third line uses the event name shown in eventEdit plus the sample 47 min
                // time, or a placeholder string when no event has been picked.
                if (threeLineCheck.isChecked()) {
                    String text;
                    if (!AppUtils.hasText(eventEdit.getText().toString())) {
                        text = getString(R.string.widget_sleep_info_three_null_line);
                    } else {
                        String event_time = "0ч 47м";
                        text = eventEdit.getText().toString() + ": " + event_time + event;
                    }

                    items.add(new NamedTime(text, 0));
                }
            }

            dbgId = 5;
            // Each total line is independent of the sleep-info switch. Only the count line has no
            // duration argument to format.
            if (totalAllSleepCheck.isChecked()) {
                items.add(new NamedTime(String.format(getString(R.string.widget_text_total_all_sleep),
                        "10ч 56м"), 0));
            }
            if (totalNightSleepCheck.isChecked()) {
                items.add(new NamedTime(String.format(getString(R.string.widget_text_total_night_sleep),
                        "8ч 26м"), 0));
            }
            if (totalDaySleepCheck.isChecked()) {
                items.add(new NamedTime(String.format(getString(R.string.widget_text_total_day_sleep),
                        "2ч 30м"), 0));
            }
            if (totalCountSleepCheck.isChecked()) {
                items.add(new NamedTime(getString(R.string.widget_text_total_count_sleep), 0));
            }
            if (totalNoSleepCheck.isChecked()) {
                items.add(new NamedTime(String.format(getString(R.string.widget_text_total_no_sleep),
                        "13ч 23м"), 0));
            }

            dbgId = 6;
            if (!buttonsFirstCheck.isChecked()) {
                addButtonItems(items);
            }

            dbgId = 20;
            // A new adapter is set on every refresh instead of updating the old one, so the list
            // always matches the items built in this call.
            WidgetListAdapter listAdapter = new WidgetListAdapter(this, items);
            itemList.setAdapter(listAdapter);
        } catch (Exception e) {
            logger.reportError(136, dbgId, e);
        }
    }

    /**
     * Appends button rows to the caller's list in a fixed order: start/stop, add event, edit
     * sleep, add sleep. Each row is added only if its checkbox is checked. On an exception the
     * rows added so far stay in the list.
     */
    private void addButtonItems( List<MarkerListener> items) {
        double dbgId = 1;
        try {
            if (startStopCheck.isChecked()) {
                items.add(new ButtonItem(getString(R.string.widget_button_add_start_stop),
                        R.drawable.icon_widget_sleep_start));
            }
            dbgId = 2;
            if (addEventCheck.isChecked()) {
                items.add(new ButtonItem(getString(R.string.widget_button_add_events),
                        R.drawable.icon_widget_event));
            }
            dbgId = 3;
            if (editSleepCheck.isChecked()) {
                items.add(new ButtonItem(getString(R.string.widget_button_edit_sleep),
                        R.drawable.icon_widget_sleep_edit));
            }
            dbgId = 4;
            if (addSleepCheck.isChecked()) {
                items.add(new ButtonItem(getString(R.string.widget_button_add_sleep),
                        R.drawable.icon_widget_sleep_add));
            }
        } catch (Exception e) {
            logger.reportError(223, dbgId, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        double dbgId = 1;
        try {
            super.onActivityResult(requestCode, resultCode, data);
            dbgId = 2;
            // Both pickers return their id and name under the same two keys, which are looked up
            // through logger.resolveText.
            final String NAME_KID_ID = logger.resolveText(29);
            final String KEY_FULL_NAME = logger.resolveText(33);

            // A null result intent returns before any view changes, so the earlier choice stays as
            // it was.
            if (data == null) return;

            dbgId = 3;
            // When there are no extras, the id defaults to 0 and the name to an empty string, and
            // the branches below treat 0 as no selection.
            int childId = 0;
            String childName = "";
            Bundle extra = data.getExtras();
            if (extra != null) {
                childId = extra.getInt(NAME_KID_ID);
                childName = extra.getString(KEY_FULL_NAME);
            }

            dbgId = 5;
            if (requestCode == REQUEST_KID_ID && resultCode == Activity.RESULT_OK) {
                // An id of 0 clears the text of both kid views. The name is shown both in the
                // input field and in the preview header.
                if (childId == 0) {
                    kidEditView.setText("");
                    kidNameView.setText("");
                } else {
                    kidEditView.setText(childName);
                    kidNameView.setText(childName);
                }
                dbgId = 6;
                // The id is stored as a tag even when it is 0, and saveWidget reads this tag and
                // refuses to save while it is 0 or absent.
                kidEditView.setTag(R.id.tag_kid_id, childId);
            } else if (requestCode == REQUEST_EVENT_TYPE && resultCode == Activity.RESULT_OK) {
                dbgId = 8;
                // For the event picker, an id of 0 clears the tag to null, so saveWidget will not
                // write a WidgetEventType key.
                if (childId == 0) {
                    eventEdit.setText("");
                    eventEdit.setTag(R.id.tag_kid_id, null);
                } else {
                    eventEdit.setText(childName);
                    eventEdit.setTag(R.id.tag_kid_id, childId);
                }
                dbgId = 9;
                // Only the event choice refreshes the preview, because the third sleep-info line
                // reads eventEdit; a kid choice changes only kidNameView directly.
                refreshList();
            }
        } catch (Exception e) {
            logger.reportError(34, dbgId, e);
        }
    }

    @Override
    public void onClick(View view) {
        double dbgId = 1;
        try {
            // Extra keys for the dialog intent are resolved again on every click. The numeric
            // values put under them are passed exactly as written.
            final String NAMED_TYPE_ID = logger.resolveText(2);
            final String VALUE_KID_ID = logger.resolveText(24);
            final String VALUE_EVENT_TYPE_ID = logger.resolveText(47);

            dbgId = 2;
            switch (view.getId()) {
                case R.id.widget_setting_kid_edit:
                    dbgId = 3;
                    Intent child = new Intent(this, ActivityDialogs.class);
                    dbgId = 4;
                    child.putExtra(VALUE_KID_ID, -1);
                    child.putExtra(NAMED_TYPE_ID, 6);
                    dbgId = 5;
                    // The result comes back in onActivityResult under REQUEST_KID_ID.
                    startActivityForResult(child, REQUEST_KID_ID);
                    break;
                case R.id.widget_add_sleep_info_id:
                    // блок последняя запись активить или не активить
                    dbgId = 6;
                    // The sleep-info switch enables or disables its sub-options and, when
                    // unchecked, resets them before the preview is rebuilt.
                    setOptionsEnabled(sleepInfoCheck.isChecked());
                    dbgId = 7;
                    refreshList();
                        break;
                case R.id.widget_add_three_line_id:
                    // третья строка: показать или скрыть выбор события
                    dbgId = 8;
                    // Checking the third line relabels the two radio buttons with their two and
                    // three line strings and shows the event field. Unchecking restores the one
                    // and two line labels, hides the field and clears the chosen event so
                    // saveWidget skips it.
                    if (threeLineCheck.isChecked()) {
                        oneLineRadio.setText(getString(R.string.widget_sleep_info_two_str));
                        twoLineRadio.setText(getString(R.string.widget_sleep_info_three_str));
                        eventInput.setVisibility(View.VISIBLE);
                    } else {
                        oneLineRadio.setText(getString(R.string.widget_sleep_info_one_str));
                        twoLineRadio.setText(getString(R.string.widget_sleep_info_two_str));
                        eventInput.setVisibility(View.GONE);
                        eventEdit.setTag(R.id.tag_kid_id, null);
                        eventEdit.setText("");
                    }
                    dbgId = 9;
                    refreshList();
                    break;
                case R.id.widget_setting_event_edit:
                    dbgId = 10;
                    child = new Intent(this, ActivityDialogs.class);
                    dbgId = 11;
                    child.putExtra(VALUE_KID_ID, 3);
                    child.putExtra(NAMED_TYPE_ID, 6);
                    child.putExtra(VALUE_EVENT_TYPE_ID, -1);
                    dbgId = 12;
                    // The result comes back in onActivityResult under REQUEST_EVENT_TYPE.
                    startActivityForResult(child,
                            REQUEST_EVENT_TYPE);
                    break;
                default:
                    // Every other checkbox and both radio buttons only need the preview rebuilt,
                    // since their state is read directly in refreshList.
                    dbgId = 13;
                    refreshList();
            }
        } catch (Exception e) {
            logger.reportError(27, dbgId, e);
        }
    }

    /**
     * When status is false, the sub-options are also reset: twoLineRadio is checked, every
     * sub-option is unchecked, the radio labels go back to their default strings, and the event
     * choice is cleared. This is the same cleanup as unchecking the third-line option.
     */
    private void setOptionsEnabled(boolean status) {
        for (int i = 0; i < optionCheckBoxes.size(); i++) {
            optionCheckBoxes.get(i).setEnabled(status);
        }
        if (!status) {
            twoLineRadio.setChecked(true);
            for (int i = 0; i < optionCheckBoxes.size(); i++) {
                optionCheckBoxes.get(i).setChecked(false);
            }
            oneLineRadio.setText(getString(R.string.widget_sleep_info_one_str));
            twoLineRadio.setText(getString(R.string.widget_sleep_info_two_str));
            eventInput.setVisibility(View.GONE);
            eventEdit.setTag(R.id.tag_kid_id, null);
            eventEdit.setText("");
        }
    }

    private void saveWidget(boolean saveInData) {
        logger.setMethodName(32);
        logger.log(32, "Начало (" + saveInData + ")");
        double dbgId = 1;
        try {
            int kid_id;
            // The tag is missing until a child has been picked. Its text is converted back to an
            // int, and a missing tag counts as 0.
            if (kidEditView.getTag(R.id.tag_kid_id) != null) {
                kid_id = Integer.valueOf(kidEditView.getTag(R.id.tag_kid_id).toString());
            } else {
                kid_id = 0;
            }

            // With no child chosen, the error is shown on the input and in a snackbar. The method
            // then returns, and the activity stays open with RESULT_CANCELED.
            if (kid_id == 0) {
                kidInput.setError(getString(R.string.widget_kid_null));
                SnackbarHelper snackbar = SnackbarHelper.make(this,
                        getString(R.string.widget_kid_null));
                snackbar.setError(true);
                snackbar.show();
                return;
            }

            dbgId = 2;
            // When the module check returns false, nothing is written and the screen stays open.
            // The arguments are passed exactly as written.
            if (!accessChecker.checkModuleAccess(4,
                    true)) {
                return;
            }

            dbgId = 3;
            Integer event_kid_id;
            // The event tag is null if no event was picked, if the picker returned 0, or if the
            // third line was unchecked.
            if (eventEdit.getTag(R.id.tag_kid_id) != null) {
                event_kid_id = Integer.parseInt(eventEdit.getTag(R.id.tag_kid_id).toString());
            } else {
                event_kid_id = null;
            }

            dbgId = 6;
            // Every key ends in the widget id, so each widget instance keeps its own settings.
            // WidgetTwoLine holds twoLineRadio, and false for it means the one-line option.
            AppUtils.putIntSetting(this, "WidgetKidId_" + widgetId, kid_id);

            AppUtils.putBooleanSetting(this, "WidgetAddEvent_" + widgetId,
                    addEventCheck.isChecked());
            AppUtils.putBooleanSetting(this, "WidgetEditSleep_" + widgetId,
                    editSleepCheck.isChecked());
            AppUtils.putBooleanSetting(this, "WidgetAddSleep_" + widgetId,
                    addSleepCheck.isChecked());
            AppUtils.putBooleanSetting(this, "WidgetShowStart_" + widgetId,
                    showStartCheck.isChecked());
            AppUtils.putBooleanSetting(this, "WidgetButtonsFirst_" + widgetId,
                    buttonsFirstCheck.isChecked());
            AppUtils.putBooleanSetting(this, "WidgetInfoSleep_" + widgetId,
                    sleepInfoCheck.isChecked());
            AppUtils.putBooleanSetting(this, "WidgetTwoLine_" + widgetId,
                    twoLineRadio.isChecked());
            AppUtils.putBooleanSetting(this, "WidgetShowTotalAllSleep_" + widgetId,
                    totalAllSleepCheck.isChecked());
            AppUtils.putBooleanSetting(this, "WidgetShowTotalNightSleep_" + widgetId,
                    totalNightSleepCheck.isChecked());
            AppUtils.putBooleanSetting(this, "WidgetShowTotalDaySleep_" + widgetId,
                    totalDaySleepCheck.isChecked());
            AppUtils.putBooleanSetting(this, "WidgetShowTotalCountSleep_" + widgetId,
                    totalCountSleepCheck.isChecked());
            AppUtils.putBooleanSetting(this, "WidgetShowTotalNoSleep_" + widgetId,
                    totalNoSleepCheck.isChecked());
            AppUtils.putBooleanSetting(this, "WidgetStartStop_" + widgetId,
                    startStopCheck.isChecked());

            // The event type is written only when one was chosen. An earlier value under the same
            // key is not removed here.
            if (event_kid_id != null) {
                AppUtils.putIntSetting(this, "WidgetEventType_" + widgetId, event_kid_id);
            }

            // запуск отрисовки списка
            dbgId = 7;
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            // The update is sent for all WidgetApp instances, not only the one being configured,
            // so every instance redraws from its own saved keys.
            int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this,
                    WidgetApp.class));
            logger.log(32, "cnt=" + widgetIds.length);
            dbgId = 8;
            Intent intent = new Intent(this, WidgetApp.class);
            dbgId = 9;
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
            dbgId = 10;
            logger.log(32, "start receiver");
            // The explicit ACTION_APPWIDGET_UPDATE broadcast to WidgetApp triggers the redraw
            // after all keys above have been written.
            sendBroadcast(intent);

            // выходим с удачно сохраненным результатом
            dbgId = 11;
            Intent result = new Intent();
            result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // RESULT_OK with the widget id tells the host the configuration finished, which
            // replaces the canceled result set in onCreate.
            setResult(RESULT_OK, result);
            logger.log(32, "result");
            finish();
        } catch (Exception e) {
            // After an exception the result is still canceled and the activity stays open; some
            // settings may already have been written.
            logger.emailReport(dbgId, e);
            logger.log(32, String.format("err=%1$s, dbg=%2$s", e.getMessage(), dbgId));
        }
        // This log runs after the catch or after a successful finish, but not after the early
        // returns for a missing child or a failed module check.
        logger.log(32, "Окончание");
    }
}
