/*
 * Shows the form for adding or editing one sleep record of a kid. bindViews reads the kid and
 * record ids from the host activity's intent and loads the kid's name. For an existing record it
 * also loads start, end, note, place and tags from the database; otherwise it prefills the start
 * with the current time. The chosen timestamps live as tags on the date EditTexts (written by
 * onDateTimeSet), and the place id lives as a tag on placeEdit (written by setPlace), and
 * saveSleep reads those tags back instead of parsing text. Saving checks the range, rejects
 * overlaps, writes the record and its tags, notifies listeners and the widget, and finishes the
 * activity with a success message.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.dao.EventDao2;
import ru.NorneNia.BabyLife.App.dao.KidDao;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.EventBase;
import ru.NorneNia.BabyLife.App.dbModels.EventDetail;
import ru.NorneNia.BabyLife.App.dbModels.EventSummary;
import ru.NorneNia.BabyLife.App.events.DateTimeLabels;
import ru.NorneNia.BabyLife.App.k.MenuState;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.DateTimePicker;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.ui.EventTagManager;
import ru.NorneNia.BabyLife.App.ui.SettingsServiceStarter;
import ru.NorneNia.BabyLife.App.widgets.WidgetApp;

//Форма ввода и редактирования события сна
public class EditSleepFragment extends Fragment implements View.OnClickListener, DateTimePicker.DateTimeListener
{
    /**
     * Taken from the inflated view and cast to Activity in bindViews and saveSleep, so the
     * fragment expects to sit directly in an Activity.
     */
    private Context context;
    private View rootView;
    private EditText dateFromEdit;
    private EditText timeFromEdit;
    private EditText dateToEdit;
    private EditText timeToEdit;
    private EditText placeEdit;
    private EditText commentEdit;
    private TextInputLayout dateFromInput;
    private TextInputLayout dateToInput;
    private TextView dateErrorText;
    /**
     * Tag chip controller created in bindViews and shared by onClick (opens the tag dialog),
     * onActivityResult (receives a picked tag) and saveSleep (persists the tags).
     */
    private EventTagManager propertyPicker;
    private ChipGroup propertyGroup;
    /**
     * Built in onCreate from the saved state; it decides whether the options menu is enabled and
     * writes its state back in onSaveInstanceState.
     */
    private MenuState stateHelper;
    /**
     * Stays 0 when the intent carries no kid; bindViews then stops early with a snackbar.
     */
    private int kidId = 0;
    /**
     * From the intent: -100 means find the kid's sleep by kid id, a positive value means edit that
     * record, anything else means a new record. After a save it holds the id returned by
     * insertMeasurement.
     */
    private int sleepId = 0;
    private ErrorReporter er;

    //Установка места сна
    private void setPlace(int placeId, String placeName)
    {
        double debugStep = 1;
        er.setMethodName(44);
        try
        {
            // Id 0 clears the text and ignores placeName, which is how the clear icon removes the
            // place.
            if (placeId == 0)
            {
                placeEdit.setText("");
            }
            else
            {
                placeEdit.setText(placeName);
            }
            debugStep = 2;
            // The id, not the text, is what saveSleep reads; a stored 0 fails its iSleepType > 0
            // check, so no place is written.
            placeEdit.setTag(R.id.tag_sleep_type_id, placeId);
        }
        catch (Exception e)
        {
            er.emailReport(debugStep, e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //Меню относящиеся к фрагменту
        stateHelper = new MenuState(getContext(), savedInstanceState);
        // The options menu is enabled only when stateHelper reports it was not already created for
        // this saved state.
        if (!stateHelper.getMenuCreated())
        {
            setHasOptionsMenu(true);
        }
    }

    //Инициализация виджетов страницы
    private void bindViews(LayoutInflater inflater)
    {
        // Replaced by the intent's "dbg" string when extras exist; it is only used in the error
        // details in the catch block.
        String debugDetails = "000";
        double debugStep = 1;
        EventDetail recordItem = null;
        // Stays null until step 9, so the error details show whether the -100 lookup had been
        // reached when an exception occurred.
        Boolean findByKid = null;
        try
        {
            //Ключи параметров
            String keyKid = er.resolveText(4);
            String keyId = er.resolveText(29);
            Activity rootActivity = (Activity) context;

            //Ссылки на виджеты
            debugStep = 2;
            TextView kidName = rootView.findViewById(R.id.sleep_kid_name);
            dateFromInput = rootView.findViewById(R.id.sleep_input_d_from);
            dateFromEdit = rootView.findViewById(R.id.sleep_edit_d_from);
            timeFromEdit = rootView.findViewById(R.id.sleep_edit_t_from);
            dateToInput = rootView.findViewById(R.id.sleep_input_d_to);
            dateToEdit = rootView.findViewById(R.id.sleep_edit_d_to);
            timeToEdit = rootView.findViewById(R.id.sleep_edit_t_to);
            placeEdit = rootView.findViewById(R.id.sleep_edit_place);
            commentEdit = rootView.findViewById(R.id.sleep_edit_comment);
            propertyGroup = rootView.findViewById(R.id.block_property);
            dateErrorText = rootView.findViewById(R.id.sleep_date_err);
            Button bAdd = rootView.findViewById(R.id.card_button_add);

            //Обработчик нажатия на кнопку удаления окончания (дата и время)
            debugStep = 2.1;
            // Clearing the end passes timestamp 0, which empties both end fields and stores 0 in
            // the tag; saveSleep then treats the sleep as open-ended.
            dateToInput.setEndIconOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onDateTimeSet(DateTimePicker.DateField.DATE_END, 0);
                }
            });

            //Обработчик нажатия на кнопку удаления места
            debugStep = 2.2;
            TextInputLayout placeLayout = rootView.findViewById(R.id.sleep_input_place);
            placeLayout.setEndIconOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    setPlace(0, "");
                }
            });

            //Контроллер и компонент тегов
            debugStep = 2.3;
            propertyPicker = new EventTagManager(context, this, inflater);
            debugStep = 2.4;
            propertyPicker.setChipGroup(propertyGroup);
            // The chips are reset with -100 before any record id is known; an existing record's
            // chips are loaded later at step 16.
            propertyPicker.resetForEvent(-100);

            //Параметры открытия фрагмента
            debugStep = 3;
            Bundle bundle = rootActivity.getIntent().getExtras();
            if (bundle != null)
            {
                kidId = bundle.getInt(keyKid, 0);
                sleepId = bundle.getInt(keyId, 0);
                debugDetails = bundle.getString("dbg", "000");
            }

            debugStep = 4;
            // This returns before step 18, so no field or button gets its click listener and the
            // form stays inert.
            if (kidId == 0)
            {
                AppUtils.showSnackbar(context, rootView, getString(R.string.edit_sleep_null_kid), 0);
                return;
            }

            debugStep = 5;
            AppDatabase db = BabyLifeApp.getInstance().getDatabase();
            debugStep = 6;
            EventDao2 eventDao = db.getSettingDao();
            debugStep = 7;
            KidDao attrDao = db.getPropertyTypeAttrDao();
            debugStep = 8;
            String calculatedName = attrDao.getNameById(kidId);
            kidName.setText(calculatedName);

            //Добавление или редактирование
            debugStep = 9;
            // -100 is the sentinel for "no id given, use the kid's sleep".
            findByKid = sleepId == -100;
            if (findByKid)
            {
                //Находим событие сна ребенка
                sleepId = eventDao.getMeasurementByEvent(kidId).getEventId();
            }
            debugStep = 10;
            // Zero or negative ids (a new record) skip loading and go to the default branch.
            if (sleepId > 0)
            {
                //Получаем значения из БД
                debugStep = 11;
                recordItem = eventDao.getEventById(sleepId);
                if (recordItem == null)
                {
                    debugStep = 11.2;
                    // If the id points to no record, the host activity is closed instead of
                    // showing an empty edit form.
                    if (getActivity() != null)
                    {
                        getActivity().finish();
                    }
                    return;
                }
                debugStep = 12;
                // A stored 0 means no start; the fields stay empty and the date tag stays null,
                // which saveSleep reads as 0.
                if (recordItem.getEventStart() != 0)
                {
                    debugStep = 12.1;
                    onDateTimeSet(DateTimePicker.DateField.DATE_START, recordItem.getEventStart());
                }

                debugStep = 13;
                // An open-ended record leaves the end fields empty and the end tag null, which
                // saveSleep also treats as 0.
                if (recordItem.getEventEnd() != 0)
                {
                    onDateTimeSet(DateTimePicker.DateField.DATE_END, recordItem.getEventEnd());
                }

                debugStep = 14;
                if (AppUtils.hasText(recordItem.getNote()))
                {
                    commentEdit.setText(recordItem.getNote());
                }

                debugStep = 15;
                // Only a positive place id is shown, and it is shown with the record's detail note
                // as its text.
                if (recordItem.getEventPropId() > 0)
                {
                    setPlace(recordItem.getEventPropId(), recordItem.getDetailNote());
                }

                //Теги
                debugStep = 16;
                propertyPicker.loadEventChips(sleepId);
            }
            else
            {
                //Текущие значения по умолчанию
                debugStep = 17;
                // A new sleep starts "now" and has no end until the user picks one.
                long currentTime = System.currentTimeMillis();
                onDateTimeSet(DateTimePicker.DateField.DATE_START, currentTime);
            }

            //Обработчики нажатия на поля даты, времени, места и кнопку добавления
            debugStep = 18;
            // Listeners are attached last, so a click cannot reach onClick before the fields hold
            // their loaded values.
            dateFromEdit.setOnClickListener(this);
            dateToEdit.setOnClickListener(this);
            timeFromEdit.setOnClickListener(this);
            timeToEdit.setOnClickListener(this);
            placeEdit.setOnClickListener(this);
            bAdd.setOnClickListener(this);
        }
        catch (Exception e)
        {
            // The context is attached before reporting, and recordItem may still be null at this
            // point.
            er.setDetails(kidId, sleepId, findByKid, recordItem == null ? "null" : recordItem.getDetailType(), debugDetails);
            er.reportError(1, debugStep, e);
        }
    }

    @Nullable
    @Override
    //Создание представления фрагмента
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        //Инициализация представления по умолчанию
        rootView = inflater.inflate(R.layout.fragment_edit_sleep, null);
        // This context is used both to create er and to open pickers and dialogs.
        context = rootView.getContext();

        // er must exist before bindViews runs, because bindViews, setPlace and onDateTimeSet all
        // report through it.
        er = new ErrorReporter(context);
        er.setClassName(43);
        er.setMethodName(0);

        //Инициализация виджетов
        bindViews(inflater);
        return rootView;
    }

    //Меню фрагмента с кнопкой сохранения
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_fragment_save, menu);
    }

    @Override
    //Обработка результата диалогов выбора места сна и тегов
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        double debugStep = 1;
        er.setMethodName(34);
        try
        {
            super.onActivityResult(requestCode, resultCode, data);
            debugStep = 2;
            //Ключи параметров
            String keyId = er.resolveText(29);
            String keyName = er.resolveText(33);
            String keyParent = er.resolveText(255);

            debugStep = 3;
            //Возвратные значения
            int timeTypeId = 0;
            int parentId = 0;
            String timeTypeName = "";
            if (data != null)
            {
                Bundle bundle = data.getExtras();
                if (bundle != null)
                {
                    timeTypeId = bundle.getInt(keyId);
                    parentId = bundle.getInt(keyParent, 0);
                    timeTypeName = bundle.getString(keyName);
                }

                // Code 4 matches the place dialog started from the sleep_edit_place click in
                // onClick.
                if (requestCode == 4 && resultCode == Activity.RESULT_OK)
                {
                    //Вызов меню выбора значения, устанавливаем место сна
                    debugStep = 5;
                    setPlace(timeTypeId, timeTypeName);
                }

                // Results with code 33 go to propertyPicker together with parentId, which comes
                // from the result's keyParent extra.
                if ((requestCode == 33) && (resultCode == Activity.RESULT_OK))
                {
                    debugStep = 7;
                    propertyPicker.onTagPicked(timeTypeId, timeTypeName, parentId);
                }
            }
        }
        catch (Exception e)
        {
            er.emailReport(debugStep, e);
        }
    }

    //Обработчик нажатий на поля формы и кнопку добавления тега
    @Override
    public void onClick(View view)
    {
        double debugStep = 1;
        er.setMethodName(27);
        try
        {
            String keyType = er.resolveText(2);
            String keyDialog = er.resolveText(24);
            er.resolveText(30);
            debugStep = 2;
            switch (view.getId())
            {
                case R.id.sleep_edit_d_from: //Назначение даты начала
                    debugStep = 4.1;
                    DateTimePicker dateTimePickerStart;
                    // createFromTag starts the picker from the timestamp stored in dateFromEdit's
                    // tag.
                    dateTimePickerStart = DateTimePicker.createFromTag(context, dateFromEdit);
                    dateTimePickerStart.setBound(DateTimePicker.DateField.DATE_START);
                    dateTimePickerStart.setListener(this);
                    dateTimePickerStart.showDatePicker();
                    break;
                case R.id.sleep_edit_d_to: //Назначение даты окончания
                    debugStep = 5.1;
                    DateTimePicker dateTimePickerEnd;
                    dateTimePickerEnd = DateTimePicker.createFromTag(context, dateToEdit);
                    dateTimePickerEnd.setBound(DateTimePicker.DateField.DATE_END);
                    dateTimePickerEnd.setListener(this);
                    dateTimePickerEnd.showDatePicker();
                    break;
                case R.id.sleep_edit_t_from:
                    debugStep = 6.1;
                    DateTimePicker dateTimePickerStartTime;
                    // The time picker is also built from dateFromEdit because only the date field
                    // holds the timestamp tag; the time fields carry none.
                    dateTimePickerStartTime = DateTimePicker.createFromTag(context, dateFromEdit);
                    dateTimePickerStartTime.setBound(DateTimePicker.DateField.DATE_START);
                    dateTimePickerStartTime.setListener(this);
                    dateTimePickerStartTime.showTimePicker();
                    break;
                case R.id.sleep_edit_t_to:
                    debugStep = 7.1;
                    DateTimePicker dateTimePickerEndTime;
                    // The same applies to the end: dateToEdit's tag gives the end time picker its
                    // starting value.
                    dateTimePickerEndTime = DateTimePicker.createFromTag(context, dateToEdit);
                    dateTimePickerEndTime.setBound(DateTimePicker.DateField.DATE_END);
                    dateTimePickerEndTime.setListener(this);
                    dateTimePickerEndTime.showTimePicker();
                    break;
                case R.id.sleep_edit_place: //Вызов диалога для выбора значения из меню
                    debugStep = 3.1;
                    Intent dialog = new Intent(context, ActivityDialogs.class);
                    debugStep = 3.2;
                    // The dialog's result comes back through onActivityResult with request code 4.
                    dialog.putExtra(keyDialog, 2);
                    dialog.putExtra(keyType, 6);
                    debugStep = 3.3;
                    startActivityForResult(dialog, 4);
                    break;
                case R.id.card_button_add: //Добавление значения тега
                    debugStep = 8.1;
                    propertyPicker.openTagDialog();
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            er.emailReport(debugStep, e);
        }
    }

    //Обработчик выбора даты из диалога выбора
    @Override
    public void onDateTimeSet(DateTimePicker.DateField field, long dateTime)
    {
        double debugStep = 1;
        try
        {
            // A single timestamp feeds both the date and the time labels of the chosen pair of
            // fields.
            DateTimeLabels labels = new DateTimeLabels(dateTime);
            debugStep = 2;
            EditText targetDate;
            EditText targetTime;
            // Any field other than DATE_START writes to the end pair.
            if (field == DateTimePicker.DateField.DATE_START)
            {
                targetDate = dateFromEdit;
                targetTime = timeFromEdit;
            }
            else
            {
                targetDate = dateToEdit;
                targetTime = timeToEdit;
            }
            debugStep = 3;
            // The tag is set before the text and is set even for 0, so a cleared end reaches
            // saveSleep as 0 and not as a stale value.
            targetDate.setTag(R.id.tag_select_date, dateTime);
            debugStep = 4;
            // 0 means "cleared"; the labels built above are not used in that case.
            if (dateTime == 0)
            {
                targetDate.setText("");
                targetTime.setText("");
            }
            else
            {
                debugStep = 5;
                targetDate.setText(labels.getDate());
                targetTime.setText(labels.getTime());
            }
        }
        catch (Exception e)
        {
            er.reportError(181, debugStep, e);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        double debugStep = 1;
        er.setMethodName(5);
        try
        {
            switch (item.getItemId())
            {
                case R.id.menu_value_save:
                    debugStep = 3;
                    saveSleep();
                    break;
            }
        }
        catch (Exception e)
        {
            er.emailReport(debugStep, e);
        }
        // The superclass result is returned whether or not the save branch ran.
        return super.onOptionsItemSelected(item);
    }

    //Логика сохранения сна
    private void saveSleep()
    {
        double debugStep = 1;
        er.setMethodName(32);
        try
        {
            //Дата от и до
            Object tagDateStart = dateFromEdit.getTag(R.id.tag_select_date);
            long nDateStart;
            if (tagDateStart != null)
            {
                // The tag holds a boxed long put there by onDateTimeSet, and its string form is
                // parsed back.
                nDateStart = Long.valueOf(tagDateStart.toString());
            }
            else
            {
                nDateStart = 0;
            }

            // A missing start blocks saving with an error on the start input.
            if (nDateStart == 0)
            {
                //Не выбрали дату начала сна
                dateFromInput.setError(getString(R.string.edit_sleep_null_active_from));
                return;
            }

            debugStep = 2;
            long nDateEnd;
            Object tagDateEnd = dateToEdit.getTag(R.id.tag_select_date);
            if (tagDateEnd != null)
            {
                nDateEnd = Long.valueOf(tagDateEnd.toString());
            }
            else
            {
                nDateEnd = 0;
            }

            debugStep = 3;
            if (nDateEnd != 0)
            {
                // An end equal to the start is also rejected. For example, start 10:00 and end
                // 10:00 marks both inputs with errors.
                if (nDateEnd <= nDateStart)
                {
                    dateFromInput.setError(getString(R.string.edit_sleep_active_from_big));
                    dateToInput.setError(getString(R.string.edit_sleep_active_to_small));
                    return;
                }
            }

            debugStep = 4;
            AppDatabase db = BabyLifeApp.getInstance().getDatabase();
            debugStep = 5;
            EventDao2 eventDao = db.getSettingDao();

            //Если дата окончания не указана
            if (nDateEnd == 0)
            {
                debugStep = 6;
                EventSummary openedRecord = eventDao.getMeasurementByKidAndEvent(kidId, sleepId);
                // If the DAO returns a record with a non-zero id for this kid and sleepId, the
                // open end is refused with an error on the end input, a snackbar and the date
                // error line.
                if (openedRecord != null && openedRecord.getEventId() != 0)
                {
                    dateToInput.setError(getString(R.string.edit_sleep_null_active_to));
                    debugStep = 7;
                    AppUtils.showSnackbar(context, rootView, getString(R.string.edit_sleep_null_active_to_text), 0);
                    showDateError(getString(R.string.edit_sleep_null_active_to_text));
                    return;
                }
            }

            debugStep = 8;
            // The check receives nDateEnd even when it is 0; any returned record blocks the save.
            EventBase intersectRecord = eventDao.getMeasurementByRange(kidId, sleepId, nDateStart, nDateEnd);
            if (intersectRecord != null)
            {
                //События лежат в одном периоде
                dateFromInput.setError(getString(R.string.edit_sleep_period_double));
                dateToInput.setError(getString(R.string.edit_sleep_period_double));

                //Получаем и показываем даты пересекающихся событий
                long intersectStart = intersectRecord.getEventStart();
                long intersectEnd = intersectRecord.getEventEnd();
                // An open-ended conflicting record is shown as running until the current moment.
                if (intersectEnd == 0)
                {
                    intersectEnd = System.currentTimeMillis();
                }

                //Вывод пересечения дат
                debugStep = 9;
                AppUtils.showSnackbar(context, rootView, getString(R.string.edit_sleep_period_double_text), 0);
                showDateError(String.format(getString(R.string.edit_sleep_period_double_text_info)
                        , AppUtils.formatDate("dd.MM.yyyy HH:mm", intersectStart)
                        , AppUtils.formatDate("dd.MM.yyyy HH:mm", intersectEnd)));
                return;
            }

            debugStep = 10;
            EventSummary saveRecord;
            int iSleepType;
            Object tagSleepType = placeEdit.getTag(R.id.tag_sleep_type_id);
            if (tagSleepType != null)
            {
                // The place id tag set by setPlace is parsed back. When there is no tag (no place
                // was ever chosen), the id is treated as 0.
                iSleepType = Integer.valueOf(tagSleepType.toString());
            }
            else
            {
                iSleepType = 0;
            }
            debugStep = 11;
            String sNote = commentEdit.getText().toString();
            // The note is trimmed only when it has text; otherwise the raw string is saved as is.
            if (AppUtils.hasText(sNote))
            {
                sNote = sNote.trim();
            }

            //Значения с формы
            debugStep = 12;
            saveRecord = new EventSummary(kidId, 1, nDateStart, nDateEnd, sNote);
            if (iSleepType > 0)
            {
                // A place is attached only for a positive id, so a cleared place (0) leaves it
                // unset.
                saveRecord.setEventPropId(iSleepType);
            }

            //Редактируемое событие или добавляемое
            debugStep = 13;
            boolean newRecord = false;
            // A positive sleepId becomes the record's id so the existing record is targeted;
            // otherwise newRecord tells saveTags that the event is new.
            if (sleepId > 0)
            {
                saveRecord.setEventId(sleepId);
            }
            else
            {
                newRecord = true;
            }

            //Сохранение события
            debugStep = 14;
            // The returned long is cast to int and stored in sleepId, so saveTags below links the
            // tags to the saved record's id.
            sleepId = (int) eventDao.insertMeasurement(saveRecord);
            //Вставка значений тегов
            debugStep = 14.1;
            propertyPicker.saveTags(sleepId, newRecord);

            debugStep = 14.2;
            // A local broadcast announces the change to any receiver in the app registered for
            // this action.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ru.NorneNia.BabyLife.ChangeFilterData"));
            debugStep = 14.3;
            new SettingsServiceStarter(context).startSettingsService(5);

            debugStep = 15;
            Activity parentActivity = (Activity) context;
            Intent data = new Intent();
            debugStep = 16;
            // This is the same key that EditSleepFragment's onActivityResult uses as keyName for
            // names.
            String keyText = er.resolveText(33);
            //Обновление виджета
            debugStep = 17;
            WidgetApp.requestUpdate(context);
            debugStep = 18;
            // The success text goes back to the caller as a result extra before the activity
            // closes.
            data.putExtra(keyText, getString(R.string.edit_sleep_success));
            parentActivity.setResult(Activity.RESULT_OK, data);
            parentActivity.finish();
        }
        catch (Exception e)
        {
            er.emailReport(debugStep, e);
        }
    }

    //Вывод ошибки
    private void showDateError(String errorText)
    {
        // The error line is made visible here; nothing in this class hides it again.
        dateErrorText.setText(errorText);
        dateErrorText.setVisibility(View.VISIBLE);
    }

    //Сохранение состояния фрагмента
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // This keeps the menu-created flag across recreation, so onCreate can read it back from
        // savedInstanceState.
        stateHelper.saveState(outState);
    }
}
