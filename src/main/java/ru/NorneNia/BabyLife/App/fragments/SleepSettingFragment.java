/*
 * Edits the sleep settings: two night-time fields and two groups of radio buttons, all saved
 * through the settings DAO. initViews reads the stored values, fills the fields through
 * onDateTimeSet and checks the matching radio buttons. Tapping a time field opens a DateTimePicker
 * whose result comes back to onDateTimeSet, which formats the time and saves it; tapping a radio
 * button saves its choice at once. Each time field carries its settings key in a tag, so
 * onDateTimeSet knows where to store a value from either the load path or the picker.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.dao.SettingsDao;
import ru.NorneNia.BabyLife.App.dbModels.LabeledValue;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.DateTimePicker;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class SleepSettingFragment extends Fragment implements View.OnClickListener, DateTimePicker.DateTimeListener {
    private View rootView;
    private Context mContext;
    /**
     * Paired with DATE_START and the key "time_night_start".
     */
    private EditText activeToEdit;
    /**
     * Paired with DATE_END and the key "time_night_end".
     */
    private EditText activeFromEdit;
    private ErrorReporter tracer;
    /**
     * Set in initViews and used by onClick, onDateTimeSet and saveNightSleep; if initViews fails
     * before step 3 it stays null, and later saves throw and are reported.
     */
    private SettingsDao settingDao;
    /**
     * Kept as a field because onClick reads its checked state when either radio of the event-time
     * pair is tapped.
     */
    private RadioButton endStartRadio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_sleep, null);
        mContext = rootView.getContext();
        tracer = new ErrorReporter(mContext);
        tracer.setClassName(162);
        tracer.setMethodName(0);

        initViews(inflater);

        return rootView;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private void initViews(LayoutInflater inflater) {
        tracer.setMethodName(1);
        double traceStep = 1;
        try {

            activeToEdit = rootView.findViewById(R.id.time_day_edit_active_to);
            activeFromEdit = rootView.findViewById(R.id.time_day_edit_active_from);
            RadioButton nightSleepYesterday = rootView.findViewById(R.id.night_sleep_yesterday);
            RadioButton nightSleepToday = rootView.findViewById(R.id.night_sleep_today);
            RadioButton nightSleepYesterdayToday = rootView.findViewById(R.id.night_sleep_yesterday_today);
            RadioButton eventTimeStartStart = rootView.findViewById(R.id.event_time_start_start);
            endStartRadio = rootView.findViewById(R.id.event_time_end_start);

            traceStep = 2;
            // These tags name the settings key each field is saved under in onDateTimeSet.
            activeToEdit.setTag(R.id.tag_name_id, "time_night_start");
            activeFromEdit.setTag(R.id.tag_name_id, "time_night_end");

            traceStep = 3;

            settingDao = BabyLifeApp.getInstance().getDatabase().getKidSleepDao();

            traceStep = 4;
            String timeStartStr = settingDao.getSettingString("time_night_start");
            // Times are stored as text and parsed back with Long.valueOf; text that is not a
            // number throws, and the catch then skips the rest of the setup.
            long timeStart = AppUtils.hasText(timeStartStr) ? Long.valueOf(timeStartStr) : 0L;
            traceStep = 5;
            String timeEndStr = settingDao.getSettingString("time_night_end");
            long timeEnd = AppUtils.hasText(timeEndStr) ? Long.valueOf(timeEndStr) : 0L;

            // default night start and end times
            if (timeStart == 0) timeStart = 1571155249000L;
            if (timeEnd == 0) timeEnd = 1571112049000L;
            traceStep = 7;
            // Loading goes through onDateTimeSet, so each shown value, a default included, is also
            // written back to the store.
            onDateTimeSet(DateTimePicker.DateField.DATE_START, timeStart);
            traceStep = 8;
            onDateTimeSet(DateTimePicker.DateField.DATE_END, timeEnd);
            traceStep = 9;
            int nightSleepValue = settingDao.getIntSetting("show_night_sleep");
            int eventTimeEndStart = settingDao.getIntSetting("event_time_end_start");

            traceStep = 10;
            // 1 checks today, 2 yesterday-and-today, and any other value, 0 included, yesterday;
            // saveNightSleep writes the same 0, 1 and 2 codes.
            switch (nightSleepValue) {
                case 1:
                    nightSleepToday.setChecked(true);
                    break;
                case 2:
                    nightSleepYesterdayToday.setChecked(true);
                    break;
                default:
                    nightSleepYesterday.setChecked(true);
                    break;
            }
            traceStep = 11;
            // 0 selects start-start and any other value end-start, matching the 1 or 0 that
            // onClick stores from endStartRadio.
            if (eventTimeEndStart == 0) {
                eventTimeStartStart.setChecked(true);
            } else {
                endStartRadio.setChecked(true);
            }

            traceStep = 15;

            // All seven views share this fragment as listener; onClick sorts them by id.
            activeToEdit.setOnClickListener(this);
            activeFromEdit.setOnClickListener(this);
            nightSleepYesterday.setOnClickListener(this);
            nightSleepToday.setOnClickListener(this);
            nightSleepYesterdayToday.setOnClickListener(this);
            eventTimeStartStart.setOnClickListener(this);
            endStartRadio.setOnClickListener(this);

        } catch (Exception e) {
            tracer.emailReport(traceStep, e);
        }
    }

    @Override
    public void onClick(View v) {
        tracer.setMethodName(27);
        double traceStep = 1;
        try {


            switch (v.getId()) {
                case R.id.time_day_edit_active_from:
                    traceStep = 2.1;
                    // The picker opens at a fixed time, the same value initViews uses as the
                    // default, not at the time the field currently holds.
                    showDatePicker(DateTimePicker.DateField.DATE_END, 1571112049000L);
                    break;
                case R.id.time_day_edit_active_to:
                    traceStep = 3.1;
                    showDatePicker(DateTimePicker.DateField.DATE_START, 1571155249000L);
                    break;
                case R.id.night_sleep_yesterday:
                    traceStep = 4.1;
                    saveNightSleep(0);
                    break;
                case R.id.night_sleep_today:
                    traceStep = 5.1;
                    saveNightSleep(1);
                    break;
                case R.id.night_sleep_yesterday_today:
                    traceStep = 6.1;
                    saveNightSleep(2);
                    break;
                // Both radios of the pair save one key: 1 when end-start is checked, 0 otherwise,
                // so a click on either stores the new state of the group.
                case R.id.event_time_start_start:
                case R.id.event_time_end_start:
                    traceStep = 8.1;
                    LabeledValue forObject = new LabeledValue("event_time_end_start", AppUtils.boolToInt(endStartRadio.isChecked()));
                    traceStep = 8.2;
                    settingDao.insertSetting(forObject);
                    break;
            }
        } catch (Exception e) {
            tracer.emailReport(traceStep, e);
        }
    }


    private void showDatePicker(DateTimePicker.DateField field, long initialDate) {
        tracer.setMethodName(163);
        double traceStep = 1;
        try {
            // Any field other than DATE_START falls back to activeFromEdit.
            EditText eventType = this.activeFromEdit;
            if (field == DateTimePicker.DateField.DATE_START) {
                eventType = this.activeToEdit;
            }

            traceStep = 2;
            DateTimePicker picker = DateTimePicker.createWithDefault(mContext, eventType, initialDate);
            // The field is handed to the picker, and setListener sends the chosen time to
            // onDateTimeSet together with that field.
            picker.setBound(field);
            picker.setListener(this);
            picker.showTimePicker();

        } catch (Exception e) {
            tracer.emailReport(traceStep, e);
        }

    }

    @Override
    public void onDateTimeSet(DateTimePicker.DateField dateField, long millis) {
        double traceStep = 1;
        try {
            // DATE_START maps to activeToEdit and anything else to activeFromEdit, the same
            // pairing showDatePicker uses.
            EditText timePicker = dateField == DateTimePicker.DateField.DATE_START ? this.activeToEdit : this.activeFromEdit;
            traceStep = 2;
            timePicker.setTag(R.id.tag_select_date, millis);
            traceStep = 3;
            // Falls back to "time_night_start" when the field has no name tag.
            String tagName = "time_night_start";
            if (timePicker.getTag(R.id.tag_name_id) != null) {
                tagName = timePicker.getTag(R.id.tag_name_id).toString();
            }
            // A millis of 0 shows as an empty field but is still stored as "0", which initViews
            // treats as unset and replaces with the default.
            String dateString = millis == 0 ? "" : AppUtils.formatDate("HH:mm", millis);
            timePicker.setText(dateString);
            traceStep = 4;
            // Saved as a decimal string, matching the getSettingString and Long.valueOf read in
            // initViews.
            LabeledValue forObject = new LabeledValue(tagName, String.valueOf(millis));
            traceStep = 5;
            settingDao.insertSetting(forObject);
        } catch (Exception e) {
            // No method code is set on entry here; it is passed straight to reportError instead.
            tracer.reportError(181, traceStep, e);
        }

    }

    private void saveNightSleep(int newSetting) {
        double traceStep = 1;
        tracer.setMethodName(19);
        try {
            // Stores the 0, 1 or 2 passed from onClick; initViews maps these back to the three
            // radio buttons.
            LabeledValue forObject = new LabeledValue("show_night_sleep", newSetting);
            traceStep = 2;
            settingDao.insertSetting(forObject);

        } catch (Exception e) {
            tracer.emailReport(traceStep, e);
        }
    }

}
