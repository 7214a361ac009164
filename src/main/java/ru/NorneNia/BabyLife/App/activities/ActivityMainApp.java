/*
 * Runs the main screen: a bottom bar picks one of five content fragments, the toolbar shows the
 * single child's name or a spinner when there are several, and a floating action button opens a
 * menu of up to three favourite entries plus two fixed entries. onCreate wires the views,
 * registers a local broadcast receiver, runs setup helpers and starts DataLoadTask. That task
 * loads the children list and favourites on a background thread, then refreshToolbar sets the
 * toolbar, bottom bar, FAB and favourite labels and calls showFragment. The fields action and
 * selectedKidId decide which fragment showFragment builds and which child the FAB entries target.
 * dataChanged, set by the receiver, makes onResume run the load again.
 */
package ru.NorneNia.BabyLife.App.activities;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.NorneNia.BabyLife.App.AppState;
import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.adapter.DropDownAdapter;
import ru.NorneNia.BabyLife.App.dao.KidDao;
import ru.NorneNia.BabyLife.App.dao.PropertyTypeDao;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.EventBase;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.PropertyType;
import ru.NorneNia.BabyLife.App.fragments.AdditionalFragment;
import ru.NorneNia.BabyLife.App.fragments.HistogramFragment;
import ru.NorneNia.BabyLife.App.fragments.KidTabFragment;
import ru.NorneNia.BabyLife.App.fragments.MainTabFragment;
import ru.NorneNia.BabyLife.App.fragments.NoKidFragment;
import ru.NorneNia.BabyLife.App.fragments.TableDataFragment;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.ui.ReportBuilder;
import ru.NorneNia.BabyLife.App.ui.SettingsServiceStarter;

/**
 * The activity is itself the click listener for the main FAB and all five menu FABs, so every one
 * of those clicks ends up in onClick.
 */
public class ActivityMainApp extends ThemedActivity implements View.OnClickListener {
    private ErrorReporter logger;
    /**
     * Holds this activity, used as the Context for intents and for LocalBroadcastManager
     * registration and removal.
     */
    private Context context;
    /**
     * Filled by loadData on the background thread; refreshToolbar branches on its size (0, 1, or
     * more) to choose the toolbar layout.
     */
    private List<EventEntry> children;

    /**
     * Keyed by the view id of a favourite FAB (see favoriteButtonId), so onClick can find the
     * entry directly from the clicked view's id.
     */
    private SparseArray<PropertyType> favorites;
    private BottomNavigationView bottomNavigation;

    // Переменные для реализации FAB меню
    private FloatingActionButton eventFab;
    /**
     * The next three lists are parallel and indexed 0 to 4: indices 0 to 2 are the favourite
     * slots, 3 is add event and 4 is add sleep.
     */
    private List<FloatingActionButton> menuFabs;
    private List<TextView> menuLabels;
    /**
     * Says which menu entries toggleFabMenu shows or hides; entries marked false are skipped in
     * both the animated and the fast path.
     */
    private List<Boolean> menuVisibility;
    /**
     * True while the menu entries are shown; toggleFabMenu flips it after it has started the
     * animations.
     */
    private boolean menuOpen;
    /**
     * selectedKidId is -1 when no child is selected; action is -1 for the no-child screen, or 1 to
     * 5 for the tab codes that showFragment maps to fragments.
     */
    private int selectedKidId = -1, action = -1;
    /**
     * Set by updateReceiver and by a failed load, cleared in DataLoadTask.onPreExecute, read in
     * onResume.
     */
    private boolean dataChanged = false;


    /**
     * Первоначальное создание Активности.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        logger = new ErrorReporter(this, getLocalClassName());

        // A progress marker passed to reportError, so a failure report tells which step of the
        // method was reached before the exception.
        double iLine = 1;
        try {
            setContentView(R.layout.activity_main_app);

            iLine = 1.1;
            AppState.getInstance(this);

            iLine = 1.2;
            // Настройка инициализации FAB меню
            eventFab = findViewById(R.id.fab_event);
            menuFabs = new ArrayList<>();
            menuFabs.add((FloatingActionButton) findViewById(R.id.fab_menu_favorite_1));
            menuFabs.add((FloatingActionButton) findViewById(R.id.fab_menu_favorite_2));
            menuFabs.add((FloatingActionButton) findViewById(R.id.fab_menu_favorite_3));
            menuFabs.add((FloatingActionButton) findViewById(R.id.fab_menu_add_event));
            menuFabs.add((FloatingActionButton) findViewById(R.id.fab_menu_add_sleep));

            iLine = 1.3;
            menuLabels = new ArrayList<>();
            menuLabels.add((TextView) findViewById(R.id.text_menu_favorite_1));
            menuLabels.add((TextView) findViewById(R.id.text_menu_favorite_2));
            menuLabels.add((TextView) findViewById(R.id.text_menu_favorite_3));
            menuLabels.add((TextView) findViewById(R.id.text_menu_add_event));
            menuLabels.add((TextView) findViewById(R.id.text_menu_add_sleep));

            iLine = 1.4;
            menuVisibility = new ArrayList<>();
            // The three favourite slots start hidden until updateFavoriteLabels finds entries for
            // them; slots 3 and 4 start visible and no method in this class ever marks them
            // hidden.
            for (int i = 0; i < 5; i++)
                menuVisibility.add(i < 3 ? false : true);

            iLine = 2;
            bottomNavigation = findViewById(R.id.bottom_navigation);
            // Each known tab sets its action code and shows the FAB only on the events tab; an
            // unknown item hides the FAB and returns false, so the selection is rejected and no
            // fragment is swapped.
            bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    boolean ok = false;

                    switch (item.getItemId()) {
                        case R.id.main_menu_bottom_events:
                            action = 1;
                            setFabMenuVisible(true);
                            ok = true;
                            break;
                        case R.id.main_menu_bottom_table:
                            action = 4;
                            setFabMenuVisible(false);
                            ok = true;
                            break;
                        case R.id.main_menu_bottom_histogram:
                            action = 3;
                            setFabMenuVisible(false);
                            ok = true;
                            break;
                        case R.id.main_menu_bottom_statistics:
                            action = 2;
                            setFabMenuVisible(false);
                            ok = true;
                            break;
                        case R.id.main_menu_bottom_additionally:
                            action = 5;
                            setFabMenuVisible(false);
                            ok = true;
                            break;
                        default:
                            setFabMenuVisible(false);
                            break;
                    }

                    if (ok) showFragment();
                    return ok;
                }

            });

            // Инициализируем Broadcast Receiver
            iLine = 4;
            // Registered here and removed in onDestroy; a broadcast with this action only marks
            // the data stale, and the reload happens later in onResume.
            LocalBroadcastManager.getInstance(context).registerReceiver(updateReceiver, new IntentFilter("ru.NorneNia.BabyLife.UpdateMainApp"));

            iLine = 4.1;
            // Передаем в AppState начало события из БД
            saveSelectedKidId();

            // Установка периода формирования отчета
            iLine = 5;
            ReportBuilder builder = new ReportBuilder(this, false);
            builder.applyDefaultPeriod(false, true, true);

            // Инициализация сервисов настроек
            iLine = 6;
            SettingsServiceStarter starter = new SettingsServiceStarter(this);

            iLine = 7;
            // The three starter calls run one after another, each with its own progress marker, so
            // a failure report shows which of them threw.
            starter.startSettingsService(2);

            iLine = 8;
            starter.startSettingsService(4);

            iLine = 9;
            starter.startSettingsService(5);

            // Добавляем слушателей к кнопкам
            iLine = 10;
            eventFab.setOnClickListener(this);
            for (FloatingActionButton v : menuFabs) {
                v.setOnClickListener(this);
            }

            // Если версия приложения изменилась показываем ченджлог
            iLine = 11;
            showVersionInfoIfChanged();

            iLine = 12;
            // Started last, so that by the time refreshToolbar runs on the main thread the FAB
            // lists, listeners and bottom bar it touches already exist.
            new DataLoadTask().execute();
        } catch (Exception e) {
            logger.reportError(0, iLine, e);
        }
    }

    /**
     * Функция показывает диалоговое окно с историей изменения версий.
     */
    private void showVersionInfoIfChanged() {
        double iLine = 1;
        try {
            // Compares a stored hash of the changelog string array with the hash of the current
            // array; any change to the array's text or order changes the hash and shows the dialog
            // again.
            int hashFromPreferences = AppUtils.getIntSetting(context, "AppVersionHash");

            iLine = 2;
            String[] versionInfo = getResources().getStringArray(R.array.new_version_info);
            int hashFromArray = Arrays.hashCode(versionInfo);

            iLine = 3;
            if (hashFromPreferences != hashFromArray) {
                StringBuilder sb = new StringBuilder();
                String delimiter = getString(R.string.str_br);
                for (String item : versionInfo) {
                    iLine = 5;
                    // Items are joined with the delimiter twice between them and never before the
                    // first; for items A, B and C the text is A, two delimiters, B, two
                    // delimiters, C.
                    if (sb.length() > 0) {
                        sb.append(delimiter);
                        sb.append(delimiter);
                    }
                    sb.append(item);
                }

                iLine = 6;
                String TAG_TYPE = logger.resolveText(2);
                String TAG_TITLE = logger.resolveText(39);
                String TAG_VALUE = logger.resolveText(33);
                String TAG_TYPE_VISIBLE = logger.resolveText(47);

                iLine = 7;
                Intent requestIntent = new Intent(context, ActivityDialogs.class);
                requestIntent.putExtra(TAG_TYPE, 31);
                requestIntent.putExtra(TAG_TITLE, getString(R.string.about_version_title));
                requestIntent.putExtra(TAG_VALUE, sb.toString());
                requestIntent.putExtra(TAG_TYPE_VISIBLE, 1);

                iLine = 8;
                startActivity(requestIntent);

                iLine = 9;
                // The new hash is stored only after startActivity returns, so if launching the
                // dialog throws, the hash stays old and the changelog is tried again on the next
                // create.
                AppUtils.putIntSetting(context, "AppVersionHash", hashFromArray);
            }
        } catch (Exception e) {
            logger.reportError(199, iLine, e);
        }
    }

    /**
     * Отмечает, что данные изменились и их нужно загрузить заново.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only raises the flag; no database work is done in the receiver, and a reload starts
            // on the next onResume.
            dataChanged = true;
        }
    };

    /**
     * Reads the latest measurement from the settings DAO and passes its event start to AppState as
     * the offset; this runs synchronously on the main thread during onCreate.
     */
    private void saveSelectedKidId() {
        // getLatestMeasurement may return null, which is mapped to offset 0.
        EventBase event = BabyLifeApp.getInstance().getDatabase().getSettingDao().getLatestMeasurement();
        AppState.setOffset(event == null ? 0 : event.getEventStart());
    }

    /**
     * Обновить Toolbar.
     */
    private void refreshToolbar() {
        double iLine = 1;
        try {
            // Настройка тулбара
            androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.mail_toolbar);
            // The toolbar is set as the action bar again on every refresh, so getSupportActionBar
            // below returns this toolbar.
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            Spinner spinnerToolbar = findViewById(R.id.spinner_toolbar);

            boolean showFragment = false;
            iLine = 2;
            // When no tab has been chosen yet, the events tab is the default, so after the first
            // load with children MainTabFragment is shown.
            if (action == -1) action = 1;

            // Настраиваем Тулбар
            // 0 - детей нет
            // 1 - ребенок 1
            // 2 - дети есть
            if (actionBar != null) {
                iLine = 3;
                // With no children the selection is cleared and action set to -1, which makes
                // showFragment pick NoKidFragment and hides the bottom bar and FAB below.
                if (children.size() == 0) {
                    iLine = 4;
                    actionBar.setTitle(getString(R.string.app_name));
                    spinnerToolbar.setVisibility(View.GONE);
                    selectedKidId = -1;
                    action = -1;

                    showFragment = true;
                } else if (children.size() == 1) {
                    iLine = 5;
                    actionBar.setTitle(children.get(0).getEventName());
                    spinnerToolbar.setVisibility(View.GONE);
                    // With exactly one child its id is taken directly and the spinner stays
                    // hidden; the toolbar title becomes that child's name.
                    selectedKidId = children.get(0).getEventId();

                    showFragment = true;
                } else {
                    // With two or more children showFragment is left false here; the fragment is
                    // shown from the spinner's selection callback, which also fires each time the
                    // user picks another child.
                    iLine = 6;
                    DropDownAdapter adapter =
                            new DropDownAdapter(context,
                                    R.layout.spinner_toolbar_text,
                                    children);

                    adapter.setDropDownViewResource(R.layout.spinner_toolbar_dropdown);
                    spinnerToolbar.setAdapter(adapter);

                    iLine = 7;
                    actionBar.setTitle((CharSequence) null);
                    spinnerToolbar.setVisibility(View.VISIBLE);

                    iLine = 8;
                    spinnerToolbar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                            // The adapter's item id for the chosen row is used as the kid id, and
                            // showFragment rebuilds the current tab for that child.
                            selectedKidId = (int) selectedId;
                            showFragment();
                        }

                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }

                iLine = 9;
                bottomNavigation.setVisibility(children.size() == 0 ? View.GONE : View.VISIBLE);
                // With children present the FAB is shown only when the events tab (action 1) is
                // active; on other tabs or with no children it is hidden and any open menu closed.
                setFabMenuVisible(children.size() == 0 ? false : (action == 1 ? true : false));

                iLine = 10;
                if (showFragment) showFragment();
            }

            iLine = 11;
            // The favourite labels are refreshed even when there is no action bar, so the FAB menu
            // matches the newly loaded favourites.
            updateFavoriteLabels(favorites);
        } catch (Exception e) {
            logger.reportError(18, iLine, e);
        }
    }

    /**
     * Загрузчик данных, которые могут поменяться:
     * дети и избранные события.
     */
    private class DataLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The flag is cleared on the main thread before loading, so a change received during
            // the load stays set.
            dataChanged = false;

            // Сбрасываем Тулбар на время загрузки данных
            ActionBar actionBar = getSupportActionBar();
            // Runs on the main thread before the load: the toolbar shows the app name and hides
            // the spinner until refreshToolbar sets it again.
            Spinner spinnerToolbar = findViewById(R.id.spinner_toolbar);

            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.app_name));
                spinnerToolbar.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Дети и избранные события
            loadData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            double iLine = 1;
            try {
                super.onPostExecute(aVoid);

                iLine = 2;
                // All view updates happen here on the main thread, after loadData has finished.
                refreshToolbar();
            } catch (Exception e) {
                logger.reportError(8, iLine, e);
            }
        }
    }

    /**
     * Загрузить базовые данные из БД.
     */
    private void loadData() {
        double iLine = 1;
        try {
            BabyLifeApp app = BabyLifeApp.getInstance();
            AppDatabase db = app.getDatabase();

            // Загружаем данные
            iLine = 2;
            KidDao propertyTypeAttrDao = db.getPropertyTypeAttrDao();

            iLine = 3;
            // The full list of children replaces the previous one, so a refresh after a change
            // picks up additions and removals.
            children = propertyTypeAttrDao.getAll();

            iLine = 4;
            favorites = loadFavorites();
        } catch (Exception e) {
            // After an exception the flag is set again, so the next onResume retries.
            dataChanged = true;
            logger.reportError(1, iLine, e);
        }
    }

    /**
     * Загрузить избранные события.
     */
    private SparseArray<PropertyType> loadFavorites() {
        double iLine = 1;
        // A new map is built on each call; if the query throws, the entries added so far (possibly
        // none) are returned instead of failing.
        SparseArray<PropertyType> favorites = new SparseArray<>();

        try {
            // Получиваем сами события
            AppDatabase db = BabyLifeApp.getInstance().getDatabase();

            iLine = 2;
            PropertyTypeDao propertyTypeDao = db.getPropertyTypeLinkDao();

            iLine = 3;
            // The two arguments pick which property types count as favourites; the result may hold
            // any number of entries, of which only the first three are used.
            List<PropertyType> propertyTypeList = propertyTypeDao.getByKidAndType(3, 2);

            iLine = 4;
            for (int i = 0; i < propertyTypeList.size(); i++) {
                iLine = 5;
                PropertyType propertyType = propertyTypeList.get(i);

                iLine = 6;
                int btnId = favoriteButtonId(i);

                iLine = 7;
                favorites.put(btnId, propertyType);

                // Stops after the third entry, so a list of five maps items 0, 1 and 2 to the
                // favourite buttons 1, 2 and 3 and ignores the rest.
                if (i == 2) break;
            }
        } catch (Exception e) {
            logger.reportError(157, iLine, e);
        }

        return favorites;
    }

    /**
     * Получить Id кнопки меню FAB.
     */
    private int favoriteButtonId(int btnIndex) {
        // Maps index 1 to the second favourite button and 2 to the third; 0 and any other value,
        // negative or above 2, fall to the first button.
        int btnId;

        switch (btnIndex) {
            case 1:
                btnId = R.id.fab_menu_favorite_2;
                break;
            case 2:
                btnId = R.id.fab_menu_favorite_3;
                break;
            default:
                btnId = R.id.fab_menu_favorite_1;
                break;
        }

        return btnId;
    }

    /**
     * Обновить названия подменю для избранных событий.
     */
    private void updateFavoriteLabels(SparseArray<PropertyType> favorites) {
        double iLine = 1;
        try {
            // Скрываем кнопки избранных событий
            menuVisibility.set(0, false);
            menuVisibility.set(1, false);
            menuVisibility.set(2, false);

            // Нет избранных - всё ок, просто ничего не делаем
            if (favorites.size() != 0) {
                for (int i = 0; i < 3; i++) {
                    iLine = 6;
                    int btnId = favoriteButtonId(i);

                    iLine = 7;
                    // Looks up each slot by its button id; with only two favourites, slots 0 and 1
                    // get labels and become visible while slot 2 stays hidden.
                    PropertyType item = favorites.get(btnId, null);

                    if (item != null) {
                        iLine = 9;
                        // The label is the resource format string filled with the favourite's
                        // name.
                        String favoriteEvent = String.format(getString(R.string.main_fab_menu_favorite_event),
                                item.getName());

                        iLine = 10;
                        menuLabels.get(i).setText(favoriteEvent);
                        menuVisibility.set(i, true);
                    }
                }
            }
        } catch (Exception e) {
            logger.reportError(156, iLine, e);
        }
    }

    /**
     * Показать нужный фрагмент в зависимости от выбранной кнопки bottom navigation.
     */
    private void showFragment() {
        double iLine = 1;

        try {
            logger.log(12, "kid = " + selectedKidId + ", action = " + action);

            // Each call builds a new fragment and bundle; the kid id goes under the key resolved
            // through the logger, and all five tab fragments receive it.
            Bundle args = new Bundle();

            iLine = 2;
            // Формируем переменные для старта
            String TAG_KID_ID = logger.resolveText(4);
            args.putInt(TAG_KID_ID, selectedKidId);

            iLine = 3;
            Fragment fragment;
            FragmentManager fm = getSupportFragmentManager();

            iLine = 4;
            boolean setValues = false;
            FragmentTransaction ft;

            // Tab codes: 1 is MainTabFragment, 2 KidTabFragment, 3 HistogramFragment, 4
            // TableDataFragment, 5 AdditionalFragment; -1 or any other value gives NoKidFragment
            // without arguments.
            if (action == 1) {
                iLine = 5;
                fragment = new MainTabFragment();
                setValues = true;
            } else if (action == 2) {
                iLine = 6;
                fragment = new KidTabFragment();
                setValues = true;
            } else if (action == 3) {
                iLine = 7;
                fragment = new HistogramFragment();
                setValues = true;
            } else if (action == 4) {
                iLine = 8;
                fragment = new TableDataFragment();
                setValues = true;
            } else if (action == 5) {
                iLine = 9;
                fragment = new AdditionalFragment();
                setValues = true;
            } else {
                iLine = 10;
                fragment = new NoKidFragment();
            }

            iLine = 10;
            if (setValues) fragment.setArguments(args);

            iLine = 20;
            // No transaction is started while the activity is finishing; commitAllowingStateLoss
            // lets the replace go through even after the state has been saved, such as when the
            // load finishes late, at the cost that such a change may be lost when the state is
            // restored.
            if (!isFinishing()) {
                ft = fm.beginTransaction();

                ft.replace(R.id.fragment_win_container, fragment);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            logger.reportError(12, iLine, e);
        }
    }

    /**
     * Показать меню в зависимости от переданного значения.
     *
     * @param value True - показать меню, False - спрятать меню.
     */
    public void setFabMenuVisible(boolean value) {
        // Showing only brings back the main FAB and leaves the menu closed; hiding first closes an
        // open menu at once, so menu entries never stay on screen without the FAB.
        if (value) {
            eventFab.show();
        } else {
            if (menuOpen) toggleFabMenu(true);
            eventFab.hide();

            // Ensures the menu counts as closed after hiding, whether or not it was open before.
            menuOpen = false;
        }
    }

    /**
     * Переключает анимацию FAB меню.
     *
     * @param fastAction Сразу без анимации (True), либо постепенно (False)
     */
    private void toggleFabMenu(boolean fastAction) {
        // Values come from the current state: opening fades 0 to 1 and turns the FAB 0 to 135
        // degrees, closing runs both in reverse; the rotation runs on the fast path too.
        float fromAlpha = menuOpen ? 1.0f : 0.0f;
        float toAlpha = menuOpen ? 0.0f : 1.0f;

        float fromAngle = menuOpen ? 135.0f : 0.0f;
        float toAngle = menuOpen ? 0.0f : 135.0f;

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromAngle, toAngle);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                eventFab.setRotation((float) valueAnimator.getAnimatedValue());
            }
        });

        valueAnimator.start();

        if (!fastAction) {
            // Each visible entry gets the current delay and the delay grows by 100; with all five
            // visible on opening, indices 4, 3, 2, 1, 0 get 1, 101, 201, 301 and 401.
            int delay = 1;
            // Closing walks indices 0 to 4, opening walks 4 down to 0, so the two directions
            // process the entries in opposite orders.
            if (menuOpen) {
                for (int i = 0; i < menuFabs.size(); i++) {
                    if (menuVisibility.get(i)) {
                        // Анимировать исчезновение
                        animateMenuItem(menuOpen, fromAlpha, toAlpha, i, delay);
                        delay += 100;
                    }
                }
            } else {
                for (int i = (menuFabs.size() - 1); i >= 0; i--) {
                    if (menuVisibility.get(i)) {
                        // Анимировать появление
                        animateMenuItem(menuOpen, fromAlpha, toAlpha, i, delay);
                        delay += 100;
                    }
                }
            }
        } else {
            // The fast path changes only visibility, not alpha, so entries shown this way keep
            // whatever alpha their last animation left.
            for (int i = 0; i < menuFabs.size(); i++) {
                if (menuVisibility.get(i)) {
                    if (fromAlpha == 0.0f && !menuOpen) {
                        // Сразу сделать видимыми
                        menuFabs.get(i).setVisibility(View.VISIBLE);
                        menuLabels.get(i).setVisibility(View.VISIBLE);
                    }

                    if (toAlpha == 0.0f && menuOpen) {
                        // Сразу сделать невидимыми
                        menuFabs.get(i).setVisibility(View.GONE);
                        menuLabels.get(i).setVisibility(View.GONE);
                    }
                }
            }
        }

        // Flipped only after the animations have started, so the branches above and
        // animateMenuItem all see the old state.
        menuOpen = !menuOpen;
    }

    /**
     * Анимация появления/исчезновения FAB меню.
     */
    private void animateMenuItem(final boolean showMenu, final float fromAlpha, final float toAlpha,
                                 final int index, int delay) {
        // The delay from toggleFabMenu is used as the animation's duration, so later entries fade
        // over a longer time rather than starting later.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromAlpha, toAlpha);
        valueAnimator.setDuration(delay);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                menuFabs.get(index).setAlpha((float) valueAnimator.getAnimatedValue());
                menuLabels.get(index).setAlpha((float) valueAnimator.getAnimatedValue());

                // showMenu carries the old menuOpen value: when opening (false) the views become
                // visible on a frame where the value equals exactly 0; when closing (true) they
                // become GONE once the value reaches exactly 0.
                if (fromAlpha == 0.0f && (float) valueAnimator.getAnimatedValue() == 0.0f && !showMenu) {
                    menuFabs.get(index).setVisibility(View.VISIBLE);
                    menuLabels.get(index).setVisibility(View.VISIBLE);
                }

                if (toAlpha == 0.0f && (float) valueAnimator.getAnimatedValue() == 0.0f && showMenu) {
                    menuFabs.get(index).setVisibility(View.GONE);
                    menuLabels.get(index).setVisibility(View.GONE);
                }
            }
        });

        valueAnimator.start();
    }

    /**
     * Обработка результата, возвращённого другими Активностями.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        double iLine = 1;
        try {
            super.onActivityResult(requestCode, resultCode, intent);

            iLine = 2;
            String TAG_VALUE = logger.resolveText(33);

            iLine = 3;
            // A missing intent or missing extras skips the read; the request and result codes are
            // not checked.
            if (intent != null) {
                Bundle extras = intent.getExtras();

                if (extras != null) {
                    extras.getString(TAG_VALUE);
                }
            }
        } catch (Exception e) {
            logger.reportError(34, iLine, e);
        }
    }

    /**
     * Обработчики событий нажатия.
     */
    @Override
    public void onClick(View v) {
        double iLine = 1;

        try {
            // Extra keys are resolved through the logger on each click and must match the keys the
            // launched screens read.
            String TAG_KID_ID = logger.resolveText(4);
            String TAG_TYPE = logger.resolveText(2);
            String TAG_PROPERTY_ID = logger.resolveText(160);

            iLine = 2;
            boolean isHandled = true;

            switch (v.getId()) {
                // The main FAB has no action of its own; being counted as handled, it only opens
                // or closes the menu below.
                case R.id.fab_event:
                    break;
                case R.id.fab_menu_add_event: {
                    iLine = 4;
                    Intent eventIntent = new Intent(context, ActivityNoTabs.class);
                    eventIntent.putExtra(TAG_TYPE, 16);
                    eventIntent.putExtra(TAG_KID_ID, selectedKidId);

                    iLine = 4.1;
                    // All three launch paths use the same request code, so onActivityResult cannot
                    // tell them apart by it.
                    startActivityForResult(eventIntent, 20003);
                }
                break;
                case R.id.fab_menu_add_sleep: {
                    iLine = 5;
                    Intent eventIntent = new Intent(context, ActivityNoTabs.class);
                    eventIntent.putExtra(TAG_TYPE, 10);
                    eventIntent.putExtra(TAG_KID_ID, selectedKidId);

                    iLine = 5.1;
                    startActivityForResult(eventIntent, 20003);
                }
                break;
                case R.id.fab_menu_favorite_1:
                case R.id.fab_menu_favorite_2:
                case R.id.fab_menu_favorite_3: {
                    iLine = 3;
                    // The favourite is looked up by the clicked view's id; if that slot has no
                    // entry nothing is launched, but the click still counts as handled and toggles
                    // the menu.
                    PropertyType propertyType = favorites.get(v.getId(), null);

                    iLine = 3.1;
                    if (propertyType != null) {
                        Intent eventIntent = new Intent(context, ActivityNoTabs.class);
                        eventIntent.putExtra(TAG_TYPE, 16);
                        eventIntent.putExtra(TAG_KID_ID, selectedKidId);
                        // Unlike the plain add-event entry, a favourite also passes its property
                        // id under its own key.
                        eventIntent.putExtra(TAG_PROPERTY_ID, propertyType.getPropId());

                        iLine = 3.2;
                        startActivityForResult(eventIntent, 20003);
                    }
                }
                break;
                default:
                    isHandled = false;
            }

            iLine = 6;
            // Any handled click toggles the menu, so picking an entry also closes the menu while
            // the new screen opens; clicks on other views leave it alone.
            if (isHandled)
                toggleFabMenu(false);
        } catch (Exception e) {
            logger.reportError(27, iLine, e);
        }
    }

    /**
     * Действия при создании меню настроек
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate меню. Это добавит пункты на панели действий.
        getMenuInflater().inflate(R.menu.menu_activity_main, menu);
        return true;
    }

    /**
     * Действия при выборе пунктов меню настроек
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        logger.setMethodName(5);
        double iLine = 1;

        try {
            logger.log(5, "\u041d\u0430\u0447\u0430\u043b\u043e itemId=" + item.getItemId());

            String TAG_TYPE = logger.resolveText(2);

            iLine = 10;
            // With no child selected, the filter item shows an info dialog instead; other items
            // leave title and text empty, so no dialog opens and they fall through.
            if (selectedKidId == -1) {
                String TAG_TITLE = logger.resolveText(39);
                String TAG_VALUE = logger.resolveText(33);

                iLine = 11;
                String title = "";
                String text = "";

                if (item.getItemId() == R.id.menu_filter) {
                    iLine = 11.1;
                    title = getString(R.string.text_info_filter_title);
                    text = getString(R.string.text_info_filter_value);
                }

                iLine = 12;
                if (AppUtils.hasText(title) && AppUtils.hasText(text)) {
                    Intent requestIntent = new Intent(context, ActivityDialogs.class);
                    requestIntent.putExtra(TAG_TYPE, 31);
                    requestIntent.putExtra(TAG_TITLE, title);
                    requestIntent.putExtra(TAG_VALUE, text);

                    iLine = 12.1;
                    startActivity(requestIntent);
                    logger.log(5, "return 3");
                    return true;
                }
            }

            iLine = 20;
            // With a child selected, the filter item opens the filter screen; it does not pass the
            // kid id.
            if (selectedKidId != -1 && item.getItemId() == R.id.menu_filter) {
                iLine = 21.3;
                Intent filterIntent = new Intent(context, ActivityNoTabs.class);
                filterIntent.putExtra(TAG_TYPE, 18);

                iLine = 21.4;
                startActivity(filterIntent);
                logger.log(5, "return 5");
                return true;
            }

            logger.log(5, "\u041a\u043e\u043d\u0435\u0446");
        } catch (Exception e) {
            // On an exception the method falls through and returns false, leaving the item to the
            // default handling.
            logger.emailReport(iLine, e);
        }

        logger.log(5, "return false");
        return false;
    }

    /**
     * Действия при уничтожении Активности
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the receiver registered in onCreate, so it does not outlive the activity.
        if (updateReceiver != null) LocalBroadcastManager.getInstance(context).unregisterReceiver(updateReceiver);
    }

    /**
     * Событие возврата к Активности.
     * Если данные изменились, загружаем их заново.
     */
    @Override
    public void onResume() {
        super.onResume();

        // A reload runs only when flagged. After onCreate no second load happens, because execute
        // runs onPreExecute at once on the main thread and clears the flag before onResume checks
        // it.
        if (dataChanged)
            new DataLoadTask().execute();
    }
}
