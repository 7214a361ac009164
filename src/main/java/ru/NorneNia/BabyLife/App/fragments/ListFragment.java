/*
 * Shows a list of entries for the user to pick from, built from the local database or from tooth
 * labels, with a text filter and a button that opens a screen for adding entries. onCreateView
 * reads the mode, kid id, category id and comma-separated excluded ids from the host activity's
 * intent. onResume starts LoadTask: its background step loadItems builds TextState rows according
 * to the mode, and its final step hands them to showItems. showItems keeps the full list in items
 * and installs the adapter, and each change in the filter box makes filterItems rebuild a
 * highlighted subset from items. Tapping a row returns RESULT_OK with the row's id, type and value
 * and finishes the activity.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityNoTabs;
import ru.NorneNia.BabyLife.App.adapter.CardValuesAdapter;
import ru.NorneNia.BabyLife.App.cache.StandardsManager;
import ru.NorneNia.BabyLife.App.dao.KidDao;
import ru.NorneNia.BabyLife.App.dao.PropertyLinkDao;
import ru.NorneNia.BabyLife.App.dao.PropertyTypeDao;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.PropertyType;
import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeAttr;
import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeLink;
import ru.NorneNia.BabyLife.App.events.TextState;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

/**
 * Фрагмент выбора одной из сущностей (свойство, ребенок, зуб, сон, событие, тег)
 */

public class ListFragment extends Fragment implements View.OnClickListener {
    private Context context;
    private Activity activity;
    private ErrorReporter tracker;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    /**
     * Full unfiltered list from the last load; filterItems always starts from it, so a new filter
     * never narrows an already filtered list.
     */
    private List<TextState> items;
    /**
     * Null until the first showItems; until then the text watcher records nothing.
     */
    private CardValuesAdapter adapter;

    /**
     * Cleared in onDestroyView; loadItems and onPostExecute check it so they do nothing once the
     * view is gone.
     */
    private boolean alive = true;

    /**
     * Ids left out of the list in every mode except -2, parsed from the intent extras.
     */
    private List<Integer> selectedIds = new ArrayList<>();
    private int mode = 1;                      //Режим выбора
    private int kidId = 0;                     //Идентификатор младенца
    private int categoryId = 0;                //Код категории свойств
    /**
     * Last filter applied; the watcher compares against it to skip repeated filtering.
     */
    private String filterText = "";

    /**
     * Инициализация всех визуальных объектов
     */
    private void initViews(View view) {
        tracker.setMethodName(1);

        double d = 1;
        try {
            // Extra keys are resolved through the reporter at run time.
            String fieldMode = tracker.resolveText(24);
            String fieldIds = tracker.resolveText(36);
            String fieldKidId = tracker.resolveText(47);
            String fieldCategoryId = tracker.resolveText(29);

            d = 2;
            progressBar = view.findViewById(R.id.progress_list);
            recyclerView = view.findViewById(R.id.recycler_list);

            TextView tvFilter = view.findViewById(R.id.edit_filter);
            TextView tvListTitle = view.findViewById(R.id.list_title);
            Button btnAdd = view.findViewById(R.id.card_button_add);

            d = 3;
            //Получим переданные параметры
            Intent intent = activity.getIntent();
            Bundle bundle = intent.getExtras();
            // Without extras the defaults stay: mode 1, kid 0, category 0 and no exclusions.
            if (bundle != null) {
                mode = bundle.getInt(fieldMode, 1);
                String strIds = bundle.getString(fieldIds, "");
                kidId = bundle.getInt(fieldKidId, 0);
                categoryId = bundle.getInt(fieldCategoryId, 0);

                d = 4;
                if (AppUtils.hasText(strIds)) {
                    // For example "3,7,12" gives [3, 7, 12]. A part such as " 7" makes
                    // Integer.valueOf throw, which skips the title, the add-button listener and
                    // the filter watcher below.
                    String[] ids = strIds.split(",");
                    d = 5;
                    for (String id : ids) {
                        selectedIds.add(Integer.valueOf(id));
                    }
                }
            }

            d = 6;
            //Выведем заголовок и кнопку добавления
            switch (mode) {
                case -1:
                    tvListTitle.setText(getString(R.string.kid_list_select_title));
                    btnAdd.setVisibility(View.GONE);
                    break;

                case -2:
                    tvListTitle.setText(getString(R.string.tooth_list_select_title));
                    btnAdd.setVisibility(View.GONE);
                    break;

                case 1:
                    tvListTitle.setText(getString(R.string.prop_list_title));
                    btnAdd.setText(getString(R.string.prop_list_btn_add));
                    break;

                case 2:
                    tvListTitle.setText(getString(R.string.sleep_list_title));
                    btnAdd.setText(getString(R.string.sleep_list_btn_add));
                    break;

                case 3:
                    tvListTitle.setText(getString(R.string.event_list_title));
                    btnAdd.setText(getString(R.string.event_list_btn_add));
                    break;

                case 4:
                    tvListTitle.setText(getString(R.string.tag_list_title));
                    btnAdd.setText(getString(R.string.tag_list_btn_add));
                    break;
            }

            d = 7;
            btnAdd.setOnClickListener(this);

            //Добавим обработчик изменения текста фильтра
            tvFilter.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    //Если произошли изменения в строке ввода, то нужно отобразить набор данных только со всеми искомыми строками
                    if (adapter != null) {
                        // Skips filtering when the text is the same as the last filter applied.
                        if (!filterText.equals(editable.toString())) {
                            filterText = editable.toString();
                            filterItems(filterText);
                        }
                    }
                }
            });
        } catch (Exception e) {
            tracker.emailReport(d, e);
        }
    }

    /**
     * Фильтрация данных по заданным условиям
     *
     * @param filterText Строка фильтрации
     */
    private void filterItems(String filterText) {
        double d = 1;
        try {
            //Создаем список, в котором будут только подходящие по условиям поиска
            List<TextState> filtered = new ArrayList<>();
            // Format string that wraps the matched text to give the highlight markup passed to
            // fromHtmlText.
            String sBolder = getString(R.string.prop_select_fragment);

            d = 2;
            // The watcher calls this only once the adapter exists, and showItems sets items before
            // it creates the adapter, so items is already loaded.
            for (TextState item : items) {
                //Если не задано значение фильтра, то вывести весь список
                if (!AppUtils.hasText(filterText)) {
                    d = 7;
                    // Rows are copied so that spans set here do not change the originals in items.
                    TextState filteredItem = new TextState(item);
                    filtered.add(filteredItem);

                } else {        //Строка поиска задана
                    d = 3;
                    //Если есть фильтр, то исключим все, что заведомо ему не соответствует
                    String sItem = item.getSubtitle();
                    // The match ignores case, and only the first occurrence is used. For example,
                    // subtitle "Morning Walk" with filter "walk" gives pos 8.
                    int pos = sItem.toLowerCase().indexOf(filterText.toLowerCase());
                    //Анализ найденной строки
                    if (pos >= 0) {
                        d = 4;
                        TextState filteredItem = new TextState(item);
                        // The match is cut from the subtitle itself, so the highlight keeps the
                        // item's own letter case, "Walk" in the example.
                        String filter = filteredItem.getSubtitle().substring(pos, pos + filterText.length());
                        String boldFilter = String.format(sBolder, filter);

                        d = 5;
                        String str = filteredItem.getSubtitle();
                        // AppUtils.replaceRegex puts the formatted highlight in place of the
                        // matched text, and the result is shown as HTML.
                        str = AppUtils.replaceRegex(str, filter, boldFilter);
                        filteredItem.setSpanned(AppUtils.fromHtmlText(str));

                        d = 6;
                        filtered.add(filteredItem);
                    }
                }
            }

            d = 8;
            //Загрузим список в адаптер
            adapter.setItems(filtered);

        } catch (Exception e) {
            tracker.reportError(215, d, e);
        }
    }

    /**
     * Вывод загруженного списка
     *
     * @param srcItems Загруженный список
     */
    private void showItems(List<TextState> srcItems) {
        tracker.setMethodName(7);

        double d = 1;
        try {
            // Keeps the unfiltered list so later filters start from it.
            items = srcItems;

            adapter = new CardValuesAdapter(context, srcItems);
            adapter.setItemClickListener(this);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();

            d = 2;
            recyclerView.setAdapter(adapter);
            // Applies the current filter again after each reload, for example when onResume
            // reloads after the add screen closes.
            if (AppUtils.hasText(filterText)) {
                filterItems(filterText);
            }

            d = 3;
            recyclerView.setLayoutManager(layoutManager);

            d = 4;
            recyclerView.setItemAnimator(itemAnimator);

        } catch (Exception e) {
            tracker.emailReport(d, e);
        }
    }

    /**
     * Загрузка списка элементов в отдельном потоке
     */
    private List<TextState> loadItems() {
        // Runs on the AsyncTask worker thread. When alive is false it returns an empty list, with
        // no placeholder row.
        List<TextState> result = new ArrayList<>();     //Загруженный список
        tracker.setMethodName(55);

        double d = 1;
        try {
            if (alive) {
                d = 2;
                AppDatabase db = BabyLifeApp.getInstance().getDatabase();
                // Counts real rows only; when it stays 0, a placeholder row is added at the end.
                int cnt = 0;
                // Mode -1: every entry from the DAO, minus the excluded ids, with id and name
                // taken from the entry.
                if (mode == -1) {
                    List<EventEntry> events;

                    d = 3;
                    KidDao daoKids = db.getPropertyTypeAttrDao();

                    d = 4;
                    events = daoKids.getAll();

                    d = 5;
                    for (EventEntry event : events) {
                        d = 6;
                        int id = event.getEventId();
                        String name = event.getEventName();

                        d = 7;
                        //Прежде всего проверим, есть ли такой элемент в списке отобранных
                        if (selectedIds.indexOf(id) < 0) {
                            //Создадим запись для добавления в список
                            TextState record = new TextState();
                            record.setIndex(id);
                            record.setSubtitle(name);

                            d = 8;
                            result.add(record);
                            cnt += 1;

                        } else {
                            d = 7;
                        }
                    }

                    //Если установлен режим выбора зуба
                } else if (mode == -2) {
                    // Mode -2: the tooth side is worked out from kidId, and every label for that
                    // side is added in SparseArray key order (ascending); excluded ids are not
                    // checked here.
                    d = 21;
                    StandardsManager standards = new StandardsManager(context);

                    d = 22;
                    int side = standards.getToothSide(kidId);
                    d = 23;
                    SparseArray<String> teeth = standards.getTeethLabels(side);

                    d = 24;
                    for (int i = 0; i < teeth.size(); i++) {
                        d = 25;
                        int id = teeth.keyAt(i);
                        String name = teeth.get(id);

                        d = 26;
                        TextState record = new TextState();
                        record.setIndex(id);
                        record.setSubtitle(name);

                        d = 27;
                        result.add(record);
                        cnt += 1;
                    }

                    //Если устанавливается виды упоминаний в категории, то нужно определить те, которые уже привязаны к ней
                } else if (mode == 4) {
                    // Mode 4: rows come from the links found for categoryId, each matched by its
                    // main prop id against the types whose parent id is 4.
                    d = 28;
                    PropertyLinkDao daoLinks = db.getEventPropAttrDao();
                    PropertyTypeDao daoTypes = db.getPropertyTypeLinkDao();

                    d = 29;
                    List<PropertyType> mainTypes = daoTypes.getByParentId(mode);
                    List<PropertyTypeLink> linkedItems;

                    d = 30;
                    linkedItems = daoLinks.getByChildId(categoryId);

                    d = 31;
                    //Пройдемся по всем привязанным к категории видам упоминаний
                    for (PropertyTypeLink typeLink : linkedItems) {
                        //Прежде всего проверим, есть ли такое упоминание в списке на исключение
                        if (selectedIds.indexOf(typeLink.getMainPropId()) < 0) {

                            d = 32;
                            //Найдем в справочнике видов упоминаний это значение
                            for (PropertyType type : mainTypes) {
                                d = 33;
                                if (type.getPropId() == typeLink.getMainPropId()) {
                                    //Создадим запись для добавления в список
                                    TextState record = new TextState();
                                    record.setIndex(type.getPropId());
                                    record.setSubtitle(type.getName());
                                    result.add(record);
                                    cnt += 1;

                                    break;
                                }
                            }
                        }
                    }

                    d = 33.1;
                    // Rows are sorted by subtitle with String.compareTo, which compares character
                    // codes and is case-sensitive.
                    Collections.sort(result, new Comparator<TextState>() {
                        @Override
                        public int compare(TextState o1, TextState o2) {
                            return o1.getSubtitle().compareTo(o2.getSubtitle());
                        }
                    });


                } else {
                    // Other modes (1, 2, 3 and any value not handled above) build rows from
                    // property types.
                    d = 34;
                    PropertyTypeDao daoTypes = db.getPropertyTypeLinkDao();
                    TextState record;
                    List<PropertyType> lst;
                    String caption;
                    boolean header = true;

                    d = 36;
                    // Only mode 3 with kidId of 0 or more adds a first section from
                    // getAllOrderedByName, with a heading on its first added row.
                    if ((kidId >= 0) && (mode == 3)) {
                        lst = daoTypes.getAllOrderedByName();

                        d = 37;
                        for (PropertyType item : lst) {
                            d = 38;
                            int id = item.getPropId();
                            String name = item.getName();

                            d = 39;
                            //Прежде всего проверим, есть ли такое свойство в списке отобранных
                            if (selectedIds.indexOf(id) < 0) {
                                //Создадим запись для добавления в список
                                record = new TextState();
                                record.setIndex(id);
                                record.setSubtitle(name);

                                //Выведем заголовок, если это первая запись
                                if (header) {
                                    header = false;

                                    caption = getString(R.string.event_header_standards);
                                    record.setTitle(caption);
                                }

                                d = 40;
                                result.add(record);
                                cnt += 1;

                            } else {
                                d = 39;
                            }
                        }
                    }

                    d = 41;
                    // Second section: types whose parent id equals the mode, excluding selected
                    // ids.
                    lst = daoTypes.getByParentId(mode);

                    d = 42;
                    // The flag is reset so that in mode 3 the second section gets its own heading
                    // on its first row; other modes show no heading.
                    header = true;
                    for (PropertyType item : lst) {
                        d = 43;
                        int id = item.getPropId();
                        String name = item.getName();

                        d = 44;
                        //Прежде всего проверим, есть ли такое свойство в списке отобранных
                        if (selectedIds.indexOf(id) < 0) {
                            //Создадим запись для добавления в список
                            record = new TextState();
                            record.setIndex(id);
                            record.setSubtitle(name);

                            //Выведем заголовок, если это первая запись
                            if ((mode == 3) && (header)) {
                                header = false;

                                caption = getString(R.string.event_header_main);
                                record.setTitle(caption);
                            }

                            d = 45;
                            result.add(record);
                            cnt += 1;

                        } else {
                            d = 44;
                        }
                    }
                }

                d = 60;
                //Если нет ни одной записи, то добавим запись с текстом "Ничего не найдено"
                if (cnt == 0) {
                    TextState record = new TextState();
                    record.setSubtitle(getString(R.string.list_no_data_found));
                    result.add(record);
                }
            }

        } catch (Exception e) {
            // On an exception, the rows collected so far are returned without the placeholder,
            // because the count check is skipped.
            tracker.emailReport(d, e);
        }

        //Вернем созданный и заполненный список
        return result;
    }

    /**
     * Запуск загрузки списка
     */
    private void startLoading() {
        tracker.setMethodName(6);

        try {
            // Each call starts a new LoadTask, because an AsyncTask can run only once.
            new LoadTask().execute();
        } catch (Exception e) {
            tracker.emailReport(2, e);
        }
    }

    @Override
    public void onClick(View view) {
        tracker.setMethodName(27);

        String fieldTarget;
        String fieldMode;
        String fieldId;
        String fieldType;
        String fieldValue;
        String fieldIntValue;

        double d = 1;
        try {
            // Keys are resolved through the reporter at run time.
            fieldTarget = tracker.resolveText(2);
            fieldMode = tracker.resolveText(24);
            fieldId = tracker.resolveText(29);
            fieldType = tracker.resolveText(47);
            fieldValue = tracker.resolveText(33);
            fieldIntValue = tracker.resolveText(255);

            d = 2;
            switch (view.getId()) {
                // Opens ActivityNoTabs with request code 7 and the current mode; mode 4 also
                // passes categoryId. The list reloads through onResume when the user comes back.
                case R.id.card_button_add:              //Добавление новой записи
                    d = 4;
                    //Зададим передаваемые параметры
                    Intent intent = new Intent(context, ActivityNoTabs.class);
                    intent.putExtra(fieldTarget, 7);
                    intent.putExtra(fieldMode, mode);
                    if (mode == 4) {
                        intent.putExtra(fieldId, categoryId);
                    }

                    d = 5;
                    startActivityForResult(intent, 7);
                    break;

                // A row tap: missing tags leave id 0, type 0 and a null value, and a non-numeric
                // id or type tag throws into the catch below.
                case R.id.card_list_name:               //Выбор элемента списка
                    d = 8;
                    intent = new Intent();

                    int id = 0;
                    int type = 0;
                    String value = null;

                    //Попытаемся получить параметры, привязанные к полям объекта
                    if (view.getTag(R.id.tag_item_id) != null)
                        id = Integer.parseInt(view.getTag(R.id.tag_item_id).toString());

                    if (view.getTag(R.id.tag_item_type) != null)
                        type = Integer.parseInt(view.getTag(R.id.tag_item_type).toString());

                    if (view.getTag(R.id.tag_item_value) != null)
                        value = view.getTag(R.id.tag_item_value).toString();

                    d = 9;
                    //Зададим передаваемые параметры
                    intent.putExtra(fieldId, id);
                    intent.putExtra(fieldType, type);
                    intent.putExtra(fieldValue, value);

                    d = 9.1;
                    // In mode 4 the attribute found by getAttr(id, 3) adds its integer value to
                    // the result, but only when such an attribute exists.
                    if (mode == 4) {
                        d = 9.2;
                        PropertyTypeAttr attr = BabyLifeApp.getInstance().getDatabase().getAlarmDao().getAttr(id, 3);

                        d = 9.3;
                        if (attr != null)
                            intent.putExtra(fieldIntValue, attr.getValueInt());
                    }

                    d = 10;
                    //Сообщим вызывающему объекту, что результат выбора готов
                    activity.setResult(Activity.RESULT_OK, intent);

                    d = 11;
                    //Закрываем активность
                    activity.finish();
                    break;
            }
        } catch (Exception e) {
            tracker.emailReport(d, e);
        }
    }

    /**
     * Класс асинхронной задачи загрузки списка
     */
    private class LoadTask extends AsyncTask<Void, Void, List<TextState>> {
        /**
         * Runs on the main thread before loading starts: it shows the progress bar and hides the
         * list.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        protected List<TextState> doInBackground(Void... voids) {
            // Runs off the main thread, so loadItems can query the database.
            return loadItems();
        }

        @Override
        protected void onPostExecute(List<TextState> srcItems) {
            tracker.setMethodName(8);

            double d = 1;
            try {
                super.onPostExecute(srcItems);
                // Back on the main thread; the check avoids touching views that were destroyed
                // while loading ran.
                if (alive) {
                    //Выведем результаты загрузки
                    d = 2;
                    showItems(srcItems);

                    d = 3;
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                tracker.emailReport(d, e);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Define a layout for fragment
        View view = inflater.inflate(R.layout.fragment_list_data, null);
        // Set again because a view created after onDestroyView must be able to load and show rows
        // again.
        alive = true;

        context = view.getContext();
        // The view's context must be an Activity; otherwise the cast throws before the reporter
        // exists.
        activity = (Activity) context;

        tracker = new ErrorReporter(context);
        tracker.setClassName(80);
        tracker.setMethodName(0);

        //Инициализация всех визуальных объектов активности
        initViews(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any pending load or display from touching views that are gone.
        alive = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, including the first time and after returning
        // from the add screen.
        startLoading();
    }
}
