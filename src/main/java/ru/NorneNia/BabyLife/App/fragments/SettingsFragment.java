/*
 * Shows the settings list in a RecyclerView and rebuilds it in an AsyncTask each time the fragment
 * resumes. onCreateView inflates the layout, creates the ErrorReporter, binds the progress bar and
 * recycler, and sets active. onResume starts LoadSettingsTask: onPreExecute shows the spinner,
 * doInBackground calls loadItems off the main thread, and onPostExecute passes the list to
 * showItems and swaps the visibility back. The active flag, cleared in onDestroyView, lets
 * loadItems and onPostExecute skip their work once the view is gone. Caught exceptions go to
 * tracker.emailReport with the last step reached.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.adapter.SettingsAdapter;
import ru.NorneNia.BabyLife.App.events.ItemDraft;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class SettingsFragment extends Fragment {

    private View view;
    private Context context;
    private ErrorReporter tracker;
    /**
     * True from onCreateView until onDestroyView; checked both in the background load and in
     * onPostExecute.
     */
    private boolean active = true;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    /**
     * Creates a fresh adapter, layout manager and animator on every call, so each resume replaces
     * the previous ones.
     */
    private void showItems(List<ItemDraft> list) {
        tracker.setMethodName(7);
        double step = 1;
        try {
            SettingsAdapter adapter = new SettingsAdapter(context, list);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            DefaultItemAnimator animator = new DefaultItemAnimator();
            step = 2;
            recyclerView.setAdapter(adapter);
            step = 3;
            recyclerView.setLayoutManager(manager);
            step = 4;
            recyclerView.setItemAnimator(animator);
        } catch (Exception exception) {
            tracker.emailReport(step, exception);
        }
    }

    /**
     * Runs on the AsyncTask worker thread through doInBackground.
     */
    private List<ItemDraft> loadItems() {
        List<ItemDraft> list = new ArrayList<>();
        tracker.setMethodName(55);
        double step = 1;
        try {
            // When the view is already gone the list comes back empty.
            if (active) {
                step = 2;
                ItemDraft item = new ItemDraft();
                // List order is display order; the first argument to update is the item's kind,
                // e.g. 10 for notifications in second place.
                item.update(6, getString(R.string.setting_modules_title), getString(R.string.setting_modules_description));
                list.add(item);
                step = 2.1;
                item = new ItemDraft();
                item.update(10, getString(R.string.setting_notification_title), getString(R.string.setting_notification_description));
                list.add(item);
                step = 3;
                item = new ItemDraft();
                item.update(1, getString(R.string.kid_list_title), getString(R.string.setting_kid_list_description));
                list.add(item);
                step = 4;
                item = new ItemDraft();
                item.update(2, getString(R.string.setting_prop_type_list_title), getString(R.string.setting_prop_type_list_description));
                list.add(item);
                step = 5;
                item = new ItemDraft();
                item.update(4, getString(R.string.setting_event_type_list_title), getString(R.string.setting_event_type_list_description));
                list.add(item);
                step = 5.1;
                item = new ItemDraft();
                item.update(9, getString(R.string.setting_type_type_list_title), getString(R.string.setting_type_type_list_description));
                list.add(item);
                step = 6;
                item = new ItemDraft();
                item.update(3, getString(R.string.setting_sleep_type_list_title), getString(R.string.setting_sleep_type_list_description));
                list.add(item);
                step = 7;
                item = new ItemDraft();
                item.update(7, getString(R.string.setting_night_title), getString(R.string.setting_night_description));
                list.add(item);
                step = 8;
                item = new ItemDraft();
                item.update(8, getString(R.string.setting_addition_type_list_title), getString(R.string.setting_addition_type_list_description));
                list.add(item);
                step = 9;
                item = new ItemDraft();
                // The last two entries get only a state, with no title or description.
                item.setState(10);
                list.add(item);
                step = 10;
                item = new ItemDraft();
                item.setState(11);
                list.add(item);
            }
        } catch (Exception exception) {
            tracker.emailReport(step, exception);
        }
        return list;
    }

    private void bindViews() {
        tracker.setMethodName(1);
        try {
            // onPreExecute and onPostExecute use both fields, so this must run before the first
            // onResume.
            progressBar = view.findViewById(R.id.progress_tabs);
            recyclerView = view.findViewById(R.id.recycler_tabs);
        } catch (Exception exception) {
            tracker.emailReport(1, exception);
        }
    }

    private void startLoading() {
        tracker.setMethodName(6);
        try {
            // A new task is created each time because an AsyncTask instance can execute only once.
            new LoadSettingsTask().execute();
        } catch (Exception exception) {
            tracker.emailReport(2, exception);
        }
    }

//  Override methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings, null);
        context = view.getContext();
        tracker = new ErrorReporter(context);
        tracker.setClassName(79);
        tracker.setMethodName(0);
        bindViews();
        // Set again because a fragment can create a new view after an earlier onDestroyView
        // cleared the flag.
        active = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        active = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list when the user returns from another screen.
        startLoading();
    }

//  Nested class
    private class LoadSettingsTask extends AsyncTask<Void, Void, List<ItemDraft>> {
        @Override
        protected List<ItemDraft> doInBackground(Void... voids) {
            return loadItems();
        }

        @Override
        protected void onPostExecute(List<ItemDraft> list) {
            tracker.setMethodName(8);
            double step = 1;
            try {
                super.onPostExecute(list);
                // Skips the update if the view was destroyed while loading, so widgets of a
                // destroyed layout are not touched.
                if (active) {
                    step = 2;
                    showItems(list);
                    step = 3;
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            } catch (Exception exception) {
                tracker.emailReport(step, exception);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
