/*
 * Shows a kid's statistics table for the period currently held in AppState and builds it off the
 * UI thread. setUp reads the kid id from the fragment arguments, creates the ReportBuilder and
 * registers for the filter-change broadcast. onResume and that broadcast both call updateTitle,
 * which reloads only when reloadNeeded is set. LoadDataTask shows the progress bar, builds the
 * report in the background, then shows either the table or the no-data card. The active flag,
 * cleared in onDestroyView, stops loading and display once the view is gone.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import ru.NorneNia.BabyLife.App.AppState;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.ui.ReportBuilder;
import ru.NorneNia.BabyLife.App.view.ScrollTableView;

public class TableDataFragment extends Fragment
{
    /**
     * Stays -1 when the arguments carry no kid id, and is passed unchanged to buildReport.
     */
    private int kidId;
    private long periodStart;
    private long periodEnd;
    private String periodStartText;
    private String periodEndText;

    private boolean active = true;
    /**
     * Starts true so the first onResume loads. The broadcast receiver sets it again.
     */
    private boolean reloadNeeded = true;

    private Context context;

    private ReportBuilder tableLoader;
    private ErrorReporter errorLogger;

    private View rootView;
    private ProgressBar progressBar;

    /**
     * Written by the background task and read in onPostExecute. A new array is assigned on each
     * load.
     */
    private SparseArray<List<String>> tableRows;

    public TableDataFragment()
    {
        this.kidId = -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_table_data, null);

        context = rootView.getContext();
        context.getResources();

        errorLogger = new ErrorReporter(context);
        errorLogger.setClassName(111);
        errorLogger.setMethodName(0);

        setUp();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.active = false;
        // Pairs with the registration in setUp, which runs on each onCreateView.
        if (dataChangeReceiver != null) LocalBroadcastManager.getInstance(context).unregisterReceiver(dataChangeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
    }

    private void updateTitle()
    {
        double e_step = 1;
        try {
            tableLoader.applyDefaultPeriod(true, false, false);
            if (reloadNeeded) {
                this.periodStart = AppState.getSecondTime();
                e_step = 2;
                this.periodEnd = AppState.getLastTime();
                e_step = 3;
                this.periodStartText = AppState.getSelectedIdsText();
                // Both texts come from AppState and are passed as they are to buildReport.
                this.periodEndText = AppState.getIgnoredIdsText();
                e_step = 4;

                String periodStart = AppUtils.formatDate("dd.MM.yyyy", this.periodStart);
                e_step = 5;
                String periodEnd = AppUtils.formatDate("dd.MM.yyyy", this.periodEnd);
                e_step = 6;
                String title = String.format(getString(R.string.main_tab_event_no_found_title), periodStart, periodEnd);
                e_step = 7;
                ((TextView) rootView.findViewById(R.id.sleep_no_found_title)).setText(title);
                e_step = 8;
                // The end bound is moved forward one day (86,400,000 ms) after the title is
                // formatted, so the title shows the chosen last day while the query covers it. For
                // example, an end at midnight of a day becomes midnight of the next day.
                this.periodEnd += 24 * 60 * 60 * 1000;
                e_step = 9;

                this.startLoadTask();
            }
            // Reached only when no step threw, so a failed attempt leaves the flag set and is
            // retried on the next resume.
            this.reloadNeeded = false;
        } catch (Exception ex)
        {
            this.errorLogger.reportError(54, e_step, ex);
        }
    }

    @TargetApi(24)
    private void setUp(){
        double e_step = 1;
        try {
            progressBar = rootView.findViewById(R.id.progress_bar);
            active = true;
            reloadNeeded = true;
            e_step = 2;

            String paramName = this.errorLogger.resolveText(4);
            Bundle extras = getArguments();
            if (extras != null){
                this.kidId = extras.getInt(paramName, -1);
            }
            e_step = 3;
            this.tableLoader = new ReportBuilder(this.context, true);
            this.tableLoader.setStatsEnabled(true);

            e_step = 4;
            // Filter changes broadcast elsewhere reach dataChangeReceiver, which triggers a
            // reload.
            LocalBroadcastManager.getInstance(context).registerReceiver(dataChangeReceiver, new IntentFilter("ru.NorneNia.BabyLife.ChangeFilterData"));
        } catch (Exception ex)
        {
            this.errorLogger.reportError(1, e_step, ex);
        }
    }

    private class LoadDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            loadData();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Content is hidden before loading so stale rows are not shown alongside the spinner.
            rootView.findViewById(R.id.table_data_block).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.card_no_data_found_id).setVisibility(View.GONE);
            //show the progress bar
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void result) {
            double e_step = 1;
            try {
                super.onPostExecute(result);
                if (active) {
                    e_step = 2;
                    //remove the progress bar
                    progressBar.setVisibility(View.GONE);
                    e_step = 3;
                    // An empty result shows the no-data card, and any other result shows the table
                    // block. setTableData runs in both cases.
                    View view = (tableRows.size() == 0) ? rootView.findViewById(R.id.card_no_data_found_id) : rootView.findViewById(R.id.table_data_block);
                    view.setVisibility(View.VISIBLE);
                    e_step = 4;
                    ScrollTableView scrollTable = rootView.findViewById(R.id.table_data_block);
                    scrollTable.setTableData(tableRows);
                }
            } catch (Exception ex) {
                errorLogger.reportError(8, e_step, ex);
            }
        }
    }

    private void startLoadTask() {
        try {
            new LoadDataTask().execute();
        } catch (Exception ex) {
            this.errorLogger.reportError(6, 2, ex);
        }
    }

    private void loadData(){
        double e_step = 1;
        try
        {
            // Skips work when the view was destroyed after the task started.
            if (!active) return;
            e_step = 2;
            // The array is reset before building, so if buildReport throws, onPostExecute sees an
            // empty array and shows the no-data card.
            this.tableRows = new SparseArray<>();
            e_step = 4;
            this.tableLoader.buildReport(this.kidId, this.periodStart, this.periodEnd, this.periodStartText, this.periodEndText);
            this.tableRows = this.tableLoader.getStatsTable();
        } catch (Exception ex)
        {
            this.errorLogger.reportError(55, e_step, ex);
        }
    }

    /**
     * Forces a reload and calls updateTitle directly, because the broadcast can arrive while the
     * fragment is already resumed and no onResume will follow.
     */
    private BroadcastReceiver dataChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //data' changed
            reloadNeeded = true;
            TableDataFragment.this.updateTitle();
        }
    };

}
