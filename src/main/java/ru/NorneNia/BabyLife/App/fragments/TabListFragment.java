/*
 * Builds a list of modules from the result of a ModuleScanner scan and shows it in a RecyclerView.
 * Each onResume starts a LoadTask: its background step calls loadItems, and its main-thread step
 * passes the returned list to a ModuleListAdapter and swaps the progress bar for the list. The
 * active flag, set in onCreateView and cleared in onDestroyView, makes loadItems return an empty
 * list and makes the post step skip the views once the view is gone.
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
import java.util.HashMap;
import java.util.List;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.adapter.ModuleListAdapter;
import ru.NorneNia.BabyLife.App.l.MarkerInterface;
import ru.NorneNia.BabyLife.App.events.TextState;
import ru.NorneNia.BabyLife.App.m.ModuleScanner;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class TabListFragment extends Fragment
        implements MarkerInterface
{
    private Context context;
    private ErrorReporter tracer;

    private View view;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    private boolean active = true;

    /** Отображение списка модулей */
    private void setupRecycler(List<TextState> items) {
        tracer.setMethodName(7);
        double point = 1;
        try {
            // A new adapter is created on every load from the list produced by loadItems.
            ModuleListAdapter adapter = new ModuleListAdapter(context, items);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();

            point = 2;
            recyclerView.setAdapter(adapter);
            point = 3;
            recyclerView.setLayoutManager(layoutManager);
            point = 4;
            recyclerView.setItemAnimator(itemAnimator);
        } catch (Exception e) {
            tracer.emailReport(point, e);
        }
    }

    /** Поиск модулей */
    private List<TextState> loadItems() {
        // This list is returned even when an exception occurs, so a failure yields the modules
        // added so far.
        List<TextState> modules = new ArrayList<>();
        tracer.setMethodName(55);
        double point = 1;
        try {
            if (active) {
                point = 2;

                // The fragment passes itself to the scanner as the MarkerInterface. findModules
                // returns a map that loadItems reads by package name.
                ModuleScanner scanner = new ModuleScanner(context, this);
                HashMap<String, String> result = scanner.findModules();

                point = 3;
                boolean pagerShow = false;
                // moduleTitles, moduleDescriptions and modulePackages are read with the same index
                // i, so they are treated as parallel arrays. An entry is found when the map holds
                // a value for its package.
                for (int i = 0; i < ModuleScanner.moduleTitles.length; i++) {
                    point = 4;
                    int count = 0;
                    String version = result.get(ModuleScanner.modulePackages[i]);

                    // count is 0 when the module is not found and 1 when it is found. Once module
                    // 0 is found, every later module gets 2 whatever its own result. Example: if
                    // the first is found and the second is not, the counts are 1 and 2. If the
                    // first is missing, each module's count is 0 or 1 from its own result.
                    if (pagerShow) count = 2;
                    else if (version != null) count = 1;
                    // Only index 0 can switch pagerShow on, so a later found module never affects
                    // the ones after it.
                    if (i == 0 && count == 1) {
                        pagerShow = true;
                    }

                    point = 5;
                    TextState state = new TextState();
                    state.setSubtitle(ModuleScanner.moduleTitles[i]);
                    state.setText(ModuleScanner.moduleDescriptions[i]);
                    state.setIndex(i);
                    state.setCount(count);

                    modules.add(state);
                    point = 5;
                }
            }
        } catch (Exception e) {
            tracer.emailReport(point, e);
        }
        return modules;
    }

    private void bindViews() {
        tracer.setMethodName(1);
        try {
            progressBar = view.findViewById(R.id.progress_tabs);
            recyclerView = view.findViewById(R.id.recycler_tabs);
        } catch (Exception e) {
            tracer.emailReport(1, e);
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, List<TextState>> {

        @Override
        protected List<TextState> doInBackground(Void... voids) {
            return loadItems();
        }

        @Override
        protected void onPostExecute(List<TextState> items) {
            tracer.setMethodName(8);
            double point = 1;
            try {
                super.onPostExecute(items);
                if (active) {
                    point = 2;
                    setupRecycler(items); // отображение RecycleView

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
            // Shows progress and hides the list before the scan starts.
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /** Запуск в фоновом потоке поиска модулей и рисование списка */
    private void startLoad() {
        // A new task is created on every call because an AsyncTask instance can execute only once.
        // The scan repeats on each resume.
        tracer.setMethodName(6);
        try {
            (new LoadTask()).execute();
        } catch (Exception e) {
            tracer.emailReport(2, e);
        }
    }

    public TabListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings, null);

        context = view.getContext();
        tracer = new ErrorReporter(context);
        tracer.setClassName(58);
        tracer.setMethodName(0);

        bindViews();
        // Reset after the views are bound so a recreated view allows loading again.
        active = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A scan still in progress then returns an empty list and skips the views.
        active = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        startLoad();
    }
}
