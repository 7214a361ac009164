/*
 * Hosts the main screen. The constructor resolves the view model, properties, navigator holder and
 * router from a dependency scope. onCreate then inflates the layout, registers a local broadcast
 * receiver and observes the view model's state. Each ViewState toggles the progress bar against
 * the container; once loaded, a screen is chosen from the current ScreenFilter and handed to the
 * router. onCreate, back handling and the update broadcast all feed viewModel.process. The public
 * setupToolbar, setHomeAsUpEnabled and clearFilters let other code shape the toolbar and reset the
 * filter.
 */
package ru.NorneNia.BabyLife.App.ui.manactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import f0.a_2;

import j2.f_2;
import j2.g_2;
import j2.r_2;

import j6.p_2;

import java.util.Iterator;
import java.util.List;

import q4.AppInitializer;
import q4.AppProperties;

import r1.j_2;
import r1.m_2;
import r1.n_2;

import ru.NorneNia.BabyLife.App.R;

import u5.ActivityMainBinding;

import w2.l_2;
import w2.w_2;

import o7.HomeScreen;
import y6.ListScreen;
import e7.SettingsScreen;
import n7.EmptyScreen;
import g7.ItemsScreen;

import g5.ScreenFilter;
import n6.MainViewModel;
import n6.ViewState;
import s4.SpinnerAdapter;
import m5.ListItem;
import v4.AppLog;
import b5.PreferenceStore;
import r4.BaseActivity;

public final class MainActivity extends BaseActivity {
    /**
     * Replaced on each Loaded state. It starts as a default instance, so showCurrentScreen and
     * clearFilters can run before the first Loaded state arrives.
     */
    private ScreenFilter screenFilter;
    private j_2 navigatorHolder;
    private final AppProperties appProperties;
    private final MainViewModel viewModel;
    private final m_2 router;
    private final s1.b_2 navigator;
    private final f_2 binding;
    private final h4.a_2 scope;
    private final BroadcastReceiver updateReceiver;

    /**
     * binding wraps a BindingFactory. Its getValue yields the ActivityMainBinding that every view
     * lookup in this class goes through.
     */
    private final ActivityMainBinding getBinding() {
        return (ActivityMainBinding) binding.getValue();
    }

    /**
     * Static bridge for the state observer lambda in onCreate: it passes both arguments through
     * l_2, then forwards the state to renderState.
     */
    private static final void handleState(MainActivity activity, ViewState it) {
        l_2.f(activity, "this$0");
        l_2.e(it, "it");
        activity.renderState(it);
    }

    /**
     * Loading shows only the progress bar. Loaded stores the new filter and routes to a screen
     * before swapping the progress bar out. Failed logs the error, hides progress and passes the
     * error to p_2.g. Any other ViewState leaves the view unchanged.
     */
    private final void renderState(ViewState viewState) {
        if (viewState instanceof ViewState.Loading) {
            showProgress(true);
        } else if (viewState instanceof ViewState.Loaded) {
            screenFilter = ((ViewState.Loaded) viewState).getFilter();
            showCurrentScreen();
            showProgress(false);
        } else if (viewState instanceof ViewState.Failed) {
            AppLog log = AppLog.INSTANCE;
            ViewState.Failed failed = (ViewState.Failed) viewState;
            log.error(failed.getError());
            showProgress(false);
            p_2.g(this, failed.getError()).e(true).j();
        }

    }

    /**
     * Keeps exactly one of progressbar and container shown: true sets progressbar to VISIBLE (0)
     * and container to GONE (8), and false does the reverse.
     */
    private final void showProgress(boolean visible) {
        View progressBar = this.getBinding().progressbar;
        l_2.e(progressBar, "binding.progressbar");
        progressBar.setVisibility(!visible ? 8 : 0);
        View container = this.getBinding().container;
        l_2.e(container, "binding.container");
        container.setVisibility(visible ? 8 : 0);
    }

    /**
     * Only flips flags on the current filter object and re-renders nothing. A caller that wants
     * the screen updated must also call showCurrentScreen.
     */
    public final void clearFilters() {
        screenFilter.setFiltered(false);
        screenFilter.setSearching(false);
    }

    /**
     * Checks run in a fixed order: pregnancy filter, then baby filter, then the locked flag, which
     * returns without navigating. After that the item list decides: searching with no items gives
     * SettingsScreen, no items gives EmptyScreen, and three items give an ItemsScreen built from
     * those three.
     */
    public final void showCurrentScreen() {
        m_2 targetRouter;
        n_2 screen;
        if (screenFilter.hasPregnancyFilter()) {
            targetRouter = router;
            screen = (n_2) (new HomeScreen());
        } else if (screenFilter.hasBabyFilter()) {
            targetRouter = router;
            screen = (n_2) (new ListScreen());
        } else {
            if (screenFilter.isLocked()) {
                return;
            }

            if (screenFilter.isSearching() && screenFilter.getItems().isEmpty()) {
                targetRouter = router;
                screen = (n_2) (new SettingsScreen());
            } else if (screenFilter.getItems().isEmpty()) {
                targetRouter = router;
                screen = (n_2) (new EmptyScreen());
            } else {
                targetRouter = router;
                screen = (n_2) (new ItemsScreen(screenFilter.getItems()));
            }
        }

        // The single hand-off of the chosen screen to the router; the locked case never reaches
        // it.
        targetRouter.e(screen);
    }

    /**
     * A null spinnerList shows the plain title and hides the spinner. A one-item list shows that
     * item's title, hides the spinner and fires spinnerToolbarEvent at once with its id. Any other
     * size, zero included, shows the spinner over the list and fires the event only on selection.
     */
    public final void setupToolbar(String title, List<ListItem> spinnerList, v2.l_2<? super Long, r_2> spinnerToolbarEvent) {
        l_2.f(title, "title");
        l_2.f(spinnerToolbarEvent, "spinnerToolbarEvent");
        // Stays null only when spinnerList is null, which is what selects the plain-title branch
        // at the end.
        r_2 result = null;
        if (spinnerList != null) {
            int selection = 0;
            if (spinnerList.size() == 1) {
                this.getBinding().toolbar.setTitle(spinnerList.get(0).getTitle());
                View spinner = this.getBinding().spinnerToolbar;
                l_2.e(spinner, "binding.spinnerToolbar");
                spinner.setVisibility(8);
                spinnerToolbarEvent.m(spinnerList.get(0).getId());
            } else {
                SpinnerAdapter adapter = new SpinnerAdapter(this, R.layout.spinner_toolbar_text, spinnerList);
                adapter.setDropDownViewResource(R.layout.spinner_toolbar_dropdown);
                this.getBinding().spinnerToolbar.setAdapter(adapter);
                this.getBinding().toolbar.setTitle(null);
                View spinner = this.getBinding().spinnerToolbar;
                l_2.e(spinner, "binding.spinnerToolbar");
                spinner.setVisibility(0);
                Number savedId = appProperties.getSelectedId();
                if (savedId != null) {
                    long selectedId = savedId.longValue();
                    int index = 0;
                    // With ids [5, 7, 9] and a saved id of 7, selection becomes 1. With no match
                    // or no saved id it stays 0. The loop does not stop at a match, so among
                    // duplicate ids the last one wins.
                    Iterator<ListItem> iterator = spinnerList.iterator();

                    // Preselect the item whose id matches the saved one
                    while (iterator.hasNext()) {
                        ListItem item = iterator.next();
                        int nextIndex = index + 1;
                        if (index < 0) {
                            k2.n_2.j();
                        }

                        if (item.getId() == selectedId) {
                            selection = index;
                        }
                        index = nextIndex;
                    }
                }

                this.getBinding().spinnerToolbar.setSelection(selection);
                this.getBinding().spinnerToolbar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                    public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long selectedId) {
                        // Forwards the row id that the AdapterView reports for the chosen
                        // position, as supplied by SpinnerAdapter.
                        spinnerToolbarEvent.m(selectedId);
                    }
                });
            }

            result = r_2.a;
        }

        if (result == null) {
            this.getBinding().toolbar.setTitle(title);
            View spinner = this.getBinding().spinnerToolbar;
            l_2.e(spinner, "binding.spinnerToolbar");
            spinner.setVisibility(8);
        }

    }

    /**
     * When C() returns null, the flag is ignored.
     */
    public final void setHomeAsUpEnabled(boolean addBackToolbar) {
        androidx.appcompat.app.a_2 actionBar = this.C();
        if (actionBar != null) {
            actionBar.s(addBackToolbar);
        }

    }

    /**
     * Back handling uses the same viewModel.process entry as onCreate and the update broadcast.
     */
    public final void handleBack() {
        viewModel.process(this);
    }

    /**
     * Static accessor that lets the broadcast receiver's anonymous class reach viewModel.
     */
    public static final MainViewModel getViewModel(MainActivity activity) {
        return activity.viewModel;
    }

    /**
     * The content view is set before L receives the binding's toolbar, and the state observer is
     * registered before the first process call. The isActivityRunning preference and the receiver
     * for the UpdateMainApp action are both set up here and undone in onDestroy.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView((View) this.getBinding().getRoot());
        AppInitializer.init(this);
        PreferenceStore.put(this, "isActivityRunning", true);
        a_2.b(this).c(updateReceiver, new IntentFilter("ru.NorneNia.BabyLife.UpdateMainApp"));
        MainActivity activity = this;
        this.viewModel.getState().g(this, state -> handleState(activity, state));
        this.L(this.getBinding().toolbar);
        viewModel.process(this);
        AppLog.INSTANCE.info("onCreate конец");
    }

    protected void onDestroy() {
        super.onDestroy();
        a_2.b(this).e(updateReceiver);
        PreferenceStore.put(this, "isActivityRunning", false);
    }

    protected void onPause() {
        super.onPause();
        // Pairs with navigatorHolder.a(navigator) in z(), so the navigator is passed again each
        // time z runs after a pause.
        navigatorHolder.b();
    }

    @Override
    protected void z() {
        super.z();
        navigatorHolder.a(navigator);
    }

    /**
     * Runs before onCreate. It builds the binding wrapper, creates a scope for MainActivity and
     * logs a debug message about it. It then resolves viewModel, appProperties, navigatorHolder
     * and router from that scope by qualifier name. The navigator targets R.id.container, the view
     * that showProgress hides while loading.
     */
    public MainActivity() {
        binding = g_2.a(new BindingFactory());
        x3.a_2 app = l4.a_2.a();
        String appId = m4.a_2.a.b();
        f4.d_2 scopeQualifier = new f4.d_2(w_2.b(MainActivity.class));
        app.c().h(c4.b_2.DEBUG, new ScopeCreatedMessage(appId, scopeQualifier));
        scope = app.d().b(appId, scopeQualifier, null);
        viewModel = (MainViewModel) scope.c(w_2.b(MainViewModel.class), f4.b_2.b("mainActivityViewModel"), null);
        appProperties = (AppProperties) scope.c(w_2.b(AppProperties.class), f4.b_2.b("appProperties"), null);
        navigatorHolder = (j_2) scope.c(w_2.b(j_2.class), f4.b_2.b("navigatorHolder"), null);
        router = (m_2) scope.c(w_2.b(m_2.class), f4.b_2.b("router"), null);
        navigator = new s1.b_2(this, R.id.container, null, null, 12, null);
        screenFilter = new ScreenFilter(false, false, false, false, null, 31, null);
        // Any broadcast received with a non-null context reruns viewModel.process with that
        // context.
        updateReceiver = (BroadcastReceiver) (new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (context != null) {
                    MainActivity.getViewModel(MainActivity.this).process(context);
                }

            }
        });
    }

    /**
     * Supplies the ActivityMainBinding for binding; c() inflates the layout with this activity's
     * layout inflater.
     */
    final class BindingFactory extends w2.m_2<ActivityMainBinding> implements v2.a_2<ActivityMainBinding> {
        public final ActivityMainBinding c() {
            ActivityMainBinding value = ActivityMainBinding.inflate(getLayoutInflater());
            l_2.e(value, "inflate(layoutInflater)");
            return value;
        }

        BindingFactory() {
            super(0);
        }
    }
}
