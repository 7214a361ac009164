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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.List;

import ru.NorneNia.BabyLife.App.AppState;
import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.dao.PropertyTypeDao;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.PropertyType;
import ru.NorneNia.BabyLife.App.events.PeriodRange;
import ru.NorneNia.BabyLife.App.k.MenuState;
import ru.NorneNia.BabyLife.App.m.ModuleScanner;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.DateTimePicker;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

/**
 * Filter screen: a date range, event-type chips and tag chips. Applying writes the choice into
 * AppState, announces it and closes the host activity.
 */
public class FilterFragment extends Fragment implements View.OnClickListener, DateTimePicker.DateTimeListener {
    private ErrorReporter tracker;
    private Context context;
    private MenuState savedState; //Класс для сохранения состояния меню после поворота экрана
    private ChipGroup eventTypeGroup;
    private ChipGroup tagGroup;
    private View rootView;
    private EditText dateFromEdit;
    private EditText dateToEdit;
    private Switch eventTypeAllSwitch;
    private Switch tagAllSwitch;
    private TextView eventTypeInfo;
    private TextView tagInfo;
    private ModuleScanner limitChecker;

    public FilterFragment() {
    } //Обязательный пустой публичный конструктор

    /**
     * Order matters: views are looked up before onDateTimeSet writes into the date fields, and
     * limitChecker exists before applyFilter can run.
     */
    private void setupViews(LayoutInflater inflater)
    {
        tracker.setMethodName(1);
        // cur records the last step reached so the catch block can pass it to tracker. After an
        // exception the remaining setup, including the listeners, is skipped.
        double cur = 1;
        try {
            dateFromEdit = rootView.findViewById(R.id.filter_edit_d_from);
            dateToEdit = rootView.findViewById(R.id.filter_edit_d_to);
            eventTypeAllSwitch = rootView.findViewById(R.id.filter_event_type_all_id);
            tagAllSwitch = rootView.findViewById(R.id.filter_tag_all_id);
            eventTypeGroup = rootView.findViewById(R.id.block_event_type);
            tagGroup = rootView.findViewById(R.id.block_tag);
            eventTypeInfo = rootView.findViewById(R.id.filter_event_type_info_id);
            tagInfo= rootView.findViewById(R.id.filter_tag_info_id);
            Spinner spinnerPeriod = rootView.findViewById(R.id.filter_period_default_id);
            cur = 2;

            //Проверка на возможность доступа к модулю по установленным правилам
            limitChecker = new ModuleScanner(context);

            //Установим значения дат по умолчанию
            cur = 3;
            // The stored range is shown first. A period selection reported by the spinner below
            // replaces it.
            long startTime = AppState.getSecondTime();
            cur = 4;
            // This goes through onDateTimeSet, not setText, so the millis also land in the field's
            // tag, which applyFilter reads.
            onDateTimeSet(DateTimePicker.DateField.DATE_START, startTime);
            cur = 5;
            long lastTime = AppState.getLastTime();
            cur = 6;
            onDateTimeSet(DateTimePicker.DateField.DATE_END, lastTime);
            cur = 7;

            //Загрузка событий
            loadEventTypeChips(inflater);
            cur = 8;
            //Загрузка меток
            loadTagChips(inflater);
            cur = 9;
            dateFromEdit.setOnClickListener(this);
            dateToEdit.setOnClickListener(this);
            eventTypeAllSwitch.setOnClickListener(this);
            tagAllSwitch.setOnClickListener(this);

            //Настройка адаптера Spinner
            cur = 11;
            ArrayAdapter<CharSequence> spinnerAdapterPeriods = ArrayAdapter.createFromResource(context, R.array.filterPeriods, android.R.layout.simple_spinner_item);
            spinnerAdapterPeriods.setDropDownViewResource(R.layout.spinner_toolbar_dropdown);
            spinnerPeriod.setAdapter(spinnerAdapterPeriods);
            //Установка реакции на выбор периода
            cur = 12;
            // The listener is attached before setSelection. If the spinner reports the restored
            // position, this handler saves it again, overwrites both dates and sends the update
            // intent.
            spinnerPeriod.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    //Сохраним настройку
                    AppUtils.putIntSetting(context, "defaultPeriod", position);

                    //Проинициализируем диапазон дат
                    PeriodRange range = new PeriodRange(position);
                    // Must run before getStart and getEnd, which read the resolved range.
                    range.resolveRange();
                    //Проставим даты в поля дат
                    onDateTimeSet(DateTimePicker.DateField.DATE_START, range.getStart());
                    onDateTimeSet(DateTimePicker.DateField.DATE_END, range.getEnd());

                    //Отправим локальный широковещательный Intent на обновление данных
                    Intent intent1 = new Intent("ru.NorneNia.BabyLife.ChangeFilterData");
                    // Same action string that applyFilter sends, so a period change refreshes data
                    // without pressing Save.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
            //Восстановление сохранённого периода
            cur = 13;
            // Reads back the "defaultPeriod" key written in onItemSelected above.
            spinnerPeriod.setSelection(AppUtils.getIntSetting(context,"defaultPeriod"));

        } catch (Exception e) {
            tracker.emailReport(cur, e);
        }
    }

    /**
     * Any field other than DATE_START goes to the "to" field. The tag under R.id.tag_select_date
     * holds the millis value, and the text is only its display.
     */
    @Override
    public void onDateTimeSet(DateTimePicker.DateField field, long dateTime) {
        double cur = 1;
        try {
            EditText dtEdit;
            //Определим, какое поле оповестило о выборе нового значения
            if (field == DateTimePicker.DateField.DATE_START)
                dtEdit = dateFromEdit;
            else
                dtEdit = dateToEdit;

            //Сохраняем выбранное время в тэг поля ввода
            cur = 2;
            // applyFilter and DateTimePicker.createFromTag read this tag, not the text.
            dtEdit.setTag(R.id.tag_select_date, dateTime);

            //Установка текущего значения в соответствующий EditText
            String text;
            cur = 3;
            // 0 means "no date". The field is cleared, and applyFilter later substitutes a
            // default.
            if (dateTime == 0)
                text = "";
            else
                //Получим текст для вывода на экран
                text = AppUtils.formatDate("dd.MM.yyyy", dateTime);

            dtEdit.setText(text);
        } catch (Exception e) {
            tracker.reportError(181,cur,e);
        }
    }

    /**
     * Event-type and tag chips all use this listener. The view id decides which group to recount.
     */
    @Override
    public void onClick(View v) {
        tracker.setMethodName(27);
        double cur = 1;
        try {
            //Объект для выбора даты или времени
            DateTimePicker dtPicker;
            //Выделим дату или время и откроем диалог
            switch (v.getId()) {
                // setBound tells the picker which field to report back to onDateTimeSet.
                case R.id.filter_edit_d_from: //дата
                    cur = 2;
                    dtPicker = DateTimePicker.createFromTag(context, dateFromEdit);
                    dtPicker.setBound(DateTimePicker.DateField.DATE_START);
                    dtPicker.setListener(this);
                    dtPicker.showDatePicker();
                    break;
                case R.id.filter_edit_d_to: //дата
                    cur = 3;
                    dtPicker = DateTimePicker.createFromTag(context, dateToEdit);
                    dtPicker.setBound(DateTimePicker.DateField.DATE_END);
                    dtPicker.setListener(this);
                    dtPicker.showDatePicker();
                    break;
                case R.id.filter_event_type_all_id:
                    cur = 4;
                    // isChecked is read after the click, so it is the switch's new state. All
                    // chips in the group are set to it.
                    updateEventTypeSelection(eventTypeAllSwitch.isChecked());
                    break;
                // Event-type chips keep the item_chip_id from their layout. Passing null only
                // recounts and leaves every chip as the user left it.
                case R.id.item_chip_id:
                    cur = 5;
                    updateEventTypeSelection(null);
                    break;
                case R.id.filter_tag_all_id:
                    cur = 6;
                    updateTagSelection(tagAllSwitch.isChecked());
                    break;
                // Tag chips are given item_chip_tag_id in loadTagChips so they land here, not in
                // the event-type case.
                case R.id.item_chip_tag_id:
                    cur = 7;
                    updateTagSelection(null);
                    break;
            }
        } catch (Exception e) {
            tracker.emailReport(cur, e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // инициализируем наш класс для сохранения состояния (переданное в параметре bundle может быть null, в этом случае состояние не сохранялось)
        savedState = new MenuState(getContext(), savedInstanceState);

        // если было сохранено состояние, значит фрагмент создан повторно, поэтому меню создавать не нужно
        if(!savedState.getMenuCreated())
            setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //Установка меню для данного фрагмента
        inflater.inflate(R.menu.menu_fragment_save, menu);
    }

    //Метод для создания фрагмента
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_filter, null);

        // applyFilter casts this context to Activity, so it must be the host activity.
        context = rootView.getContext();
        // Created here because setupViews, which runs next, reports through it.
        tracker = new ErrorReporter(context);
        tracker.setClassName(70);
        tracker.setMethodName(0);

        //Установка обработчиков
        setupViews(inflater);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        tracker.setMethodName(5);
        double cur = 1;
        try {
            //Если было нажатие на кнопку меню, обрабатываем ее
            if (item.getItemId() ==  R.id.menu_value_save) //Нажата "Сохранить"
            {
                //Применим фильтр
                cur = 3;
                applyFilter(true);
            }
        } catch (Exception e) {
            tracker.emailReport(cur, e);
        }

        // Reached for every item, including after Save has finished the activity.
        return super.onOptionsItemSelected(item);
    }


    //Сохранение состояния меню при повороте
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // savedState comes from onCreate and carries the menu-created flag across recreation.
        super.onSaveInstanceState(outState);
        // сохраняем состояние при пересоздании фрагмента
        savedState.saveState(outState);
    }

    //Применение фильтра
    private void applyFilter(boolean reload)
    {
        // Writes the chosen dates and ids to AppState, then broadcasts and finishes. The reload
        // argument is not read here.
        tracker.setMethodName(32);
        double cur = 1;
        try {
            //Получим дату "c" и/или "по" и сохраним в значения AppState
            long firstDTimeMillis = 0;
            // The tag is parsed through toString, so any value whose text is a long works. No tag,
            // or 0, counts as unset.
            if (dateFromEdit.getTag(R.id.tag_select_date) != null)
                firstDTimeMillis = Long.valueOf(dateFromEdit.getTag(R.id.tag_select_date).toString());

            cur = 2;
            // An unset start falls back to getDateAfterDays(-1), parsed to millis.
            if (firstDTimeMillis == 0) {
                //Если дата не установлена, то использует текущую дату со сдвигом на 1 день
                String dateStr = AppUtils.getDateAfterDays(-1);
                cur = 3;
                firstDTimeMillis = AppUtils.parseDateToMillis(dateStr, true);
            }

            cur = 4;
            long lastDTimeMillis = 0;
            if (dateToEdit.getTag(R.id.tag_select_date) != null)
                lastDTimeMillis = Long.valueOf(dateToEdit.getTag(R.id.tag_select_date).toString());

            cur = 5;
            // An unset end falls back to today's date, parsed the same way.
            if (lastDTimeMillis == 0) {
                //Если дата не установлена, то использует текущую дату
                String dateStr = AppUtils.formatCurrentDate("dd.MM.yyyy");
                cur = 6;
                lastDTimeMillis = AppUtils.parseDateToMillis(dateStr, true);
            }

            //Проверим ограничения по глубине доступной статистики
            cur = 7;
            //Если интервал длиннее 100 дней, то проверяем доступ к модулю
            if ((Math.abs(firstDTimeMillis - lastDTimeMillis) > 8640000000L) && !limitChecker.checkModuleAccess(3, true))
                return;

            // Reached only if the span, taken in either order, is at most 100 days (100 ×
            // 86,400,000 = 8,640,000,000 ms) or checkModuleAccess agreed. A refusal returns before
            // AppState changes or the window closes.
            cur = 11;
            //Очищаем идентификаторы
            AppState.clearSelectedIds();
            //Заберем из представления отмеченные типы событий
            cur = 11;
            // Chips with no id tag are skipped but still count in getChildCount.
            int eventTypeCount = 0;
            for (int i = 0; i < eventTypeGroup.getChildCount(); i++) {
                cur = 12;
                Chip child = (Chip) eventTypeGroup.getChildAt(i);
                Integer id = null;
                if (child.getTag(R.id.tag_item_id) != null)
                    id = Integer.parseInt(child.getTag(R.id.tag_item_id).toString());
                cur = 13;
                if ((id != null) && child.isChecked())
                {
                    AppState.addSelectedId(id, true);
                    eventTypeCount++;
                }
            }
            //Если были отмечены все события, то не будем применять запрос к базе, а выводить все события подряд
            cur = 14;
            // An empty selection list stands for "all events". An empty group also matches here (0
            // == 0).
            if (eventTypeCount == eventTypeGroup.getChildCount())
                AppState.clearSelectedIds();

            //Заберем из представления отмеченные метки
            cur = 15;
            // Checked tags are stored as "ignored" ids. loadTagChips reads them back with
            // isIgnored.
            AppState.clearIgnoredIds();
            //Теги
            cur = 15;
            int tagCount = 0;
            for (int i = 0; i < tagGroup.getChildCount(); i++) {
                cur = 16;
                Chip child = (Chip) tagGroup.getChildAt(i);
                Integer id = null;
                if (child.getTag(R.id.tag_item_id) != null)
                    id = Integer.parseInt(child.getTag(R.id.tag_item_id).toString());
                cur = 17;
                if ((id != null) && child.isChecked())
                {
                    AppState.addIgnoredId(id, true);
                    tagCount++;
                }
            }
            //Если были отмечены все метки, то не будем применять запрос к базе
            cur = 18;
            // When every tag is checked, the ignored list is emptied, as with event types.
            if (tagCount == tagGroup.getChildCount())
                AppState.clearIgnoredIds();

            //Сохраняем время
            cur = 19;
            // Times are stored only after both id lists are rebuilt.
            AppState.setSecondTime(firstDTimeMillis);
            cur = 20;
            AppState.setLastTime(lastDTimeMillis);

            //Применяем фильтр
            cur = 21;
            Intent intent = new Intent("ru.NorneNia.BabyLife.ChangeFilterData");
            // Receivers see the new AppState values. The activity is closed right after.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            //Закрываем окно
            cur = 22;
            ((Activity)context).finish();
        } catch (Exception e) {
            tracker.emailReport(cur, e);
        }
    }

    /**
     * Rebuilds the event-type chips. removeAllViews makes a repeated call replace the chips, not
     * append to them.
     */
    private void loadEventTypeChips(LayoutInflater inflater)
    {
        double cur = 1;
        try {
            //Получение данных из базы
            AppDatabase db = BabyLifeApp.getInstance().getDatabase();
            cur = 2;
            PropertyTypeDao propertyTypeLinkDao = db.getPropertyTypeLinkDao();

            //Очистим список
            eventTypeGroup.removeAllViews();
            // The synthetic entry with id -1000 always comes first, ahead of the database rows.
            List<PropertyType> list = new ArrayList<PropertyType>();
            //Добавим категорию "Сон" и "Не сон"
            list.add(new PropertyType(-1000, getString(R.string.filter_sleep_and_no_sleep), 2));
            //Добавим элементы справочника
            cur = 3;
            list.addAll(propertyTypeLinkDao.getAllOrderedByName());
            //Добавим элементы с родителем 3
            cur = 4;
            // Appended after the name-ordered list, so these rows follow it.
            list.addAll(propertyTypeLinkDao.getByParentId(3));

            cur = 5;
            //Заполним группу
            for(PropertyType type: list) {
                cur = 6;
                int id = type.getPropId();
                String name = type.getName();
                // Initial checked state comes from AppState's selected ids.
                boolean isChecked = AppState.isSelected(id);
                //Создадим макет для добавления в вариант
                cur = 7;
                // Inflated with no parent. Its layout root is the Chip that goes into the group,
                // since later loops cast each child to Chip.
                View item = inflater.inflate(R.layout.item_tag_events, null);
                //Получим чип загружаемой категории
                Chip chip = item.findViewById(R.id.item_chip_id);
                //Добавим значение и идентификатор
                cur = 8;
                chip.setText(name);
                chip.setTag(R.id.tag_item_id, id);
                chip.setChecked(isChecked);
                // No id is assigned, so clicks arrive in onClick as item_chip_id.
                item.setOnClickListener(this);
                //Добавим в список
                cur = 10;
                eventTypeGroup.addView(item);
            }

            //Отобразим информацию о выборе
            cur = 11;
            // Null leaves the checked states alone and only writes the count.
            updateEventTypeSelection(null);
        } catch (Exception e) {
            tracker.reportError(216,cur,e);
        }
    }

    /**
     * Rebuilds the tag chips from the rows with parent id 4. Their checked state mirrors
     * AppState's ignored ids.
     */
    private void loadTagChips(LayoutInflater inflater)
    {
        double cur = 1;
        try {
            //Получение данных из базы
            AppDatabase db = BabyLifeApp.getInstance().getDatabase();
            cur = 2;
            PropertyTypeDao propertyTypeLinkDao = db.getPropertyTypeLinkDao();

            tagGroup.removeAllViews();
            //Получаем все метки
            cur = 3;
            List<PropertyType> list = propertyTypeLinkDao.getByParentId(4);
            //Заполняем группу
            cur = 5;
            for(PropertyType type: list) {
                cur = 6;
                int id = type.getPropId();
                String name = type.getName();
                boolean isChecked = AppState.isIgnored(id);
                //Создадим макет для добавления в вариант
                cur = 7;
                View item = inflater.inflate(R.layout.item_tag_events, null);
                //Получим чип загружаемой категории
                Chip chip = item.findViewById(R.id.item_chip_id);
                //Добавим значение и идентификатор
                cur = 8;
                chip.setText(name);
                chip.setTag(R.id.tag_item_id, id);
                chip.setChecked(isChecked);
                // Every tag chip shares this id. onClick routes them by it, not by which chip it
                // is.
                item.setId(R.id.item_chip_tag_id);
                item.setOnClickListener(this);
                //Добавим в список
                cur = 10;
                tagGroup.addView(item);
            }

            //Отобразим информацию о выборе
            cur = 11;
            updateTagSelection(null);
        } catch (Exception e) {
            tracker.reportError(218,cur,e);
        }
    }

    /**
     * checkAll true or false sets every chip, null keeps them. In all cases the checked chips are
     * counted into eventTypeInfo.
     */
    private void updateEventTypeSelection(Boolean checkAll)
    {
        double cur = 1;
        try {
            int count = 0;
            //Если передано состояние, то установим его для всех элементов группы
            for (int i = 0; i < eventTypeGroup.getChildCount(); i++) {
                cur = 2;
                Chip child = (Chip) eventTypeGroup.getChildAt(i);
                //Устанавливаем состояние
                if (checkAll != null)
                    child.setChecked(checkAll);
                //Считаем выделенные
                if (child.isChecked())
                    count++;
            }
            //Вывод информации о количестве выделенных событий в поле
            cur = 3;
            String info = String.format(getString(R.string.filter_event_count), count);
            eventTypeInfo.setText(info);
        } catch (Exception e) {
            tracker.reportError(217,cur,e);
        }
    }

    /**
     * Same contract as updateEventTypeSelection, applied to the tag group and tagInfo.
     */
    private void updateTagSelection(Boolean checkAll)
    {
        double cur = 1;
        try {
            int count = 0;
            //Если передано состояние, то установим его для всех элементов группы
            for (int i = 0; i < tagGroup.getChildCount(); i++) {
                cur = 2;
                Chip child = (Chip) tagGroup.getChildAt(i);
                //Устанавливаем состояние
                if (checkAll != null)
                    child.setChecked(checkAll);
                //Считаем выделенные
                if (child.isChecked())
                    count++;
            }
            //Вывод информации о количестве выделенных меток в поле
            cur = 3;
            String info = String.format(getString(R.string.filter_event_count), count);
            tagInfo.setText(info);
        } catch (Exception e) {
            tracker.reportError(219,cur,e);
        }
    }
}
