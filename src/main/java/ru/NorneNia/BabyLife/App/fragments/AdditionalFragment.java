/*
 * Shows the "additional" menu as a ListView of eight fixed rows and sends each tap to another
 * screen or action. onCreateView inflates the layout, creates the ErrorReporter, then setupList
 * reads the selected tab from the fragment arguments, builds the items, and attaches the
 * AdditionalAdapter and itemClickListener. The listener switches on the row id rather than the
 * position, and each case starts an activity with a screen number stored under a key resolved by
 * the tracker, calls AppRater, or opens a share chooser. Failures in either place are passed to
 * tracker.reportError with a method code and the last step reached.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.activities.ActivityForum;
import ru.NorneNia.BabyLife.App.activities.ActivityNoTabs;
import ru.NorneNia.BabyLife.App.adapter.AdditionalAdapter;
import ru.NorneNia.BabyLife.App.analytics.AnalyticsLogger;
import ru.NorneNia.BabyLife.App.events.AdditionalItem;
import ru.NorneNia.BabyLife.App.ui.AppRater;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class AdditionalFragment extends Fragment {

    private View view;
    private Context context;
    private ErrorReporter tracker;
    /**
     * Stays -1 when no arguments arrive or the key is absent; the "Все о малыше" case forwards it
     * to ActivityDialogs.
     */
    private int selectedTab = -1;

    @TargetApi (Build.VERSION_CODES.N)
    private void setupList(LayoutInflater inflater) {
        double step = 1;
        try {
            ListView list = view.findViewById(R.id.additionally_list_id);
            step = 2;
            // Resolved with the same code as tabKey in the listener, so the tab read here is sent
            // on under the same key.
            String key = tracker.resolveText(4);
            Bundle bundle = getArguments();
            if (bundle != null) {
                selectedTab = bundle.getInt(key, -1);
            }
            step = 3;
            // The first constructor argument is the id the click listener switches on; display
            // order differs from id order, so "Настройки" has id 5 yet is shown first.
            List<AdditionalItem> items = new ArrayList<>();
            items.add(new AdditionalItem(5, "Настройки", R.drawable.icon_setting));
            items.add(new AdditionalItem(1, "Форум приложения", R.drawable.icon_forum_menu));
            items.add(new AdditionalItem(2, "Отчет по событиям", R.drawable.icon_report));
            items.add(new AdditionalItem(3, "Все о малыше", R.drawable.icon_info));
            items.add(new AdditionalItem(6, "Написать отзыв", R.drawable.icon_elevation));
            items.add(new AdditionalItem(7, "Поделиться ссылкой", R.drawable.icon_link));
            items.add(new AdditionalItem(8, "Открыть Google Play", R.drawable.icon_gp));
            items.add(new AdditionalItem(4, "О приложении", R.drawable.icon_about));
            step = 4;
            AdditionalAdapter adapter = new AdditionalAdapter(context, items);
            list.setAdapter(adapter);
            // The listener field is initialized when the fragment is constructed, so it is
            // non-null by the time this runs.
            list.setOnItemClickListener(itemClickListener);
        } catch (Exception exception) {
            tracker.reportError(1, step, exception);
        }
    }

//  Listeners
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Steps use x.1 before building an intent and x.2 before starting it, so a report
            // tells which half failed.
            double step = 1;
            try {
                Intent intent = null;
                // key carries the screen number for the target activity, and tabKey carries
                // selectedTab.
                String key = tracker.resolveText(2);
                String tabKey = tracker.resolveText(4);
                // Switches on the row id rather than the position, so reordering rows in setupList
                // keeps each action; an id with no case does nothing.
                switch ((int) id) {
                    case 1:
                        step = 3.1;
                        intent = new Intent(context, ActivityForum.class);
                        // Only the forum case adds NEW_TASK, matching how AboutFragment opens the
                        // same screen with the same value 22.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(key, 22);
                        step = 3.2;
                        startActivity(intent);
                        break;
                    case 2:
                        step = 4.1;
                        intent = new Intent(context, ActivityNoTabs.class);
                        intent.putExtra(key, 35);
                        step = 4.2;
                        startActivity(intent);
                        // Logged only after startActivity returns, so a failing launch records no
                        // analytics event.
                        AnalyticsLogger.logEventWithFlag(context, "user_events", "report_open");
                        break;
                    case 3:
                        step = 5.1;
                        intent = new Intent(context, ActivityDialogs.class);
                        intent.putExtra(key, 13);
                        // Passes -1 when setupList found no tab in the arguments.
                        intent.putExtra(tabKey, selectedTab);
                        step = 5.2;
                        startActivity(intent);
                        break;
                    case 4:
                        step = 6.1;
                        intent = new Intent(context, ActivityNoTabs.class);
                        intent.putExtra(key, 17);
                        step = 6.2;
                        startActivity(intent);
                        break;
                    case 5:
                        step = 7.1;
                        intent = new Intent(context, ActivityNoTabs.class);
                        intent.putExtra(key, 2);
                        step = 7.2;
                        startActivity(intent);
                        break;
                    case 6:
                        step = 8.1;
                        AppRater.rateApp(context);
                        break;
                    case 7:
                        step = 9.1;
                        intent = new Intent();
                        step = 9.2;
                        // A plain-text ACTION_SEND wrapped in a chooser lets the user pick which
                        // app shares the link text.
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_link_copy));
                        intent.setType("text/plain");
                        step = 9.3;
                        startActivity(Intent.createChooser(intent, getString(R.string.app_link_title)));
                        break;
                    case 8:
                        step = 10.1;
                        AppRater.openAppPage(context);
                        break;
                }
            } catch (Exception exception) {
                tracker.reportError(51, step, exception);
            }
        }
    };

//  Override methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables options-menu callbacks for this fragment; no menu methods are overridden here.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout parameters are not applied to the
        // root.
        view = inflater.inflate(R.layout.fragment_additionally, null);
        context = view.getContext();
        tracker = new ErrorReporter(context);
        tracker.setClassName(233);
        tracker.setMethodName(0);
        setupList(inflater);
        return view;
    }
}
