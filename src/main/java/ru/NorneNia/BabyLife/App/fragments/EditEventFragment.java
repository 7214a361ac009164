/*
 * Fragment screen that creates or edits one event for a kid. onCreateView inflates the layout,
 * builds the error reporter and calls bindViews, which reads kid and event ids from the host
 * activity's intent, loads the kid's name and either the stored event or a default start time,
 * then wires the click listeners. Clicks open date and time pickers or dialog activities, whose
 * results return through onDateTimeSet and onActivityResult and are written into fields and view
 * tags. The save menu item runs saveEvent, which reads those tags back, validates them, writes the
 * event and its tags, broadcasts a change and finishes the activity.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.cache.StandardsManager;
import ru.NorneNia.BabyLife.App.dao.EventDao2;
import ru.NorneNia.BabyLife.App.dao.KidDao;
import ru.NorneNia.BabyLife.App.dao.PropertyTypeDao;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.EventDetail;
import ru.NorneNia.BabyLife.App.dbModels.EventSummary;
import ru.NorneNia.BabyLife.App.dbModels.PropertyType;
import ru.NorneNia.BabyLife.App.events.DateTimeLabels;
import ru.NorneNia.BabyLife.App.k.MenuState;
import ru.NorneNia.BabyLife.App.ui.DateTimePicker;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.ui.EventTagManager;
import ru.NorneNia.BabyLife.App.ui.SnackbarHelper;
import ru.NorneNia.BabyLife.App.ui.AppUtils;

/**
 * Serves as the click listener for its own fields and as the listener that date pickers call back
 * with a chosen time in milliseconds.
 */
public class EditEventFragment extends Fragment implements View.OnClickListener,DateTimePicker.DateTimeListener {

    /**
     * Created in onCreateView before bindViews runs, because almost every method reports failures
     * through it together with the number of the last step it reached.
     */
    private ErrorReporter tracer;

    private View rootView;

    /** Контекст экрана */
    private Context context;

    /** Идентификатор ребенка */
    private int kidId = 0;

    /** Идентификатор события */
    private int eventId = 0;
    /**
     * Built in onCreate from the saved state; it decides whether the options menu is requested and
     * is written back in onSaveInstanceState.
     */
    private MenuState stateHelper;

    private TextInputLayout dateFromInput;
    private TextInputLayout eventInput;
    private TextInputLayout standardInput;
    /**
     * The date edits hold the chosen moment in milliseconds under the tag_select_date tag, and
     * saveEvent reads that tag rather than the text; the time edits only display the time part.
     */
    private EditText dateFromEdit;
    private EditText timeFromEdit;
    private EditText dateToEdit;
    private EditText timeToEdit;
    /**
     * The chosen event kind id is stored on this edit under tag_sleep_type_id, and saveEvent and
     * the tooth click read it from there.
     */
    private EditText eventEdit;
    private EditText commentEdit;
    private LinearLayout standardBlock;
    private EditText standardEdit;

    // UI — блок зубов (только при kind зуба)
    private LinearLayout toothBlock;
    private TextInputLayout toothInput;
    /**
     * The chosen tooth id sits on this edit under tag_tooth_id; 0 means no tooth, which saveEvent
     * rejects for tooth kinds.
     */
    private EditText toothEdit;
    private ImageView toothImage;

    // Справочники
    private StandardsManager toothCatalog;

    // Менеджер тегов события (chips)
    private EventTagManager propertiesManager;

    /** Установить выбранный зуб в edit */
    private void setToothValue(int teethId, String teethName) {
        // The step value marks how far the method got, so a report shows whether the text or the
        // tag assignment failed.
        tracer.setMethodName(153);
        // номер шага передаётся в отчёт об ошибке
        double step = 1.0;
        try {
            toothEdit.setText(teethName);
            step = 2.0;
            // saveEvent later turns this tag into the event cost for tooth kinds, so the text
            // alone is not enough.
            toothEdit.setTag(R.id.tag_tooth_id, teethId);
        } catch (Exception e) {
            tracer.emailReport(step, e);
        }
    }

    /** Заполнить поля события по свойству (сон, еда, зубы, стандарты, теги) */
    private void fillEventFields(int PropID, String PropName, Double cost) {
        // Called when a kind is picked, when an existing event loads and when a next kind is
        // passed in; it resets the dependent blocks, then shows either the measure block or the
        // tooth block depending on the catalog.
        tracer.setMethodName(31);
        double step = 1.0;
        try {
            eventEdit.setText(PropName);
            step = 2.0;
            // Storing the id in the tag is what makes the kind count for saving; the text shown is
            // only the name.
            eventEdit.setTag(R.id.tag_sleep_type_id, PropID);

            // загружаем теги по свойству
            propertiesManager.resetForEvent(PropID);

            // Both blocks are cleared and hidden first so that switching from one kind to another
            // leaves no stale value or visible block behind.
            step = 3.0;
            standardEdit.setText("");
            standardBlock.setVisibility(View.GONE);

            toothBlock.setVisibility(View.GONE);
            toothEdit.setText("");
            toothEdit.setTag(R.id.tag_tooth_id, 0);


            // не zуб — показываем свой блок если есть стандарт
            if (!toothCatalog.isToothCode(PropID)) {
                // A non-tooth kind with a measure label needs a numeric value; kinds without one
                // show neither block.
                if (toothCatalog.hasMeasureLabel(PropID)) {
                    step = 10.0;
                    // cost is null for a fresh choice, so the field stays empty; an edited event
                    // passes its stored value, e.g. 3.5 shows as "3.5".
                    if (cost != null) {
                        standardEdit.setText(String.valueOf(cost));

                    }
                    step = 11.0;
                    standardInput.setHint(toothCatalog.getUnitLabel(PropID));
                    standardBlock.setVisibility(View.VISIBLE);
                }
                // Non-tooth kinds end here whether or not the measure block was shown.
                return;
            }

            // zуб — показываем блок зубов
            step = 4.0;
            int iconId = toothCatalog.getToothIcon(PropID);
            // Without an icon the tooth block stays hidden and no tooth is filled in.
            if (iconId <= 0) return;

            step = 5.0;
            toothImage.setImageResource(iconId);
            toothEdit.setHint(toothCatalog.getUnitLabel(PropID));
            toothBlock.setVisibility(View.VISIBLE);
            step = 6.0;

            // A fresh tooth kind choice leaves the tooth empty until the user picks one.
            if (cost == null) return;

            // For tooth kinds the cost holds the tooth id, so a stored 12.0 becomes id 12.
            int currentActiveId = cost.intValue();
            step = 7.0;
            int side = toothCatalog.getToothSide(PropID);
            step = 8.0;
            // The displayed name depends on both the side given by the kind and the tooth id.
            String displayText = toothCatalog.getTeethLabel(side, currentActiveId);
            step = 9.0;
            setToothValue(currentActiveId, displayText);
        } catch (Exception e) {
            tracer.emailReport(step, e);
        }
    }

    /** Поиск компонентов экрана */
    private void bindViews(LayoutInflater inflater) {
        tracer.setMethodName(1);
        double step = 1.0;
        try {

            // The extra keys come from the reporter's text lookup; index 29 is the same one
            // onActivityResult uses for the returned id.
            String EXTRA_KID_ID = tracer.resolveText(4);
            String EXTRA_EVENT_ID = tracer.resolveText(29);
            String EXTRA_NEXT_EVENT_PROP_ID = tracer.resolveText(160);
            // The cast assumes the fragment sits in an Activity; context comes from the inflated
            // root view.
            Activity act = (Activity)context;
            step = 2.0;

            TextView kidNameEdit = rootView.findViewById(R.id.event_kid_name);
            dateFromInput = rootView.findViewById(R.id.event_input_d_from);
            dateFromEdit = rootView.findViewById(R.id.event_edit_d_from);
            timeFromEdit = rootView.findViewById(R.id.event_edit_t_from);
            dateToEdit = rootView.findViewById(R.id.event_edit_d_to);
            timeToEdit = rootView.findViewById(R.id.event_edit_t_to);
            eventInput = rootView.findViewById(R.id.event_input);

            eventEdit = rootView.findViewById(R.id.event_edit);
            commentEdit = rootView.findViewById(R.id.event_edit_comment);

            standardBlock = rootView.findViewById(R.id.event_block_for_standard);
            standardInput = rootView.findViewById(R.id.event_input_standard);
            standardEdit = rootView.findViewById(R.id.event_edit_standard);

            toothBlock = rootView.findViewById(R.id.event_block_tooth_for_standard);
            toothInput = rootView.findViewById(R.id.event_tooth_input_standard);
            toothEdit = rootView.findViewById(R.id.event_tooth_edit_standard);
            toothImage = rootView.findViewById(R.id.tooth_image);

            ChipGroup chipGroup = rootView.findViewById(R.id.block_property);
            Button btnAddProperty = rootView.findViewById(R.id.card_button_add);

            step = 2.1;
            // The end date field's icon clears the end time by passing 0, which onDateTimeSet
            // turns into empty fields and a zero tag.
            TextInputLayout dateToInput =rootView.findViewById(R.id.event_input_d_to);
            dateToInput.setEndIconOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDateTimeSet(DateTimePicker.DateField.DATE_END,0L);
                }
            });

            // Справочники
            step = 2.2;
            // Both helpers must exist before fillEventFields is called further down, since it
            // relies on them.
            toothCatalog = new StandardsManager(context);
            propertiesManager = new EventTagManager(context,this, inflater);
            step = 2.3;
            propertiesManager.setChipGroup(chipGroup);

            step = 3.0;
            // The ids are read from the host activity's intent, not from fragment arguments;
            // missing extras leave all ids at 0.
            Bundle arguments = act.getIntent().getExtras();
            int nextEventPropId = 0;
            if (arguments != null){
                kidId = arguments.getInt(EXTRA_KID_ID,0);
                eventId = arguments.getInt(EXTRA_EVENT_ID,0);
                nextEventPropId = arguments.getInt(EXTRA_NEXT_EVENT_PROP_ID,0);
            }

            step = 4.0;
            // With no kid the screen shows an error and attaches no listeners, and since no start
            // date is set, saveEvent stops at the missing date error.
            if (kidId == 0) {
                SnackbarHelper snack = SnackbarHelper.make(context,getString(R.string.edit_sleep_null_kid));
                snack.setError(true);snack.show();
            } else {

                // загружаем из БД
                step = 5.0;
                AppDatabase db = BabyLifeApp.getInstance().getDatabase();
                step = 6.0;
                KidDao kidDao = db.getPropertyTypeAttrDao();
                step = 7.0;
                kidNameEdit.setText(kidDao.getNameById(kidId));
                step = 8.0;
                // A non-zero eventId means editing: the stored event fills the form; otherwise a
                // new event starts at the current time.
                if (eventId != 0) {
                    step = 9.0;
                    EventDao2 eventDao = db.getSettingDao();
                    step = 10.0;
                    EventDetail event = eventDao.getEventById(eventId);
                    step = 11.0;
                    if (event != null) {
                        // A stored time of 0 means unset, so that field is left empty instead of
                        // showing the epoch.
                        if (event.getEventStart() != 0L) {
                            onDateTimeSet(DateTimePicker.DateField.DATE_START, event.getEventStart());
                        }
                        step = 12.0;
                        if (event.getEventEnd() != 0L) {
                            onDateTimeSet(DateTimePicker.DateField.DATE_END, event.getEventEnd());
                        }
                        step = 13.0;
                        if (AppUtils.hasText(event.getNote())) {

                            commentEdit.setText(event.getNote());
                        }
                        step = 14.0;
                        if (event.getEventPropId() != 0) {
                            // The event's detail note is passed as the displayed kind name,
                            // together with the stored cost for the measure or tooth block.
                            fillEventFields(event.getEventPropId(),event.getDetailNote(),event.getCost());
                        }
                        step = 15.0;
                        // загружаем существующие теги
                        propertiesManager.loadEventChips(eventId);
                    }


                } else {
                    // Новое событие
                    if (nextEventPropId != 0){
                        step = 16.0;
                        // A next kind id passed by the caller preselects that kind for the new
                        // event, if the lookup finds it.
                        PropertyTypeDao PropDao = db.getPropertyTypeLinkDao();
                        step = 17.0;
                        PropertyType nextPropType = PropDao.getById(nextEventPropId);
                        step = 18.0;
                        if (nextPropType != null){
                            fillEventFields(nextPropType.getPropId(),nextPropType.getName(),null);
                        }
                        step = 19.0;
                        // Both branches set the start to now, so a new event can be saved without
                        // touching the date.
                        onDateTimeSet(DateTimePicker.DateField.DATE_START, System.currentTimeMillis());
                    } else {
                        step = 20.0;
                        onDateTimeSet(DateTimePicker.DateField.DATE_START, System.currentTimeMillis());
                    }

                }
                step = 21.0;
                // Listeners are attached only when a kid is known, after the fields have been
                // filled.
                dateFromEdit.setOnClickListener(this);
                dateToEdit.setOnClickListener(this);
                timeFromEdit.setOnClickListener(this);
                timeToEdit.setOnClickListener(this);
                eventEdit.setOnClickListener(this);

                toothEdit.setOnClickListener(this);
                btnAddProperty.setOnClickListener(this);
            }

        } catch (Exception e) {
            tracer.emailReport(step, e);
        }
    }

    /** Сохранить данные в базу */
    private void saveEvent(){
        // The order of checks is start date, kind, then measure or tooth value; each failure shows
        // an error on its own input and leaves the screen open.
        tracer.setMethodName(32);
        double step = 1.0;
        try{
            long eventStart = 0L;
            if (dateFromEdit.getTag(R.id.tag_select_date) != null) {
                // The tag holds a Long from onDateTimeSet, so it is turned into text and parsed
                // back.
                eventStart = Long.valueOf(dateFromEdit.getTag(R.id.tag_select_date).toString());
            }
            // A zero start, whether from an unset or cleared field, blocks saving.
            if(eventStart==0L){
                dateFromInput.setError(getString(R.string.edit_event_null_date));
            } else {

                step = 2.0;
                long eventEnd= 0L;
                if (dateToEdit.getTag(R.id.tag_select_date) != null) {
                    eventEnd = Long.valueOf(dateToEdit.getTag(R.id.tag_select_date).toString());
                }

                step = 3.0;
                int EventPropId = 0;
                // The kind id tag is set by fillEventFields; without it the kind error is shown.
                if (eventEdit.getTag(R.id.tag_sleep_type_id) != null){
                    EventPropId = Integer.valueOf(eventEdit.getTag(R.id.tag_sleep_type_id).toString());
                }

                if (EventPropId == 0){
                    eventInput.setError(getString(R.string.edit_event_null));
                } else {
                    step = 4.0;
                    Double Cost= null;
                    // A measured non-tooth kind requires text in the value field; text that is not
                    // a number throws and goes to the report with step 4.1.
                    if (toothCatalog.hasMeasureLabel(EventPropId) && !toothCatalog.isToothCode(EventPropId)){
                        if(AppUtils.hasText(standardEdit.getText().toString())) {
                            step = 4.1;
                            Cost = Double.valueOf(standardEdit.getText().toString());
                        } else {
                            standardInput.setError(getString(R.string.edit_event_standard_null));
                            return;
                        }
                    }

                    step = 5.0;
                    // For tooth kinds the cost is the chosen tooth id, e.g. tag 12 gives 12.0; a
                    // null or 0 id shows the tooth error.
                    if (toothCatalog.isToothCode(EventPropId)){
                        step = 5.1;
                        if (toothEdit.getTag(R.id.tag_tooth_id) != null){
                            Cost = Double.valueOf(toothEdit.getTag(R.id.tag_tooth_id).toString());
                        }
                        step = 5.2;
                        if (Cost == null || Cost == 0){
                            toothInput.setError(getString(R.string.edit_event_tooth_null));
                            return;
                        }
                    }

                    step = 6.0;
                    String detailNote = commentEdit.getText().toString();
                    // The comment is trimmed only when it has text, so an empty comment is saved
                    // as it is.
                    if (AppUtils.hasText(detailNote)) {
                        detailNote = detailNote.trim();
                    }

                    step = 7.0;
                    EventSummary entity = new EventSummary(kidId,2,EventPropId, eventStart, eventEnd, detailNote);
                    step = 8.0;
                    boolean isNew = true;
                    // An existing id is set on the entity and isNew becomes false so the tag
                    // saving step can tell an edit from a new event.
                    if (eventId > 0){
                        entity.setEventId(eventId);
                        isNew = false;
                    }
                    step = 8.1;
                    // Cost stays unset for kinds that have neither a measure nor a tooth.
                    if (Cost != null){
                        entity.setCost(Cost);
                    }

                    step = 9.0;
                    AppDatabase db = BabyLifeApp.getInstance().getDatabase();
                    step = 10.0;
                    EventDao2 eventDao = db.getSettingDao();
                    step = 11.0;
                    // The returned row id replaces eventId, so the tags below are attached to the
                    // row just written.
                    long id = eventDao.insertMeasurement(entity);
                    eventId = (int) id;

                    // Сохранить теги через отдельный метод
                    step = 12.0;
                    propertiesManager.saveTags(eventId, isNew);


                    step = 20.0;
                    // The local broadcast lets other screens listening for this action reload
                    // their data after the change.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ru.NorneNia.BabyLife.ChangeFilterData"));

                    step = 21.0;
                    final Activity act = (Activity)context;
                    Intent intent = new Intent();
                    step = 22.0;
                    // The result key uses lookup index 33, the same index onActivityResult uses
                    // for the returned name.
                    String dataKey = tracer.resolveText(33);
                    step = 23.0;
                    intent.putExtra(dataKey,getString(R.string.edit_event_success));
                    // The caller receives RESULT_OK with a success message, and the activity
                    // closes.
                    act.setResult(Activity.RESULT_OK, intent);
                    act.finish();
                }
            }

        } catch (Exception e){
            tracer.emailReport(step, e);
        }
    }

    /** Установить значение в поле даты и времени по типу поля */
    @Override
    public void onDateTimeSet(DateTimePicker.DateField fieldType, long selectedMs) {
        // This callback sets no method name of its own and reports through reportError with its
        // own code.
        double step = 1.0;
        try {
            DateTimeLabels labels = new DateTimeLabels(selectedMs);
            step = 2.0;

            EditText dateEdit;
            EditText timeEdit;

            // Any field type other than DATE_START is treated as the end field.
            if (fieldType == DateTimePicker.DateField.DATE_START) {
                dateEdit = dateFromEdit;
                timeEdit = timeFromEdit;
            } else {
                dateEdit = dateToEdit ;
                timeEdit = timeToEdit;
            }

            step = 3.0;
            // The tag is written even for 0, which is how clearing works: saveEvent reads 0 as not
            // set.
            dateEdit.setTag(R.id.tag_select_date, selectedMs);

            step = 4.0;
            // Zero empties both fields instead of formatting a time.
            if (selectedMs == 0L) {
                dateEdit.setText("");
                timeEdit.setText("");
            } else {
                step = 5.0;
                dateEdit.setText(labels.getDate());
                timeEdit.setText(labels.getTime());
            }
        } catch (Exception e) {
            tracer.reportError(181, step, e);
        }
    }

    /** Обработка завершения диалоговых окон: выбор из списка, зуб (свой блок), теги */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Results from the kind dialog, the tooth dialog and the tag picker all arrive here and
        // are told apart by request code.
        tracer.setMethodName(34);
        double step = 1.0;
        try{
            super.onActivityResult(requestCode, resultCode, data);
            step = 2.0;
            String EXTRA_ID = tracer.resolveText(29);
            String EXTRA_NAME = tracer.resolveText(33);
            String EXTRA_VALUE = tracer.resolveText(255);
            step = 3.0;

            // A null intent is ignored entirely; an intent without extras is handled with id 0,
            // value 0 and an empty name.
            if(data != null){
                Bundle extras = data.getExtras();
                int id;
                String name;
                int value;

                if(extras != null){
                    // A missing id defaults to 0 in the bundle lookup.
                    id = extras.getInt(EXTRA_ID);
                    value = extras.getInt(EXTRA_VALUE, 0);
                    name = extras.getString(EXTRA_NAME);
                } else {
                    id = 0;
                    value = 0;
                    name = "";
                };

                // Request code 4 matches the kind dialog started from the event field in onClick.
                if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
                    step = 5.0;
                    fillEventFields(id,name,null);
                };

                // Request code 20005 matches the tooth dialog started from the tooth field.
                if (requestCode == 20005 && resultCode == Activity.RESULT_OK) {
                    step = 7.0;
                    setToothValue(id,name);
                };

                // Результат выбора тега → делегируем менеджеру
                if (requestCode == 33 && resultCode == Activity.RESULT_OK) {
                    // Request code 33 is not started in this class; its result is handed to the
                    // tag manager with the id, name and value.
                    step = 9.0;
                    propertiesManager.onTagPicked(id, name, value);
                };
            }

        } catch (Exception e){
            tracer.emailReport(step, e);
        }
    }

    /** Открытие диалоговых окон: выбор даты, времени, вида и количества, зуба (свой блок), тега */
    @Override
    public void onClick(View v) {
        tracer.setMethodName(27);
        double step = 1.0;
        try {
            // Dialog extra keys come from the reporter's text lookup; the values put under them
            // are passed through to ActivityDialogs as they stand.
            String EXTRA_DIALOG = tracer.resolveText(2);
            String EXTRA_DIALOG_KIND = tracer.resolveText(24);
            String EXTRA_VALUE = tracer.resolveText(47);
            step = 2.0;

            DateTimePicker picker;
            switch (v.getId()) {
                case R.id.card_button_add:
                    step = 7.1;
                    propertiesManager.openTagDialog();
                    break;

                case R.id.event_edit_d_from:
                    step = 4.1;
                    // The picker is built from the date edit's tag because only the date edits
                    // hold the milliseconds; the time field click below does the same.
                    picker = DateTimePicker.createFromTag(context, dateFromEdit);
                    picker.setBound(DateTimePicker.DateField.DATE_START);
                    picker.setListener(this);

                    picker.showDatePicker();
                    break;
                case R.id.event_edit_d_to:
                    step = 5.1;
                    picker = DateTimePicker.createFromTag(context, dateToEdit);
                    picker.setBound(DateTimePicker.DateField.DATE_END);
                    picker.setListener(this);

                    picker.showDatePicker();
                    break;

                case R.id.event_edit_t_from:
                    step = 6.1;
                    // Time edits use the date edit's tag too, so a time change keeps the chosen
                    // date and returns through onDateTimeSet for the same bound.
                    picker = DateTimePicker.createFromTag(context, dateFromEdit);
                    picker.setBound(DateTimePicker.DateField.DATE_START);
                    picker.setListener(this);
                    picker.showTimePicker();
                    break;
                case R.id.event_edit_t_to:
                    step = 7.1;
                    picker = DateTimePicker.createFromTag(context, dateToEdit);
                    picker.setBound(DateTimePicker.DateField.DATE_END);
                    picker.setListener(this);
                    picker.showTimePicker();
                    break;

                case R.id.event_edit:
                    step = 3.1;
                    Intent intentSleep = new Intent(context, ActivityDialogs.class);
                    step = 3.2;
                    intentSleep.putExtra(EXTRA_DIALOG_KIND, 3);
                    intentSleep.putExtra(EXTRA_DIALOG, 6);
                    step = 3.3;
                    // The request code 4 here is what onActivityResult checks to route the result
                    // to fillEventFields.
                    startActivityForResult(intentSleep, 4);
                    break;

                // Зуб (только после выбора kind) — свой блок
                case R.id.event_tooth_edit_standard:
                    // The tooth dialog gets the current kind id, or 0 when no kind has been picked
                    // yet.
                    step = 8.0;
                    int kindId = 0;
                    if (eventEdit.getTag(R.id.tag_sleep_type_id) != null){

                        kindId = Integer.valueOf(eventEdit.getTag(R.id.tag_sleep_type_id).toString());
                    }
                    step = 8.1;
                    Intent intentTooth = new Intent(context, ActivityDialogs.class);
                    step = 8.2;
                    intentTooth.putExtra(EXTRA_DIALOG_KIND, -2);
                    intentTooth.putExtra(EXTRA_VALUE, kindId);
                    intentTooth.putExtra(EXTRA_DIALOG, 6);
                    step = 8.3;
                    // Request code 20005 routes the chosen tooth back to setToothValue.
                    startActivityForResult(intentTooth, 20005);
                    break;

            }
        } catch (Exception e){
            tracer.emailReport(step, e);
        }
    }

    /** Метод запуска фрагмента */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        stateHelper = new MenuState(getContext(),savedInstanceState);
        // The options menu is requested only when the saved state says it was not already created.
        if (!stateHelper.getMenuCreated()) {
            setHasOptionsMenu(true);
        }
    }

    /** Создание меню */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_save, menu);
    }

    /** Инициалиция экрана  */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without a parent, and its context becomes the screen context used
        // by the reporter, helpers and dialogs.
        rootView = inflater.inflate(R.layout.fragment_edit_event, null);
        context = rootView.getContext();
        tracer = new ErrorReporter(context);
        tracer.setClassName(28);
        tracer.setMethodName(0);

        // bindViews runs only after the tracer exists, because it reports its own failures through
        // it.
        bindViews(inflater);

        return rootView;
    }

    /** Обработка нажатия кнопки меню */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        double step = 1.0;
        try {
            // Only the save item is handled here; saveEvent does its own validation and closes the
            // screen on success.
            if (item.getItemId()== R.id.menu_value_save) {
                step = 2.0;
                saveEvent();
            }
        } catch (Exception e){
            tracer.reportError(5, step, e);
        }
        // The base handler is called for every item, including after a save.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The menu state is written so that onCreate can restore it after recreation.
        stateHelper.saveState(outState);
    }
}
