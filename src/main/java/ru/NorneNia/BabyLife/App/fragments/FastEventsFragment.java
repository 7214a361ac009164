/*
 * Shows the quick-entry items for one event and records an entry when one of them is tapped. The
 * event is chosen by an integer id taken from the hosting activity's intent extras. onCreateView
 * inflates the layout, and bindViews reads that id, finds the progress bar and list, and shows the
 * event name. onStart then runs LoadEventsTask, which builds the items off the main thread through
 * loadEvents and passes them to showEvents. The first item, with id -1000, starts or stops a timed
 * entry, and every other item inserts an entry for its own id. The active flag, cleared in
 * onDestroyView, keeps loading and display from running after the view is gone.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SimpleSQLiteQuery;

import java.util.ArrayList;
import java.util.List;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.adapter.FastEventAdapter;
import ru.NorneNia.BabyLife.App.dao.EventDao2;
import ru.NorneNia.BabyLife.App.dao.EventSql;
import ru.NorneNia.BabyLife.App.dao.PropertyTypeDao;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.EventBase;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.EventSummary;
import ru.NorneNia.BabyLife.App.dbModels.NamedItem;
import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeAttr;
import ru.NorneNia.BabyLife.App.events.EventItem2;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.widgets.WidgetApp;

public class FastEventsFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener
{
    private View rootView;
    private Context context;
	private Activity activity;
	/**
	 * Set in onCreateView and cleared in onDestroyView. loadEvents and onPostExecute check it so
	 * that a task finishing late does not touch views of a destroyed layout.
	 */
	private boolean active = true;
	private RecyclerView recyclerView;
	private ProgressBar progressBar;
    private ErrorReporter tracker;

    /**
     * Filled from the intent extras in bindViews, where 0 means no event was passed. Every query,
     * insert and update here is keyed by it.
     */
    private int eventId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_list_fast_events, null);

		context = rootView.getContext();
		// The inflated view's context is used as the hosting Activity. bindViews needs it to read
		// the intent, and both click handlers need it to call finish.
		activity = (Activity) context;
		tracker = new ErrorReporter(context);
		tracker.setClassName(224);
		tracker.setMethodName(0);

		// This must run before onStart starts the load, because the task and showEvents use the
		// progressBar and recyclerView fields assigned here.
		bindViews();
		active = true;

		return rootView;
	}

	private void showEvents(List<EventItem2> events)
	{
		tracker.setMethodName(7);
		// pos marks the last step reached and is passed to emailReport. For example, an exception
		// from setLayoutManager is reported with step 3.
		double pos = 1;
		try
		{
			FastEventAdapter adapter = new FastEventAdapter(context, events);
			adapter.setOnItemClickListener(this);
            adapter.setOnItemLongClickListener(this);
			LinearLayoutManager layoutManager = new LinearLayoutManager(context);
			DefaultItemAnimator animator = new DefaultItemAnimator();

			pos = 2;
			recyclerView.setAdapter(adapter);
			pos = 3;
			recyclerView.setLayoutManager(layoutManager);
			pos = 4;
			recyclerView.setItemAnimator(animator);
		}
		catch (Exception ex)
		{
			tracker.emailReport(pos, ex);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Loading starts on every onStart, so returning to the screen rebuilds the list from the
		// database.
		startLoad();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		active = false;
	}

    /**
     * Runs on the task's background thread. The first item is the toggle, and its title and icon
     * come from two lookups. One item follows for each row of the count query built for eventId.
     * An exception stops the filling and returns whatever was added so far, so a failure after
     * step 4.1 still shows the toggle item.
     */
    private List<EventItem2> loadEvents() {
        List<EventItem2> events = new ArrayList<>();
        tracker.setMethodName(55);
        double pos = 1;
        try {
            if (active) {
                pos = 2;
                // Запрос в базу и загрузка соответствующих записей
                AppDatabase db = BabyLifeApp.getInstance().getDatabase();
                EventDao2 mDao = db.getSettingDao();

                pos = 3;
                EventBase lastRecord = mDao.getMeasurementByEvent(eventId);
                String itemTitle;
                // A last record whose end time is 0 is still open, so the toggle offers to stop
                // it. No record, or a closed one, makes it offer to start.
                if ((lastRecord != null) && (lastRecord.getEventEnd() == 0)) {
                    itemTitle = getString(R.string.widget_fast_sleep_stop);
                } else {
                    itemTitle = getString(R.string.widget_fast_sleep_start);
                }

                pos = 4;
                // A stored value replaces the default icon 37 only when the attribute exists and
                // its value is non-zero.
                PropertyTypeAttr pt = db.getAlarmDao().getAttr(-100, 3);
                int itemIcon = 37;
                if ((pt != null) && (pt.getValueInt() != 0)) {
                    itemIcon = pt.getValueInt();
                }

                pos = 4.1;
                // -1000 marks the toggle item. onClick and onLongClick compare the tag against the
                // same value to tell it apart from the other items.
                events.add(new EventItem2(itemTitle, itemIcon, -1 * 1000));

                pos = 6;
                PropertyTypeDao linkDao = db.getPropertyTypeLinkDao();
                String query = EventSql.buildKidPropertyCountQuery(eventId);
                pos = 7;
                List<NamedItem> items = linkDao.queryValues(new SimpleSQLiteQuery(query));
                pos = 8;
                if (!items.isEmpty()) {
                    pos = 9;
                    for (NamedItem item : items) {
                        pos = 10;
                        // Rows keep the query's order. Name, kind and id fill the same constructor
                        // slots as the toggle's title, icon and -1000.
                        events.add(new EventItem2(item.getName(), item.getKind(), item.getId()));
                    }
                }
            }
        } catch (Exception ex) {
            tracker.emailReport(pos, ex);
        }
        return events;
    }

    /**
     * onPreExecute hides the list and shows the progress bar. doInBackground calls loadEvents, and
     * onPostExecute shows the result and swaps the visibility back.
     */
    private class LoadEventsTask extends AsyncTask<Void, Void, List<EventItem2>>
    {
        @Override
        protected List<EventItem2> doInBackground(Void... params) {
            return loadEvents();
        }

        @Override
        protected void onPostExecute(List<EventItem2> result) {
            super.onPostExecute(result);
            // If the view was destroyed during loading, the result is dropped and the progress bar
            // is left as it is.
            if (active) {
                showEvents(result);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void startLoad()
	{
		tracker.setMethodName(6);
		try
		{
			new LoadEventsTask().execute();
		}
		catch (Exception ex)
		{
			// A failure to start the task is reported with the fixed step 2.
			tracker.emailReport(2, ex);
		}
	}

	private void bindViews()
	{
		double pos = 1;
		tracker.setMethodName(1);

        try {
            // Идентификатор события
			String eventKey = tracker.resolveText(4);
            pos = 2;
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null) {
				// A missing key yields 0, which the check below treats the same as an absent
				// extras bundle.
				eventId = extras.getInt(eventKey, 0);
            }

			if (eventId == 0) {
				// finish only asks for the activity to close. The method keeps running, so the
				// views are still bound.
				activity.finish();
			}

            pos = 3;
			progressBar = rootView.findViewById(R.id.progress_list);
			recyclerView = rootView.findViewById(R.id.recycler_list);

			AppDatabase db = BabyLifeApp.getInstance().getDatabase();
			// If no event matches the id, the name view keeps the text from the layout.
			EventEntry event = db.getPropertyTypeAttrDao().getById(eventId);
            if (event != null) {
				TextView eventName = rootView.findViewById(R.id.list_fast_event_name_id);
				eventName.setText(event.getEventName());
			}

		}
		catch (Exception ex)
		{
			tracker.emailReport(pos, ex);
		}
	}

	/**
	 * Only a view with id fast_event_block_id acts. Such a view closes the activity after the
	 * click, even when it carries no item tag. A normal item inserts a new entry of kind 2 stamped
	 * with the current time. The toggle either closes the open entry or starts a new one of kind
	 * 1.
	 */
	@Override
	public void onClick(View v)
	{
        double pos = 1;
        try {
            boolean finishActivity = false;

            if (v.getId() == R.id.fast_event_block_id) {
                finishActivity = true;
                pos = 2;
                if (v.getTag(R.id.tag_item_id) != null) {
                    pos = 3;
                    // The tag is parsed through toString. A non-numeric tag throws and is caught
                    // by the outer handler, which then skips finish.
                    int itemId = Integer.valueOf(v.getTag(R.id.tag_item_id).toString());
                    pos = 4;
                    AppDatabase db = BabyLifeApp.getInstance().getDatabase();
                    EventSummary fastEvent;

                    pos = 5;
                    String hint = "";

                    try {
                        EventDao2 mDao = db.getSettingDao();
                        // Example: itemId 5 inserts EventSummary(eventId, 2, now) with property id
                        // 5 and shows the "event added" hint.
                        if (itemId != -1 * 1000) {
                            pos = 6;
                            fastEvent = new EventSummary(eventId, 2, System.currentTimeMillis());
                            fastEvent.setEventPropId(itemId);
                            pos = 7;
                            mDao.insertMeasurement(fastEvent);
                            hint = getString(R.string.main_tab_event_add);
                        } else {
                            pos = 9;
                            fastEvent = mDao.getMeasurementByEvent(eventId);
                            // An open entry (end time 0) gets its end time set and is saved.
                            if ((fastEvent != null) && (fastEvent.getEventEnd() == 0)) {
                                pos = 12;
                                fastEvent.setEventEnd(System.currentTimeMillis());
                                pos = 13;
                                mDao.updateMeasurement(fastEvent);
                                hint = getString(R.string.main_tab_menu_sleep_timer_off);
                            } else {
                                // Reached when no entry exists or the latest one already has an
                                // end time, so a new timed entry is started.
                                pos = 10;
                                fastEvent = new EventSummary(eventId, 1, System.currentTimeMillis());
                                pos = 11;
                                mDao.insertMeasurement(fastEvent);
                                hint = getString(R.string.main_tab_menu_sleep_timer_on);
                            }
                        }
                    } catch (Exception qe) {
                        tracker.reportError(27, pos, qe);
                        // Returning here skips the widget update, the toast and finish, so the
                        // screen stays open after a failed write.
                        return;
                    }

                    pos = 14;
                    // hint is set only after a successful write, so the widget is refreshed only
                    // when data changed.
                    if (AppUtils.hasText(hint)) {
                        pos = 15;
                        WidgetApp.requestUpdate(context);
                        Toast mes = Toast.makeText(context, hint, Toast.LENGTH_LONG);
                        mes.show();
                    }
                }
            }

            if (finishActivity) {
                activity.finish();
            }
        } catch (Exception ex) {
            tracker.reportError(27, pos, ex);
        }

	}

    /**
     * Closes the latest entry for this event and the tapped item. No entry found shows a hint and
     * keeps the screen open. An open entry gets an end time and is saved, and the activity closes.
     * An already closed entry shows a hint and keeps the screen open. finishActivity starts true,
     * so any other view, or a block without a tag, also closes the activity.
     */
    @Override
    public boolean onLongClick(View v)
    {
        double pos = 0;
        try {
            boolean finishActivity = true;

            if (v.getId() == R.id.fast_event_block_id) {
                pos = 2;
                if (v.getTag(R.id.tag_item_id) != null) {
                    pos = 3;
                    int itemId = Integer.valueOf(v.getTag(R.id.tag_item_id).toString());
                    // The toggle item is ignored. Returning true consumes the long press and keeps
                    // the activity open.
                    if (itemId == -1 * 1000) return true;
                    pos = 4;
                    AppDatabase db = BabyLifeApp.getInstance().getDatabase();
                    EventSummary fastEvent;

                    pos = 5;
                    String hint = "";

                    EventDao2 mDao = db.getSettingDao();
                    pos = 6;
                    fastEvent = mDao.findMeasurement(eventId, itemId);
                    pos = 7;
                    if (fastEvent == null) {
                        finishActivity = false;
                        hint = getString(R.string.main_tab_no_event_found);
                    } else if (fastEvent.getEventEnd() == 0) {
                        pos = 8;
                        fastEvent.setEventEnd(System.currentTimeMillis());
                        pos = 9;
                        mDao.updateMeasurement(fastEvent);
                        finishActivity = true;
                        hint = getString(R.string.main_tab_event_set_finished);
                    } else {
                        finishActivity = false;
                        hint = getString(R.string.main_tab_event_is_finished);
                    }
                    pos = 11;

                    Toast mes = Toast.makeText(context, hint, Toast.LENGTH_LONG);
                    mes.show();

                    pos = 11;
                }
            }

            if (finishActivity) {
                activity.finish();
            }
        } catch (Exception ex) {
            // After an exception, finish is skipped and the method still returns false.
            tracker.reportError(99, pos, ex);
        }

        // Returning false leaves the long press unconsumed for the framework.
        return false;
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}


}
