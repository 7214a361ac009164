/*
 * Shows one kid's list of report items in a swipe-to-refresh RecyclerView and rebuilds it on a
 * background task whenever the selected range changes. onCreateView creates the error reporter,
 * then bindViews wires the views, reads the kid index from the arguments, creates the
 * ReportBuilder and registers for the filter-change broadcast. loadData is reached from onResume,
 * a pull to refresh or that broadcast; it rereads the range from AppState only while needsReload
 * is set, and then starts a LoadTask. The task hides the list behind the spinner, runs
 * ReportBuilder off the main thread into items, then binds a new adapter and shows the list.
 * Tapping a row opens ActivityDialogs with numbers taken from the row's view tags.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import ru.NorneNia.BabyLife.App.AppState;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.adapter.MultiTypeAdapter;
import ru.NorneNia.BabyLife.App.l.ItemBinder;
import ru.NorneNia.BabyLife.App.l.OnChildClickListener;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.ui.ReportBuilder;

public class KidTabFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnChildClickListener {
    private Context context;
    private View rootView;
    private long rangeStart, rangeEnd;
    /**
     * active turns false in onDestroyView so a task still running skips its work; needsReload
     * marks that the range must be reread before loading.
     */
    private boolean active = true, needsReload = true;
    /**
     * True between onPause and onResume, so a broadcast arriving then only sets needsReload and
     * the reload waits for the next onResume.
     */
    private boolean paused;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Stays -1 unless the arguments supply an index.
     */
    private int kidIndex = -1;
    /**
     * Written on the worker thread by fetchItems and read on the main thread by setupRecycler;
     * AsyncTask runs onPostExecute only after doInBackground returns.
     */
    private List<ItemBinder> items;
    private ErrorReporter logger;
    private ReportBuilder loader;
    private String rangeStartText, rangeEndText;
    /**
     * LocalBroadcastManager delivers on the main thread, so loadData and the task start happen
     * there, as AsyncTask requires.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            needsReload = true;
            if (!paused) {
                loadData();
            }
        }
    };

    private void loadData() {
        logger.setMethodName(54);
        // step marks how far the method got, for the error report
        double step = 1d;
        try {
            // Runs on every call, even when no reload follows.
            loader.applyDefaultPeriod(true, false, false);
            if (needsReload) {
                step = 2d;
                rangeStart = AppState.getSecondTime();
                step = 3d;
                rangeEnd = AppState.getLastTime();
                step = 4d;
                rangeStartText = AppState.getSelectedIdsText();
                rangeEndText = AppState.getIgnoredIdsText();
                step = 5d;
                // include the whole last day
                rangeEnd = rangeEnd + 24 * 3600 * 1000;
                step = 6d;
                startLoadTask();
            }
            // Cleared whether or not a task started, so a later resume without a broadcast or
            // refresh does not reload; if an earlier step throws, the flag stays set and the next
            // call retries.
            needsReload = false;
        } catch (Exception e) {
            logger.emailReport(step, e);
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private void fetchItems() {
        logger.setMethodName(60);
        double step = 3d;
        try {
            // Runs on the worker thread; if this or getItems throws, items keeps its previous
            // contents and onPostExecute still binds them.
            loader.buildReport(kidIndex, rangeStart, rangeEnd, rangeStartText, rangeEndText);
            step = 4d;
            items = loader.getItems();
        } catch (Exception e) {
            logger.emailReport(step, e);
        }
    }

    private void runBackgroundLoad() {
        logger.setMethodName(55);
        double step = 1d;
        try {
            // Skips building the report once the view has been destroyed.
            if (active) {
                step = 2d;
                fetchItems();
            }
        } catch (Exception e) {
            logger.emailReport(step, e);
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the spinner shows for the whole
            // load.
            refreshLayout.setRefreshing(true);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            runBackgroundLoad();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            logger.setMethodName(8);
            double step = 1d;
            try {
                super.onPostExecute(result);
                // After onDestroyView the finished task leaves the views untouched.
                if (active) {
                    step = 2d;
                    setupRecycler();
                    step = 3d;
                    refreshLayout.setRefreshing(false);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                logger.emailReport(step, e);
            }
        }
    }

    private void bindViews() {
        logger.setMethodName(1);
        double step = 1d;
        try {
            refreshLayout = rootView.findViewById(R.id.fragment_main_tabs_id);
            recyclerView = rootView.findViewById(R.id.recycler_tabs);
            needsReload = true;
            step = 2d;
            String argKey = logger.resolveText(4);
            Bundle args = getArguments();
            if (args != null) {
                // getInt falls back to -1 when the key is absent; with no arguments at all the
                // field also keeps -1.
                kidIndex = args.getInt(argKey, -1);
            }
            step = 2.1d;
            // Created here, before onResume first calls loadData, because loadData and fetchItems
            // both use it.
            loader = new ReportBuilder(context, true);
            step = 3d;
            active = true;
            step = 5d;
            refreshLayout.setOnRefreshListener(this);
            step = 6d;
            refreshLayout.setColorSchemeResources(
                    R.color.theme_color_8, R.color.theme_color_8,
                    R.color.theme_color_6, R.color.theme_color_4);
            step = 7d;
            // Registered here and unregistered in onDestroyView, so the receiver lives as long as
            // the view.
            LocalBroadcastManager.getInstance(context).registerReceiver(reloadReceiver, new IntentFilter("ru.NorneNia.BabyLife.ChangeFilterData"));
        } catch (Exception e) {
            logger.emailReport(step, e);
        }
    }

    private void startLoadTask() {
        logger.setMethodName(6);
        try {
            // Each call starts a new task.
            new LoadTask().execute();
        } catch (Exception e) {
            logger.emailReport(2d, e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_tab_kid, null);
        context = rootView.getContext();
        logger = new ErrorReporter(context);
        logger.setClassName(61);
        logger.setMethodName(0);
        bindViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        active = false;
        if (reloadReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(reloadReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Each resume calls loadData; the first one reloads because bindViews set needsReload.
        loadData();
    }

    @Override
    public void onRefresh() {
        // Forces a reload even when no filter change was broadcast.
        needsReload = true;
        loadData();
    }

    private void setupRecycler() {
        logger.setMethodName(7);
        double step = 1d;
        try {
            // Each load builds a fresh adapter, layout manager and animator instead of updating
            // the existing ones.
            MultiTypeAdapter adapter = new MultiTypeAdapter(context, items);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
            adapter.setChildClickListener(this);
            step = 2d;
            recyclerView.setAdapter(adapter);
            step = 3d;
            recyclerView.setLayoutManager(layoutManager);
            step = 4d;
            recyclerView.setItemAnimator(itemAnimator);
        } catch (Exception e) {
            logger.emailReport(step, e);
        }
    }

    @Override
    public void onChildClick(View view, int position) {
        double step = 2d;
        try {
            // Tags are read as strings and parsed; a non-numeric tag throws and lands in the
            // report below with the current step.
            int type = (view.getTag(R.id.tag_standard_type) != null) ?
                    Integer.valueOf(view.getTag(R.id.tag_standard_type).toString()) : -1;
            step = 3d;
            int count = (view.getTag(R.id.tag_standard_count_month) != null) ?
                    Integer.valueOf(view.getTag(R.id.tag_standard_count_month).toString()) : -1;
            step = 4d;
            double value = (view.getTag(R.id.tag_standard_value) != null) ?
                    Double.valueOf(view.getTag(R.id.tag_standard_value).toString()) : -1d;
            // A missing tag yields -1 and the tap is ignored, and so is a tag that really holds
            // -1: type 3, count 6 and value -1 returns here.
            if (type == -1 || count == -1 || value == -1d) {
                return;
            }
            step = 5d;
            String keyMode = logger.resolveText(2);
            String keyType = logger.resolveText(165);
            String keyCount = logger.resolveText(166);
            String keyValue = logger.resolveText(33);
            step = 6d;
            Intent intent = new Intent(context, ActivityDialogs.class);
            step = 7d;
            // The constant 28 goes under the mode key, alongside the three tag values.
            intent.putExtra(keyMode, 28);
            intent.putExtra(keyType, type);
            intent.putExtra(keyCount, count);
            intent.putExtra(keyValue, value);
            step = 8d;
            startActivity(intent);
        } catch (Exception e) {
            // Unlike the other handlers, this reports through reportError with its own code and
            // the step reached.
            logger.reportError(164, step, e);
        }
    }
}
