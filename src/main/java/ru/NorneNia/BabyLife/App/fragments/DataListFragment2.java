/*
 * Shows an editable list of property types for one of several list kinds and lets the user add,
 * edit or delete entries. onCreateView builds the error reporter and calls setupViews, which reads
 * listType from the launching intent and sets the title and add button. Each onResume starts a
 * LoadTask whose background step, loadData, rebuilds items from database queries; its main-thread
 * step hands items to a FavoriteAdapter. Menu and button actions start activities for a result,
 * and onActivityResult shows a message or deletes records according to listType. The active flag,
 * cleared when the view is destroyed, stops a pending load from touching the view.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SimpleSQLiteQuery;

import java.util.ArrayList;
import java.util.List;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.activities.ActivityNoTabs;
import ru.NorneNia.BabyLife.App.activities.ThemedActivity;
import ru.NorneNia.BabyLife.App.adapter.FavoriteAdapter;
import ru.NorneNia.BabyLife.App.dao.EventDao2;
import ru.NorneNia.BabyLife.App.dao.EventSql;
import ru.NorneNia.BabyLife.App.dao.NoteDao;
import ru.NorneNia.BabyLife.App.dao.PropertyLinkDao;
import ru.NorneNia.BabyLife.App.dao.PropertyTypeAttrDao;
import ru.NorneNia.BabyLife.App.dao.PropertyTypeDao;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.ItemRecord;
import ru.NorneNia.BabyLife.App.dbModels.PropertyType;
import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeAttr;
import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeDetail;
import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeLink;
import ru.NorneNia.BabyLife.App.l.MenuItemListener;
import ru.NorneNia.BabyLife.App.l.TitledItemBinder;
import ru.NorneNia.BabyLife.App.events.FavoriteItem;
import ru.NorneNia.BabyLife.App.events.IconItem;
import ru.NorneNia.BabyLife.App.events.ValueItem;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.DialogLauncher;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class DataListFragment2 extends Fragment
        implements View.OnClickListener, MenuItemListener
{
    private Context context;
    private ErrorReporter tracer;

    private View view;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    /**
     * Rebuilt from scratch by loadData on the background thread, then passed to the adapter.
     * onMenuItemSelected reads it by the index it receives, so its order must match what the
     * adapter displays.
     */
    private List <TitledItemBinder> items;
    /**
     * Chooses the title, the query, the item class and the deletion path. It starts at 1 and is
     * replaced from the intent extras in setupViews before the first load runs.
     */
    private int listType = 1;

    /**
     * Set true in onCreateView and false in onDestroyView, so a task that finishes after the view
     * is gone neither builds items nor touches the views.
     */
    private boolean active = true;

    //Заполнение спасиска
    private void loadData() {
        tracer.setMethodName(55);
        items = new ArrayList<>();
        // Checkpoint passed to the reporter from the catch block. It is a double so sub-steps such
        // as 2.1 can sit between whole steps.
        double point = 1;

        try {
            // When inactive, items stays empty and no query runs.
            if (active) {
                point = 2;
                AppDatabase database = BabyLifeApp.getInstance().getDatabase();
                SparseArray<String> propNames = new SparseArray<>();
                PropertyLinkDao linkDao = database.getEventPropAttrDao();

                point = 2.1;
                // Only tag lists (type 4) need names for linked events. propNames maps a property
                // id to a display name: -100 is a virtual sleep entry, and each subtype returned
                // for parent id 3 is added after it.
                if (listType == 4) { // добавляем виртуальное значение для сна
                    propNames.append(-100, getString(R.string.tag_event_sleep)); // Сон
                    point = 2.2;

                    List<PropertyType> subTypes;
                    subTypes = database.getPropertyTypeLinkDao().getByParentId(3);

                    point = 2.3;
                    for (PropertyType type : subTypes) {
                        propNames.append(type.getPropId(), type.getName());
                    }
                }

                point = 3;
                String formatUsing = getString(R.string.prop_list_using);
                String formatUsingKid = getString(R.string.prop_list_using_kid);
                // The zero-count plural is formatted once into listUsingTotal0, the subtitle for
                // any type that has no usage rows.
                String stringUsingTotal0 = context.getResources()
                        .getQuantityString(R.plurals.count_raz, 0, 0);

                String listUsingTotal0 = String.format(formatUsing, stringUsingTotal0, "");

                point = 4;
                PropertyTypeDao typeDao = database.getPropertyTypeLinkDao();

                point = 5;
                // currentKidOnly is false only for list types 2 and 3. It picks which of the two
                // table names goes into the count query.
                boolean currentKidOnly = listType != 2
                        && listType != 3;
                String qry = EventSql.buildEventCountQuery(
                        currentKidOnly ? "kid_properties" : "kid_all_events");

                point = 6;
                List<ItemRecord> setList = typeDao.queryTypes( new SimpleSQLiteQuery(qry));
                SparseArray<String> listStr = new SparseArray<>();

                point = 7;
                // The rows are grouped in a control-break loop. While the id stays the same,
                // per-row fragments and counts pile up. When the id changes, the previous group is
                // written to listStr as one summary holding the summed count. Example: rows
                // (5,A,2), (5,B,1), (7,A,4) produce listStr[5] with total 3 and text for A 2 and B
                // 1, and listStr[7] with total 4. The same id appearing in two separate runs would
                // overwrite its earlier entry.
                int oldId = -1;
                StringBuilder listUsing = new StringBuilder();
                int countRaz = 0;
                for(ItemRecord itemRecord : setList) {
                    point = 8;
                    if (oldId != itemRecord.getId()) {
                        point = 9;
                        // The length check skips the flush on the first row, where oldId is still
                        // -1 and nothing has been collected.
                        if (listUsing.length() > 0) {
                            String strCountRaz = context.getResources()
                                    .getQuantityString(R.plurals.count_raz, countRaz, countRaz);
                            listStr.put(oldId, String.format(formatUsing, strCountRaz, listUsing.toString()));
                        }

                        point = 10;
                        oldId = itemRecord.getId();
                        listUsing = new StringBuilder();
                        countRaz = 0;
                    }
                    point = 11;
                    String strRaz = context.getResources()
                            .getQuantityString(R.plurals.count_raz, itemRecord.getKind(), itemRecord.getKind());
                    listUsing.append(String.format(formatUsingKid, itemRecord.getName(), strRaz));
                    // getKind supplies the per-row count that is added to the group total.
                    countRaz += itemRecord.getKind();
                }

                point = 12;
                // Flushes the last group, which the loop cannot flush because no later row changes
                // the id.
                if (listUsing.length()>0) {
                    String strCountRaz = context.getResources()
                            .getQuantityString(R.plurals.count_raz, countRaz, countRaz);
                    listStr.put(oldId, String.format(formatUsing, strCountRaz, listUsing.toString()));
                }

                point = 13;
                // Each detail's getSortOrder serves as the key into listStr and the attribute and
                // link lookups, and its getParentId serves as the icon id.
                List<PropertyTypeDetail> propList = typeDao.getPropertiesByKidAndType(listType, 3);
                PropertyTypeAttrDao alarmDao = database.getAlarmDao();

                point = 13.1;
                // For list type 3, a fixed sleep entry with key -100 goes first, so real types
                // begin at position 1. Its icon comes from the kind-3 attribute stored for -100,
                // with 37 used when the attribute is missing or holds 0.
                if (listType == 3) { // добавление вьюшки для сна
                    FavoriteItem value;
                    PropertyTypeAttr propertyTypeAttr;
                    point = 13.2;
                    value = new FavoriteItem(-100, getString(R.string.tag_event_sleep), "");
                    point = 13.3;
                    propertyTypeAttr = alarmDao.getAttr(-100, 3);

                    int iconId;
                    if (propertyTypeAttr != null && propertyTypeAttr.getValueInt() != 0) {
                        iconId = propertyTypeAttr.getValueInt();
                    }
                    else iconId = 37; // стандартный индекс int

                    point = 13.4;
                    value.setValueResId(iconId);
                    items.add(value); // индекс 0
                }

                point = 14;
                // Counts only real types, not the sleep entry. It is used only to detect an empty
                // result at the end.
                int index = 0; // счетчик
                for (PropertyTypeDetail item : propList) {
                    point = 15;
                    int key = item.getSortOrder();
                    String title = item.getName();
                    int iconId = item.getParentId();

                    point = 16;
                    // A type with no usage rows gets the zero-count subtitle.
                    String subtitle = listStr.get(key) != null ? listStr.get(key) : listUsingTotal0;

                    point = 17;
                    if (listType == 3)
                    { // список значений с избранным
                        FavoriteItem value = new FavoriteItem(key, title, subtitle);
                        // The item is marked favorite when any kind-2 attribute exists for its
                        // key; the attribute's value is not read.
                        PropertyTypeAttr propertyTypeAttr = alarmDao.getAttr(key, 2);

                        point = 18;
                        value.setValueResId(iconId);
                        value.setFavorite(propertyTypeAttr != null);
                        items.add(value); // индекс в списке без учета 0

                        ++index; // наращиваем счетчик для индекса в списке (без учета 0)
                    }
                    else if (listType == 4)
                    { // список привязок
                        point = 19;
                        StringBuilder linkNames = new StringBuilder();

                        point = 20;
                        // The link names come from propNames; a child id that is not in the map
                        // returns "" and is skipped. The subtitle is reformatted on every pass, so
                        // the last pass holds the full comma-separated list. If no child id is
                        // known, the format gets an empty string. Example: links to -100 and an
                        // unknown id give just the sleep name.
                        List<PropertyTypeLink> linkList = linkDao.getByMainId(key);
                        if (!linkList.isEmpty()) {
                            point = 21;
                            for (PropertyTypeLink link : linkList) {
                                String name = propNames.get(link.getChildPropId(), "");

                                if (AppUtils.hasText(name)) {
                                    point = 22;
                                    if (linkNames.length() > 0) linkNames.append(", ");
                                    linkNames.append(name);
                                }
                                point = 23;
                                subtitle = String.format(getString(R.string.tag_link_events), linkNames.toString());
                            }
                        }
                        else {
                            point = 24;
                            subtitle = getString(R.string.tag_link_event_null); // событий нет
                        }

                        point = 25;
                        IconItem value = new IconItem(key, title, subtitle);
                        PropertyTypeAttr propertyTypeAttr = null;

                        point = 26;
                        // поиск выбранной записи в присваиваемых значениях
                        propertyTypeAttr = alarmDao.getAttr(key, 4);
                        point = 27;
                        if (propertyTypeAttr!=null) {
                            point = 28;
                            value.setIconType(propertyTypeAttr.getValueInt());
                            value.setText(propertyTypeAttr.getValueStr());
                        }

                        // индекс иконки проперитайпа
                        value.setIconResId(iconId);
                        items.add(value); // индекс в списке без учета 0

                        ++index; // наращиваем счетчик для индекса в списке (без учета 0)
                    }
                    else {
                        // стандартный список (тип значение)
                        ValueItem value = new ValueItem(key, this.listType, title, subtitle);
                        items.add(value); // индекс в списке без учета 0

                        ++index; // наращиваем счетчик для индекса в списке (без учета 0)
                        point = 17;
                    }
                }

                point = 50;
                // The sleep entry is not counted, so a type-3 list holding only that entry still
                // gets the "no data" row after it. The row uses -100 as its type and a null
                // subtitle.
                if (index == 0) { // нет записей
                    items.add(new ValueItem(0, -100, getString(R.string.list_no_data_found_for_show), null));
                }
            }
        } catch (Exception e) {
            // After an exception, items keeps whatever was added before the failure, and that
            // partial list is still displayed.
            tracer.emailReport(point, e);
        }
    }

    /** Смена заголовка */
    private void setupViews() {
        tracer.setMethodName(1);
        double point = 1;

        try {
            // The context taken from the inflated view is cast to Activity so the launching intent
            // can be read.
            Activity activity = (Activity) context;
            androidx.appcompat.app.ActionBar actionBar = null;

            point = 2;
            if (getActivity() != null) {
                // The host is cast to ThemedActivity to reach its support action bar. The up arrow
                // and title are set only when a bar exists.
                actionBar = ((ThemedActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }

            point = 3;
            String key = tracer.resolveText(24);

            point = 4;
            progressBar = view.findViewById(R.id.progress_tabs);
            recyclerView = view.findViewById(R.id.recycler_tabs);
            Button addButton = view.findViewById(R.id.card_button_add);

            String title;
            String buttonTitle;

            point = 5;
            Intent intent = activity.getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // This must run before onResume starts the first load, because loadData and every
                // handler branch on listType. Missing extras keep the current value.
                listType = bundle.getInt(key, 1);
            }

            point = 6;
            // Any value other than 2, 3 or 4 falls to the property-list strings.
            switch (listType) {
                case 2:
                    point = 7;
                    title = getString(R.string.sleep_list_title);
                    buttonTitle = getString(R.string.sleep_list_btn_add);
                    break;
                case 3:
                    point = 8;
                    title = getString(R.string.event_list_title);
                    buttonTitle = getString(R.string.event_list_btn_add);
                    break;
                case 4:
                    point = 9;
                    title = getString(R.string.tag_list_title);
                    buttonTitle = getString(R.string.tag_list_btn_add);
                    break;
                default:
                    point = 20;
                    title = getString(R.string.prop_list_title);
                    buttonTitle = getString(R.string.prop_list_btn_add);
            }

            if (actionBar != null) {
                actionBar.setTitle(title); // заголовок по строке ресурсов
            }

            addButton.setText(buttonTitle);
            point = 21;
            addButton.setOnClickListener(this);

            point = 22;
            // The tag list passes the help hint key to DialogLauncher each time the view is
            // created.
            if (listType == 4) { // показ подсказки
                DialogLauncher launcher = new DialogLauncher(context);
                launcher.showHelpHint("help_tag_info");
            }

        } catch (Exception e) {
            tracer.emailReport(point, e);
        }
    }

    /** Заполнение спасиска */
    private class LoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            loadData(); // выборка данных
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            tracer.setMethodName(8);
            double point = 1;
            try {
                super.onPostExecute(v);
                if (active) {
                    point = 2;
                    setupRecycler(); // отображение RecycleView

                    point = 3;
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                tracer.emailReport(point, e);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /** Запуск в фоновом потоке заполнения списка */
    private void startLoad() {
        // A new task is created on every call because an AsyncTask instance can execute only once.
        // Because onResume calls this, the list reloads after the edit, add or delete activities
        // return.
        tracer.setMethodName(6);
        try {
            (new LoadTask()).execute();
        } catch (Exception e) {
            tracer.emailReport(2, e);
        }
    }

    /** Отображение списка записей */
    private void setupRecycler() {
        tracer.setMethodName(7);
        double point = 1;

        try {
            // A new adapter, layout manager and animator are made on every load instead of
            // updating an existing adapter. Passing this fragment as the listener routes item
            // menus to onMenuItemSelected.
            FavoriteAdapter adapter = new FavoriteAdapter(context, items, this);

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();

            point = 3;
            recyclerView.setAdapter(adapter);
            point = 4;
            recyclerView.setLayoutManager(layoutManager);
            point = 5;
            recyclerView.setItemAnimator(itemAnimator);
        } catch (Exception e) {
            tracer.emailReport(point, e);
        }
    }

    /** Обработка меню */
    @Override
    public void onMenuItemSelected(MenuItem item, int index) {
        tracer.setMethodName(57);
        double point = 1;

        try {
            // getHeaderRes supplies the type id that is sent to the editor or the delete dialog.
            TitledItemBinder itemView = items.get(index);
            String itemTitle = itemView.getTitle();
            int itemId = itemView.getHeaderRes();

            String key_action = tracer.resolveText(2);

            point = 2;
            // Edit opens ActivityNoTabs with action 7 under request code 7. Delete opens a
            // confirmation in ActivityDialogs with action 8 under request code 8. onActivityResult
            // handles both results.
            switch (item.getItemId()) {
                case R.id.menu_value_edit:
                    point = 3;
                    String key_list = tracer.resolveText(24);
                    String key_type_id = tracer.resolveText(33);

                    int code = 7;

                    point = 4;
                    Intent intent = new Intent(context, ActivityNoTabs.class);
                    intent.putExtra(key_action, code);
                    intent.putExtra(key_list, listType);
                    intent.putExtra(key_type_id, itemId);

                    point = 5;
                    int request_code = 7;
                    startActivityForResult(intent, request_code);
                    break;

                case R.id.menu_value_delete:
                    point = 6;

                    key_list = tracer.resolveText(39);
                    String key_message = tracer.resolveText(40);
                    String key_button = tracer.resolveText(41);
                    key_type_id = tracer.resolveText(29);

                    point = 7;
                    StringBuilder message = new StringBuilder();
                    // The question text depends on the list type and has the item title formatted
                    // into it.
                    switch (listType) {
                        case 2:
                            message.append(String.format(getString(R.string.question_del_sleep_type_text), itemTitle));
                            break;
                        case 3:
                            message.append(String.format(getString(R.string.question_del_event_type_text), itemTitle));
                            break;
                        case 4:
                            message.append(String.format(getString(R.string.question_del_tag_type_text), itemTitle));
                            break;
                        default:
                            message.append(String.format(getString(R.string.question_del_prop_text), itemTitle));
                            break;
                    }

                    point = 8;
                    code = 8;

                    intent = new Intent(context, ActivityDialogs.class);
                    point = 9;
                    intent.putExtra(key_action, code); // первичное действие
                    intent.putExtra(key_list, getString(R.string.question_del_prop_title)); // заголовок
                    intent.putExtra(key_message, message.toString()); // вопрос
                    intent.putExtra(key_button, getString(R.string.button_delete)); // действие
                    // onActivityResult reads the id back under this same key, resolveText(29).
                    // Deletion happens only when the result carries a positive id there.
                    intent.putExtra(key_type_id, itemId); // тип проперитайпа для удаления

                    point = 10;
                    request_code = 8;
                    startActivityForResult(intent, request_code);
                    break;
            }
        } catch (Exception e) {
            tracer.emailReport(point, e);
        }
    }

    /** Обработка результатов */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        tracer.setMethodName(34);
        double point = 1;

        try {
            super.onActivityResult(requestCode, resultCode, data);

            point = 2;
            String key_type_id = tracer.resolveText(29);
            String key_message = tracer.resolveText(33);

            point = 3;
            if (data != null) {
                String outMessage = "";
                int typeId = 0;

                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    outMessage = bundle.getString(key_message);
                    typeId = bundle.getInt(key_type_id);
                }

                point = 4;
                // For request 7, an OK result with a non-empty message only shows that message.
                // The refreshed list comes from the reload in onResume.
                if (requestCode == 7 && resultCode == Activity.RESULT_OK && AppUtils.hasText(outMessage)) {
                    point = 5;
                    AppUtils.showSnackbar(context, view, outMessage, 1);
                }

                // For request 8, an OK result with an id above 0 first removes data tied to the
                // list type, then the type row and its attributes, then confirms. A missing or
                // zero id skips all of this.
                if (requestCode == 8 && resultCode == Activity.RESULT_OK && typeId > 0) {
                    point = 7;
                    AppDatabase database = BabyLifeApp.getInstance().getDatabase();

                    point = 8;
                    EventDao2 eventDao = database.getSettingDao();

                    point = 9;
                    switch (listType) {

                        case 2:
                            point = 10;
                            eventDao.deleteEvent(typeId); // удаление событий для проперитайпа
                            break;

                        case 3:
                            point = 11;
                            eventDao.removeEventsByKid(typeId);
                            break;

                        case 4:
                            point = 12;
                            database.getPropertyTypeDao().deleteById(typeId);

                            point = 13;
                            database.getEventPropAttrDao().deleteByMainId(typeId);// удаление привязок
                            break;

                        default:
                            point = 30;
                            NoteDao noteDao = database.getStandardDao();

                            point = 31;
                            noteDao.deleteNote(typeId); // удаление значений типа
                            break;
                    }

                    point = 40;
                    PropertyTypeDao typeDao = database.getPropertyTypeLinkDao(); // привязки типов
                    PropertyTypeAttrDao alarmDao = database.getAlarmDao(); // атрибуты типов

                    point = 41;
                    // Only the id and list type are filled in; the name is empty. This object is
                    // what typeDao.delete receives.
                    PropertyType payload = new PropertyType(typeId, "", listType);

                    point = 42;
                    typeDao.delete(payload); // удаление по индексу
                    point = 43;
                    alarmDao.deleteAttrsByProp(typeId); // удаление атрибутов типа

                    point = 44;
                    String message = getString(R.string.question_del_success);
                    AppUtils.showSnackbar(context, view, message, 1);
                }
            }
        } catch (Exception e) {
            tracer.emailReport(point, e);
        }
    }

    /** обработка нажатия */
    @Override
    public void onClick(View view) {
        tracer.setMethodName(27);
        double point = 1;
        try {
            int id_res;
            id_res = view.getId();

            String key_action = tracer.resolveText(2);
            String key_list = tracer.resolveText(24);

            point = 2;
            // The add button sends action 7 and the list type with no type id, under request code
            // 7. Its result is therefore handled the same way as an edit.
            if (id_res == R.id.card_button_add) {
                point = 3.1;
                Intent intent = new Intent(context, ActivityNoTabs.class);
                intent.putExtra(key_action, 7);
                intent.putExtra(key_list, listType);

                point = 3.2;
                int request_code = 7;
                startActivityForResult(intent, request_code);
            }
        } catch (Exception e) {
            tracer.emailReport(point, e);
        }
    }

    /** инструкция для создания объекта */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so it is not attached here and is returned to the
        // fragment manager instead.
        view = inflater.inflate(R.layout.fragment_data_list, null);
        // Reset to true so loads work again when the view is recreated after onDestroyView.
        active = true;

        context = view.getContext();
        // The tracer must exist before setupViews, because every method calls it first.
        tracer = new ErrorReporter(context);
        tracer.setClassName(59);
        tracer.setMethodName(0);

        setupViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A LoadTask that is still running sees this flag and skips both building and binding.
        active = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load starts on every resume, including the first one right after onCreateView has read
        // listType.
        startLoad();
    }
}
