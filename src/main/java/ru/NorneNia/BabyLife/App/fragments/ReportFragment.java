/*
 * Builds a child's activity report as a file and offers to e-mail it. The user picks a kid through
 * ActivityDialogs, a date range through DateTimePicker and event types through generated switches,
 * and each choice is stored as a view tag. The create button starts ReportTask, which runs
 * generateReport off the UI thread. generateReport queries ReportBuilder twice, turns the items
 * into a sleep-statistics table and a calendar table in a ReportDocument, and saves it as
 * BabyLife_report.xml in the app's external files directory. The send button appears only after a
 * successful run, hides again when a date changes, and attaches that same file to an e-mail.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.analytics.AnalyticsLogger;
import ru.NorneNia.BabyLife.App.dao.KidDao;
import ru.NorneNia.BabyLife.App.dao.PropertyTypeDao;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.EventDetail;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.EventPropAttrWithProp;
import ru.NorneNia.BabyLife.App.dbModels.PropertyType;
import ru.NorneNia.BabyLife.App.events.DetailItem;
import ru.NorneNia.BabyLife.App.events.Notice;
import ru.NorneNia.BabyLife.App.events.ReportRow;
import ru.NorneNia.BabyLife.App.events.SleepItem;
import ru.NorneNia.BabyLife.App.events.StandardGroup;
import ru.NorneNia.BabyLife.App.events.StandardValue;
import ru.NorneNia.BabyLife.App.events.StandardsItem;
import ru.NorneNia.BabyLife.App.l.ItemBinder;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.DateTimePicker;
import ru.NorneNia.BabyLife.App.ui.EmailComposer;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.ui.ReportBuilder;
import ru.NorneNia.BabyLife.App.ui.ReportDocument;
import ru.NorneNia.BabyLife.App.ui.SnackbarHelper;

/**
 * Handles its own clicks and date-picker callbacks, so one instance is the listener for every
 * control and picker it creates.
 */
public class ReportFragment extends Fragment implements View.OnClickListener, DateTimePicker.DateTimeListener {

    /**
     * Root of the inflated layout; setupViews looks up every view below through it.
     */
    private View rootView;
    /**
     * Created in onCreateView before setupViews, because every catch block in this class reports
     * through it.
     */
    private ErrorReporter errorLog;
    /**
     * Taken from the root view in onCreateView, not from the host activity.
     */
    private Context context;

    private TextInputLayout kidInputLayout;
    /**
     * The selected kid's id is kept in this field's R.id.tag_kid_id tag, and the text only shows
     * the name; a missing tag or 0 means no kid is chosen.
     */
    private EditText kidEdit;
    /**
     * Both date fields keep the chosen time in millis under R.id.tag_select_date, and
     * startGeneration reads that tag rather than the text.
     */
    private EditText fromDateEdit;
    private EditText toDateEdit;
    /**
     * Holds one switch row per selectable event type, with the type code in the R.id.tag_item_id
     * tag.
     */
    private LinearLayout eventTypesBlock;
    /**
     * Acts as a master toggle: clicking it copies its checked state onto every switch in
     * eventTypesBlock.
     */
    private Switch allEventsSwitch;
    private TextView resultText;
    private ProgressBar progressBar;
    private Button createButton;
    /**
     * Visible only after a successful generation, so the user can't send a file that is missing or
     * older than the current date range.
     */
    private Button sendButton;

    /**
     * Turns items of types 1, 2 and 3 into calendar rows, in input order, and skips other types.
     * If any item throws, the error is reported and the rows built so far are returned, so the
     * calendar can be short with no exception reaching generateReport.
     */
    private List<ReportRow> buildReportRows(List<ItemBinder> items) {
        List<ReportRow> result = new ArrayList<>();
        // Progress marker passed to reportError so a logged failure shows how far the loop got.
        double step = 1;
        try {
            AppUtils config = new AppUtils(context);

            for (ItemBinder binder : items) {
                step = 2.0;
                int type = binder.getItemType();

                String reportDate = null;
                String reportComment = null;
                String eventType = null;
                String startTime = null;
                String endEvent = null;
                String interval = null;
                boolean isReportRow = false;

                if (type == 1 || type == 2 || type == 3) {
                    step = 3.0;
                    EventDetail itemWithDetail = (EventDetail) binder;
                    step = 4.0;
                    // Despite its name this holds the event start time; it supplies both the date
                    // column and the start column.
                    long timeInterval = itemWithDetail.getEventStart();
                    long timeEnd = itemWithDetail.getEventEnd();

                    //Get event type
                    if (type == 3) {
                        step = 5.0;
                        eventType = itemWithDetail.getDetailNote();
                    } else if (type == 1) {
                        step = 6.0;
                        eventType = getString(R.string.main_tab_no_sleep_title);
                    } else {
                        if (AppUtils.hasText(itemWithDetail.getDetailNote())) {
                            step = 7.0;
                            eventType = String.format(context.getResources().getString(R.string.main_tab_sleep_title_and_type), itemWithDetail.getDetailNote());
                        } else {
                            step = 8.0;
                            eventType = context.getResources().getString(R.string.main_tab_sleep_title);
                        }
                    }

                    step = 9.0;
                    StringBuilder detailsBuilder = new StringBuilder();
                    List<EventPropAttrWithProp> attributes = new ArrayList<>();

                    // Type 3 starts with the title and adds the note on a new line only when the
                    // title has text, so its note is dropped when the title is empty. Types 1 and
                    // 2 start with the note; only type 2 adds tags.
                    if (type == 3) {
                        step = 10.0;
                        DetailItem behaviorItem = (DetailItem) binder;
                        attributes = behaviorItem.getTags();

                        if (AppUtils.hasText(behaviorItem.getTitle())) {
                            step = 11.0;
                            detailsBuilder.append(behaviorItem.getTitle());
                            step = 12.0;
                            if (AppUtils.hasText(itemWithDetail.getNote())) {
                                step = 13.0;
                                detailsBuilder.append("\n").append(itemWithDetail.getNote());
                            }
                        }
                    } else {
                        step = 14.0;
                        detailsBuilder.append(itemWithDetail.getNote());
                        if (type == 2) {
                            step = 15.0;
                            SleepItem sleepItem = (SleepItem) binder;
                            attributes = sleepItem.getTags();
                        }
                    }

                    step = 15.0;
                    // Tags go on their own line, separated by "; ". Example: note "Calm" with tags
                    // A and B gives "Calm\nA; B"; with no note the text is just "A; B".
                    if (!attributes.isEmpty()) {
                        if (detailsBuilder.length() > 0) {
                            detailsBuilder.append("\n");
                        }

                        boolean isFirst = true;
                        for (EventPropAttrWithProp attribute : attributes) {
                            step = 16.0;
                            String tagName = attribute.getDisplayText();

                            // isFirst keeps the separator off the first tag; after that the
                            // builder is never empty, so every later tag gets "; ".
                            if (detailsBuilder.length() > 0 && !isFirst) {
                                detailsBuilder.append("; ");
                            }

                            isFirst = false;
                            detailsBuilder.append(tagName);
                        }
                    }

                    step = 18.0;
                    // An empty comment becomes null rather than an empty string.
                    reportComment = detailsBuilder.length() > 0 ? detailsBuilder.toString() : null;

                    reportDate = AppUtils.formatDate("dd.MM.yyyy", timeInterval);
                    startTime = AppUtils.formatDate("HH:mm", timeInterval);
                    // An end time of 0 leaves both the end and duration columns null.
                    if (timeEnd != 0) {
                        interval = config.formatTimeSpan(timeInterval, timeEnd, false);
                        endEvent = AppUtils.formatDate("HH:mm", timeEnd);
                    }
                    isReportRow = true;
                }

                step = 19.0;
                if (isReportRow) {
                    result.add(new ReportRow(reportDate, eventType, startTime, endEvent, interval, reportComment));
                }
            }
        } catch (Exception e) {
            // Failures don't propagate; generateReport goes on with whatever rows were collected.
            errorLog.reportError(198, step, e);
        }

        return result;
    }

    /**
     * Runs on the ReportTask background thread. Errors are reported through errorLog and then
     * rethrown, so the task's errorMessage is set when this method fails.
     */
    private void generateReport(int kidId, long startDate, long endDate, List<Integer> typeList) {
        double step = 1;
        try {
            // The record returned here supplies the name used in the main title; there is no null
            // check, so a missing id fails at the title step.
            AppDatabase database = BabyLifeApp.getInstance().getDatabase();
            KidDao kidDao = database.getPropertyTypeAttrDao();
            step = 2.0;
            EventEntry kid = kidDao.getById(kidId);

            step = 3.0;
            // Joins the selected codes with commas for ReportBuilder, e.g. [-1000, 5, 12] becomes
            // "-1000,5,12".
            StringBuilder eventIds = new StringBuilder();
            for (int typeId : typeList) {
                if (eventIds.length() > 0) {
                    eventIds.append(",");
                }
                eventIds.append(typeId);
            }

            step = 3.1;
            ReportBuilder reportBuilder = new ReportBuilder(context, true);
            reportBuilder.setNumericDates(true);

            // Moves the end bound one day (86,400,000 ms) later before querying; the header title
            // below still prints the unshifted endDate.
            long endDateMillis = endDate + 24 * 60 * 60 * 1000;

            step = 3.2;
            // First pass, run in ReportBuilder's initial mode; its items feed the statistics table
            // through their type 6 entries.
            reportBuilder.buildReport(kidId, startDate, endDateMillis, eventIds.toString(), null);

            step = 3.3;
            List<ItemBinder> reportItems = reportBuilder.getItems();

            step = 3.4;
            // Second pass with setDetailed(false) over the same range and types; its items become
            // the calendar rows.
            reportBuilder.setDetailed(false);
            reportBuilder.buildReport(kidId, startDate, endDateMillis, eventIds.toString(), null);

            step = 3.5;
            List<ReportRow> rows = buildReportRows(reportBuilder.getItems());

            step = 4.0;
            String mainTitle = String.format(getString(R.string.report_view_title1), kid.getEventName());
            String statsTitle = String.format(getString(R.string.report_view_title2), AppUtils.formatDate("dd.MM.yyyy", startDate), AppUtils.formatDate("dd.MM.yyyy", endDate));
            String standardTitle = getString(R.string.report_view_title3);
            String data = getString(R.string.report_view_title4);

            // Создаем новый документ отчета
            step = 5.0;
            // ReportDocument keeps the current font size, styles and alignment as state, and each
            // setting applies to text added after it, so the order of setters and addText calls
            // sets the layout.
            ReportDocument document = new ReportDocument();

            step = 6.0;
            document.setFontSize(16);
            document.setFontStyles(ReportDocument.FontStyle.BOLD, ReportDocument.FontStyle.ITALIC);
            document.setAlignment(ReportDocument.Alignment.CENTER);
            document.addText(mainTitle);

            step = 7.0;
            document.setFontSize(14);
            document.setFontStyles(ReportDocument.FontStyle.NONE);
            document.addText(statsTitle);
            document.addLineBreak();
            document.addText((String) null);

            step = 8.0;
            document.setFontStyles(ReportDocument.FontStyle.BOLD);
            document.addText(standardTitle);

            step = 9.0;
            // Inside a table, addText with six strings writes the header row, so each data row
            // must supply six cells in the same column order.
            document.startTable();
            document.setFontStyles(ReportDocument.FontStyle.NONE);
            document.setFontSize(10);

            // Заголовки таблицы статистики
            document.setAlignment(ReportDocument.Alignment.CENTER);
            document.addText("Дни", "Общий сон", "Бодрствование", "Ночной сон", "Дневной сон", "Дневных снов");

            // Данные таблицы статистики
            for (ItemBinder binder : reportItems) {
                // Only type 6 items carry statistics; items whose standards group is null add no
                // row.
                if (binder.getItemType() == 6) {
                    step = 10.0;
                    StandardsItem item = (StandardsItem) binder;
                    StandardGroup standardsGroup = item.getStandards();

                    step = 11.0;
                    if (standardsGroup != null) {
                        // The getter order differs from the column order: the row is written as
                        // first, fifth, fourth, third, second, which matches the header order
                        // total sleep, wakefulness, night sleep, day sleep, nap count.
                        StandardValue allSleepColumn = standardsGroup.getFirst();
                        StandardValue nightSleepColumn = standardsGroup.getFourth();
                        StandardValue daySleepColumn = standardsGroup.getThird();
                        StandardValue napCountColumn = standardsGroup.getSecond();
                        StandardValue awakeColumn = standardsGroup.getFifth();

                        step = 12.0;
                        document.addTableRow(item.getTitle(),
                                String.valueOf(allSleepColumn.getValue()),
                                String.valueOf(awakeColumn.getValue()),
                                String.valueOf(nightSleepColumn.getValue()),
                                String.valueOf(daySleepColumn.getValue()),
                                String.valueOf(napCountColumn.getValue()));
                    }
                }
            }

            // The table must be closed before switching back to plain bold text for the next
            // heading.
            document.endTable();

            step = 13.0;
            document.setFontSize(14);
            document.setFontStyles(ReportDocument.FontStyle.BOLD);
            document.setAlignment(ReportDocument.Alignment.LEFT);
            document.addText((String) null);
            document.addText(data);

            step = 14.0;
            document.startTable();
            document.setFontStyles(ReportDocument.FontStyle.NONE);
            document.setFontSize(10);

            // Заголовки таблицы календаря
            document.addText("Дата", "Событие", "Начало", "Окончание", "Итого", "Примечание");

            // Данные таблицы календаря
            for (ReportRow row : rows) {
                // ReportRow is built with date, event, start, end, duration and comment in the
                // same order as these six headers.
                step = 15.0;
                document.addTableRow(row.getCells());
            }

            document.endTable();

            step = 16.0;
            // A write failure comes back as a RuntimeException and is wrapped again by the catch
            // below.
            writeReportFile(document.getContent());
        } catch (Exception e) {
            errorLog.reportError(196, step, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the event-type switches and sets default dates. Any exception is reported and leaves
     * the screen partly set up.
     */
    @TargetApi(24)
    private void setupViews(LayoutInflater inflater) {
        double step = 1;
        try {
            int tagItemId = R.id.tag_item_id;
            // A code that is not a real type id; it goes into typeList like any other code when
            // its switch is checked.
            int filterNoSleepAndSleepCode = -1000;

            kidInputLayout = rootView.findViewById(R.id.report_setting_kid_input);
            TextInputLayout fromDateInputLayout = rootView.findViewById(R.id.report_from_input_id);
            TextInputLayout toDateInputLayout = rootView.findViewById(R.id.report_to_input_id);

            kidEdit = rootView.findViewById(R.id.report_setting_kid_edit);
            fromDateEdit = rootView.findViewById(R.id.report_from_edit_id);
            toDateEdit = rootView.findViewById(R.id.report_to_edit_id);
            eventTypesBlock = rootView.findViewById(R.id.report_block_event_types_id);
            allEventsSwitch = rootView.findViewById(R.id.report_switch_all_events);

            resultText = rootView.findViewById(R.id.report_result_text);
            progressBar = rootView.findViewById(R.id.report_progress_send_log);
            createButton = rootView.findViewById(R.id.report_button_create);
            sendButton = rootView.findViewById(R.id.report_button_send);

            step = 2.0;
            BabyLifeApp application = BabyLifeApp.getInstance();
            AppDatabase db = application.getDatabase();

            step = 3.0;
            PropertyTypeDao databases = db.getPropertyTypeLinkDao();
            step = 4.0;
            // Switch order is the combined sleep filter first, then every type sorted by name,
            // then the children of parent 3.
            List<PropertyType> eventTypes = databases.getAllOrderedByName();
            step = 5.0;
            List<PropertyType> behaviors = databases.getByParentId(3);
            step = 6.0;
            List<Notice> eventTypesSwitchers = new ArrayList<>();

            step = 7.0;
            eventTypesSwitchers.add(new Notice(filterNoSleepAndSleepCode, getString(R.string.filter_sleep_and_no_sleep)));

            step = 8.0;
            for (PropertyType event : eventTypes) {
                int code = event.getPropId();
                String text = event.getName();

                eventTypesSwitchers.add(new Notice(code, text));
            }

            step = 9.0;
            for (PropertyType behavior : behaviors) {
                int code = behavior.getPropId();
                String text = behavior.getName();

                eventTypesSwitchers.add(new Notice(code, text));
            }

            step = 10.0;
            for (Notice eventType : eventTypesSwitchers) {
                step = 11.0;
                View view = inflater.inflate(R.layout.item_report_list, eventTypesBlock, false);

                step = 12.0;
                Switch eventSwitch = view.findViewById(R.id.report_switch_event);
                eventSwitch.setText(eventType.getText());
                eventSwitch.setChecked(eventType.isEnabled());
                // startGeneration reads this tag back to build the list of selected codes.
                eventSwitch.setTag(tagItemId, eventType.getCode());

                step = 13.0;
                eventTypesBlock.addView(view);
            }

            step = 14.0;
            // Defaults go through onDateTimeSet so that the tag, the text and the hidden status
            // and send button stay consistent, as if the user had picked them.
            onDateTimeSet(DateTimePicker.DateField.DATE_START, AppUtils.getMonthEndMillis(1));

            step = 15.0;
            onDateTimeSet(DateTimePicker.DateField.DATE_END, AppUtils.getMonthEndMillis(31));

            //Set logic
            step = 16.0;
            // All of these route to onClick, which switches on the view id.
            kidEdit.setOnClickListener(this);
            fromDateEdit.setOnClickListener(this);
            toDateEdit.setOnClickListener(this);
            allEventsSwitch.setOnClickListener(this);
            createButton.setOnClickListener(this);
            sendButton.setOnClickListener(this);
        } catch (Exception e) {
            errorLog.reportError(1, step, e);
        }
    }

    /**
     * Overwrites BabyLife_report.xml each time (append is false). sendReport and onPostExecute
     * rebuild the same path, so the name must change in all three places together.
     */
    private void writeReportFile(String reportFb2) {
        double step = 1;
        try {
            File outputDir = context.getExternalFilesDir(null);
            step = 2.0;
            // mkdirs returns false when the directory already exists, so the exists check
            // separates that case from a real failure; if neither holds, the method returns
            // without writing.
            if (!outputDir.mkdirs() && !outputDir.exists()) {
                return;
            }

            File outputFile = new File(outputDir, "BabyLife_report.xml");
            step = 3.0;
            FileWriter out = null;
            try {
                out = new FileWriter(outputFile, false);

                step = 4.0;
                out.write(reportFb2);
            } catch (IOException e) {
                // A write error is e-mailed from here and rethrown to the outer catch. The
                // stream is still closed in finally.
                errorLog.setMethodName(112);
                errorLog.emailReport(step, e);
                throw e;
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } catch (Exception e) {
            // Rethrown so generateReport fails too and ReportTask can show the error.
            errorLog.reportError(112, step, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Status 1 shows the message in the "installed" colour, any other value in the theme's error
     * colour. An empty message hides the label.
     */
    private void showStatus(String message, int status) {
        double step = 1;
        try {
            resultText.setText(message);

            step = 2.0;
            int statusColor = status == 1
                    ? ContextCompat.getColor(context, R.color.color_module_installed)
                    : AppUtils.resolveThemeAttr(context, R.attr.colorError);

            step = 3.0;
            resultText.setTextColor(statusColor);

            step = 4.0;
            resultText.setVisibility(AppUtils.hasText(message) ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            errorLog.reportError(182, step, e);
        }
    }

    private void startGeneration() {
        double step = 1;
        try {
            int tagKidId = R.id.tag_kid_id;
            int tagSelectDate = R.id.tag_select_date;
            int tagItemId = R.id.tag_item_id;

            // The kid tag is an Integer set in onActivityResult; toString and valueOf turn it back
            // into an int, and a missing tag counts as 0.
            int kidId = kidEdit.getTag(tagKidId) != null ? Integer.valueOf(kidEdit.getTag(tagKidId).toString()) : 0;

            if (kidId == 0) {
                kidInputLayout.setError(getString(R.string.report_kid_null));
                SnackbarHelper snackbar = SnackbarHelper.make(context, getString(R.string.report_kid_null));
                snackbar.setError(true);
                snackbar.show();
                return;
            }

            step = 2.0;
            // A date tag of 0 means unset, which is also what onDateTimeSet stores for a cleared
            // date.
            long fromDate = fromDateEdit.getTag(tagSelectDate) != null ? Long.valueOf(fromDateEdit.getTag(tagSelectDate).toString()) : 0;
            if (fromDate == 0) {
                fromDateEdit.setError(getString(R.string.edit_event_null_date));
                SnackbarHelper snackbar = SnackbarHelper.make(context, getString(R.string.edit_event_null_date));
                snackbar.setError(true);
                snackbar.show();
                return;
            }

            step = 3.0;
            long toDate = toDateEdit.getTag(tagSelectDate) != null ? Long.valueOf(toDateEdit.getTag(tagSelectDate).toString()) : 0;
            if (toDate == 0) {
                toDateEdit.setError(getString(R.string.edit_event_null_date));
                SnackbarHelper snackbar = SnackbarHelper.make(context, getString(R.string.edit_event_null_date));
                snackbar.setError(true);
                snackbar.show();
                return;
            }

            //Make items list
            step = 4.0;
            List<Integer> typeList = new ArrayList<>();
            // Collects the codes of checked switches in layout order, so -1000 is first when the
            // combined filter is on.
            for (int i = 0; i < eventTypesBlock.getChildCount(); i++) {
                Switch eventSwitch = (Switch) eventTypesBlock.getChildAt(i);
                if (eventSwitch.isChecked() && eventSwitch.getTag(tagItemId) != null) {
                    typeList.add(Integer.valueOf(eventSwitch.getTag(tagItemId).toString()));
                }
            }

            if (typeList.isEmpty()) {
                SnackbarHelper snackbar = SnackbarHelper.make(context, getString(R.string.report_event_null));
                snackbar.setError(true);
                snackbar.show();
                return;
            }

            step = 5.0;
            // A new task is made for each click; onPreExecute disables the create button, so a
            // second run can't start until onPostExecute enables it again.
            ReportTask reportLog = new ReportTask(kidId, fromDate, toDate, typeList);
            reportLog.execute();
        } catch (Exception e) {
            errorLog.reportError(32, step, e);
        }
    }

    private void sendReport() {
        double step = 1;
        try {
            File outputDir = context.getExternalFilesDir(null);
            step = 2.0;
            File file = new File(outputDir, "BabyLife_report.xml");

            step = 3.0;
            // If no report was generated yet, the click does nothing.
            if (file.exists()) {
                step = 3.1;
                // The authority string must match the FileProvider declared for the app, or
                // getUriForFile throws and the error is reported below.
                Uri attach = FileProvider.getUriForFile(context, "ru.NorneNia.BabyLife.App.fileprovider", file);

                step = 3.2;
                ArrayList<Uri> uris = new ArrayList<>();
                uris.add(attach);

                step = 4.0;
                EmailComposer emailComposer = EmailComposer.create(context);
                emailComposer.setSubject(getString(R.string.report_subject));
                emailComposer.setBody(getString(R.string.report_text));
                emailComposer.addAttachment(attach);
                emailComposer.send();

                // Logged once the compose request is sent, not once the mail is delivered.
                AnalyticsLogger.logEventWithFlag(context, "user_events", "report_send");
            }
        } catch (Exception e) {
            errorLog.reportError(197, step, e);
        }
    }

    private void clearStatus() {
        showStatus("", 1);
    }

    @Override
    public void onDateTimeSet(DateTimePicker.DateField field, long selectedTime) {
        double step = 1;
        try {
            int tagSelectDate = R.id.tag_select_date;

            // Any field other than DATE_START is treated as the end date.
            EditText targetEdit = field == DateTimePicker.DateField.DATE_START ? fromDateEdit : toDateEdit;

            step = 2.0;
            targetEdit.setTag(tagSelectDate, selectedTime);
            step = 3.0;
            targetEdit.setText(selectedTime == 0 ? "" : AppUtils.formatDate("dd.MM.yyyy", selectedTime));
            step = 4.0;
            // Changing either date clears the status and hides the send button, because the saved
            // file no longer matches the chosen range.
            showStatus("", 0);

            sendButton.setVisibility(View.GONE);
        } catch (Exception e) {
            errorLog.reportError(181, step, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        double step = 1;
        try {
            super.onActivityResult(requestCode, resultCode, data);

            step = 2.0;
            // The extra keys come from resolveText with fixed ids and must match the keys the
            // dialog activity writes.
            String errorModel = errorLog.resolveText(29);
            String errorKidName = errorLog.resolveText(33);

            String kidName = "";
            int kidId = 0;

            // A cancelled or empty result leaves the current kid selection unchanged.
            if (data == null) {
                return;
            }

            step = 3.0;
            Bundle result = data.getExtras();

            if (result != null) {
                kidId = result.getInt(errorModel);
                kidName = result.getString(errorKidName);
            }

            //Kid selected
            if (requestCode == 20002 && resultCode == -1) {
                step = 5.0;
                // An id of 0 clears the name, and the 0 tag then makes startGeneration refuse to
                // run.
                if (kidId == 0) {
                    kidEdit.setText("");
                } else {
                    kidEdit.setText(kidName);
                }

                step = 6.0;
                kidEdit.setTag(R.id.tag_kid_id, kidId);
            }
        } catch (Exception e) {
            errorLog.reportError(34, step, e);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and touch the views; doInBackground only
     * calls generateReport. errorMessage carries the outcome between them.
     */
    private class ReportTask extends AsyncTask<Void, Void, Void> {
        private int kidId;
        private long fromDate;
        private long toDate;
        private List<Integer> eventIds;
        /**
         * Empty after onPreExecute; non-empty text after doInBackground marks a failure.
         */
        private String errorMessage;

        public ReportTask(int kidId, long fromDate, long toDate, List<Integer> eventIds) {
            this.kidId = kidId;
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.eventIds = eventIds;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //Show progress bar
            progressBar.setVisibility(View.VISIBLE);

            //Hide send button and disable create button
            sendButton.setVisibility(View.GONE);
            createButton.setEnabled(false);

            //Hide status label
            clearStatus();

            //Reset error message
            errorMessage = "";
        }

        @Override
        protected Void doInBackground(Void... params) {
            //Create report
            try {
                // Exceptions are caught here rather than in AsyncTask, so onPostExecute always
                // runs and can show the exception text.
                generateReport(kidId, fromDate, toDate, eventIds);
            } catch (Exception e) {
                errorLog.setMethodName(145);
                errorMessage = e.toString();
                errorLog.emailReport(1.0, e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            double step = 1;
            try {
                super.onPostExecute(result);

                //Hide progress bar
                progressBar.setVisibility(View.GONE);

                //Enable create button
                createButton.setEnabled(true);

                step = 2.0;
                // On failure the message is shown in the error colour and the send button stays
                // hidden.
                if (AppUtils.hasText(errorMessage)) {
                    showStatus(errorMessage, 0);
                    return;
                }

                step = 3.0;
                // Rebuilds the path used by writeReportFile so the success message can show where
                // the file was saved.
                String path = context.getExternalFilesDir(null).getAbsolutePath() + "/";
                String filename = path + "BabyLife_report.xml";

                String message = String.format(getString(R.string.report_success), filename);
                showStatus(message, 1);

                sendButton.setVisibility(View.VISIBLE);
                AnalyticsLogger.logEventWithFlag(context, "user_events", "report_create");
            } catch (Exception e) {
                errorLog.setMethodName(8);
                showStatus(e.toString(), 0);
                errorLog.emailReport(step, e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        double step = 1;
        try {
            int id = v.getId();
            switch (id) {
                // Opens the dialog activity in kid-picker mode by putting -1 and 6 under keys from
                // resolveText; the result comes back to onActivityResult with request code 20002.
                case R.id.report_setting_kid_edit:
                    step = 6.0;
                    Intent intent = new Intent(context, ActivityDialogs.class);
                    String extraType = errorLog.resolveText(2);
                    String idLabel = errorLog.resolveText(24);

                    step = 7.0;
                    intent.putExtra(idLabel, -1);
                    intent.putExtra(extraType, 6);

                    step = 8.0;
                    startActivityForResult(intent, 20002);
                    break;
                case R.id.report_from_edit_id:
                    step = 2.0;
                    // The picker starts from the time stored in the edit field's tag, and setBound
                    // tells it which field the result is for when it calls onDateTimeSet.
                    DateTimePicker picker = DateTimePicker.createFromTag(context, fromDateEdit);
                    picker.setBound(DateTimePicker.DateField.DATE_START);
                    picker.setListener(this);
                    picker.showDatePicker();
                    break;
                case R.id.report_to_edit_id:
                    step = 3.0;
                    picker = DateTimePicker.createFromTag(context, toDateEdit);
                    picker.setBound(DateTimePicker.DateField.DATE_END);
                    picker.setListener(this);
                    picker.showDatePicker();
                    break;
                case R.id.report_switch_all_events:
                    step = 4.0;
                    // Copies the master switch's state onto each child switch, so all types are
                    // selected or cleared in one click.
                    for (int i = 0; i < eventTypesBlock.getChildCount(); i++) {
                        step = 5.0;
                        Switch eventSwitch = (Switch) eventTypesBlock.getChildAt(i);
                        eventSwitch.setChecked(allEventsSwitch.isChecked());
                    }
                    break;
                case R.id.report_button_create:
                    step = 9.0;
                    startGeneration();
                    break;
                case R.id.report_button_send:
                    step = 10.0;
                    sendReport();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            errorLog.reportError(27, step, e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, and the context is taken from this view; errorLog is then set
        // up before setupViews, whose catch needs it.
        rootView = inflater.inflate(R.layout.fragment_report, null);
        context = rootView.getContext();

        errorLog = new ErrorReporter(context);
        errorLog.setClassName(131);
        errorLog.setMethodName(0);

        setupViews(inflater);

        return rootView;
    }

}
