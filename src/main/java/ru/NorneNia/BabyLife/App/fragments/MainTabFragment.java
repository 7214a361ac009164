/*
 * Shows one child's events for a selected time range in a RecyclerView, above a horizontal row of
 * quick-add icon buttons. refreshData reads the range from AppState and, when a reload is pending,
 * starts LoadEventsTask. That task builds report items and icon views in the background through
 * loadEventIcons, then swaps them into items and rebuilds the adapter on the main thread. The
 * needsReload and paused flags control when reloads happen. Icon clicks and list context-menu
 * clicks insert, close, edit or delete events in the database, and each method records a step
 * number so errorReporter can tell where a failure happened.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import ru.NorneNia.BabyLife.App.AppState;
import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.activities.ActivityNoTabs;
import ru.NorneNia.BabyLife.App.adapter.MultiTypeAdapter;
import ru.NorneNia.BabyLife.App.adapter.StickyHeaderDecoration;
import ru.NorneNia.BabyLife.App.adapter.SwipeActionCallback;
import ru.NorneNia.BabyLife.App.dao.EventDao2;
import ru.NorneNia.BabyLife.App.dao.EventSql;
import ru.NorneNia.BabyLife.App.dao.PropertyTypeDao;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.EventDetail;
import ru.NorneNia.BabyLife.App.dbModels.EventSummary;
import ru.NorneNia.BabyLife.App.dbModels.NamedItem;
import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeAttr;
import ru.NorneNia.BabyLife.App.events.CardItem;
import ru.NorneNia.BabyLife.App.events.DetailItem;
import ru.NorneNia.BabyLife.App.events.LinkItem;
import ru.NorneNia.BabyLife.App.events.SleepItem;
import ru.NorneNia.BabyLife.App.l.ItemBinder;
import ru.NorneNia.BabyLife.App.l.OnChildClickListener;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.DialogLauncher;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.ui.ReportBuilder;
import ru.NorneNia.BabyLife.App.ui.SettingsServiceStarter;
import ru.NorneNia.BabyLife.App.ui.SnackbarHelper;
import ru.NorneNia.BabyLife.App.widgets.WidgetApp;

/**
 * Acts as the listener for pull-to-refresh, for taps and long taps on the quick-add icons, and for
 * row clicks forwarded by the adapter.
 */
public class MainTabFragment
    extends Fragment
    implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        View.OnLongClickListener, OnChildClickListener
{

  private View rootView;
  private RecyclerView recyclerView;
  private LinearLayout addEventsBlock;
  
  private MultiTypeAdapter eventAdapter;
  
  /**
   * Stays -1 until the fragment arguments supply an id. It is used as the kid id in every query
   * and insert, and the icon row is shown only when it is positive.
   */
  private int childId;
  /**
   * Shared with the adapter and changed in place by delete and undo. It is replaced by loadedItems
   * after each load, so positions from the adapter index straight into it.
   */
  private List<ItemBinder> items;
  
  /**
   * Range bounds in milliseconds taken from AppState; refreshData pushes the end one day further.
   */
  private long rangeStart, rangeEnd;
  private String rangeTitle, rangeSubtitle;
  
  private SwipeRefreshLayout refreshLayout;
  private ReportBuilder eventStore;
  
  private HorizontalScrollView addEventsScroll;
  
  private LayoutInflater inflater;
  private List<View> eventIcons;
  
  private ErrorReporter errorReporter;
  private Context context;
  /**
   * Set false in onDestroyView so that a load still running does nothing to the views of a
   * destroyed fragment.
   */
  private boolean active = true;
  /**
   * True when data must be fetched again. It starts true and is set again by initViews, so the
   * first onResume always loads.
   */
  private boolean needsReload = true;
  /**
   * While true, broadcasts only mark needsReload, and the load waits until onResume.
   */
  private boolean paused;
  /**
   * Written by loadEventIcons on the background thread and handed to items in onPostExecute.
   */
  private List<ItemBinder> loadedItems;
  /**
   * Keeps the touch helper and sticky header decoration from being attached again on every reload.
   * initViews resets it for each new view.
   */
  private boolean recyclerDecorated;

	public MainTabFragment()
	{
	  this.eventIcons = new ArrayList<>();
    this.childId = -1;
	}

  /**
   * Listens for the local filter-change broadcast registered in initViews. If the fragment is
   * paused, needsReload stays true and onResume does the load later.
   */
  private BroadcastReceiver filterReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      needsReload = true;
      if (!paused)
      {
        refreshData();
      }
    }
  };

  /**
   * Always applies the default period first, but loads only when needsReload is set. needsReload
   * is cleared only after a successful pass: if an exception skips the clearing line, the flag
   * stays true and the next refresh tries again.
   */
  private void refreshData()
  {
    double step = 1.0;
    try
    {
      eventStore.applyDefaultPeriod(true, false, false);
      if (needsReload)
      {
        step = 2;
        rangeStart = AppState.getSecondTime();
        step = 3;
        rangeEnd = AppState.getLastTime();
        step = 4;
        rangeTitle = AppState.getSelectedIdsText();
        rangeSubtitle = AppState.getIgnoredIdsText();
        step = 5;
        // Adds 86,400,000 ms, one full day. For example, a last time T gives a range end of T +
        // 86,400,000.
        rangeEnd += 24 * 60 * 60 * 1000;
        step = 7;
        startLoading();
      }
      needsReload = false;
    }
    catch (Exception e)
    {
      errorReporter.reportError(54, step, e);
    }
  }

  private void loadEventIcons()
  {
    // Reset before anything else, so an early return for an inactive fragment leaves onPostExecute
    // an empty list instead of the previous one.
    this.loadedItems = new ArrayList<>();
    double step = 1;
    try
    {
      if (!this.active)
      {
        return;
      }
      step = 2;
      // Replaced rather than cleared, so icon views from an earlier load are not shown again.
      this.eventIcons = new ArrayList<>();
      step = 3;
      AppDatabase db = BabyLifeApp.getInstance().getDatabase();
      step = 5;
      // The report must be built before getItems is read, because getItems returns what
      // buildReport produced.
      this.eventStore.buildReport(this.childId, this.rangeStart, this.rangeEnd, this.rangeTitle, this.rangeSubtitle);
      step = 6;
      this.loadedItems = this.eventStore.getItems();
      step = 7;
      PropertyTypeDao linkDao = db.getPropertyTypeLinkDao();
      String kidQuery = EventSql.buildKidPropertyCountQuery(this.childId);
      step = 8;
      List<NamedItem> availableEvents = linkDao.queryValues(new SimpleSQLiteQuery(kidQuery));
      step = 9;
      DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
      int screenWidth = metrics.widthPixels;
      int screenHeight = metrics.heightPixels;
      // Each icon is one sixth of the shorter screen side. For example, a 1080 x 2340 screen gives
      // 180 px square icons.
      int iconSize = Math.min(screenWidth, screenHeight) / 6;
      
      int defaultIconId;
      
      step = 13.0;
      PropertyTypeAttr attr = db.getAlarmDao().getAttr(-100, 3);
      
      // A missing attribute or a stored zero both count as unset and fall back to the fixed
      // default icon.
      if (attr == null || attr.getValueInt() == 0)
      {
        defaultIconId = 37;
      }
      else
      {
        defaultIconId = attr.getValueInt();
      }
      step = 13.1;
      // The sleep timer button is always added first, before the per-event loop, so it appears
      // even when the kid has no available events.
      View baseIcon = this.inflater.inflate(R.layout.item_event_icon, null);
      baseIcon.setLayoutParams(new TableRow.LayoutParams(iconSize, iconSize));
      AppCompatButton baseButton = baseIcon.findViewById(R.id.select_event_icon);
      int baseResId = AppUtils.getEventIconId(this.context, defaultIconId);
      
      step = 14;
      // -1000 marks the sleep timer button
      baseButton.setTag(R.id.tag_item_id, -1000);
      baseButton.setBackgroundResource(baseResId);
      baseButton.setOnClickListener(this);
      step = 15;
      baseButton.setOnLongClickListener(this);
      this.eventIcons.add(baseIcon);
      step = 9;
      if (availableEvents.size() == 0)
      {
        return;
      }
      step = 12;
      // Adds one icon per returned item. Its tag holds the item id, which onClick and onLongClick
      // later use as the event property id.
      for (NamedItem event : availableEvents)
      {
        step = 13.0;
        View iconRoot = this.inflater.inflate(R.layout.item_event_icon, null);
        iconRoot.setLayoutParams(new TableRow.LayoutParams(iconSize, iconSize));
        AppCompatButton iconButton = iconRoot.findViewById(R.id.select_event_icon);
        int iconResId = AppUtils.getEventIconId(this.context, event.getKind());
        
        step = 14;
        iconButton.setTag(R.id.tag_item_id, event.getId());
        iconButton.setBackgroundResource(iconResId);
        iconButton.setOnClickListener(this);
        step = 15;
        iconButton.setOnLongClickListener(this);
        this.eventIcons.add(iconRoot);
      }
    }
    catch (Exception e)
    {
      errorReporter.reportError(55, step, e);
    }
  }

  /**
   * Depends on rootView, context and errorReporter, which onCreateView sets first. Failures here
   * go through emailReport rather than reportError.
   */
  private void initViews()
  {
    errorReporter.setMethodName(1);
    double step = 1;
    try
    {
      this.refreshLayout = this.rootView.findViewById(R.id.fragment_main_tabs_id);
      this.recyclerView = this.rootView.findViewById(R.id.recycler_tabs);
      this.addEventsBlock = this.rootView.findViewById(R.id.block_add_events);
      this.addEventsScroll = this.rootView.findViewById(R.id.scroll_block_add_events);
      this.recyclerDecorated = false;
      this.needsReload = true;
      
      step = 2;
      String keyChildId = errorReporter.resolveText(4);
      
      Bundle args = getArguments();
      if (args != null)
      {
        // If the key is absent, the id stays -1 and the icon row is never shown.
        this.childId = args.getInt(keyChildId, -1);
      }
      step = 2.1;
      // Created here, so refreshData and loading may only run after initViews. The lifecycle
      // ensures this, because onResume follows onCreateView.
      this.eventStore = new ReportBuilder(this.context, false);
      step = 3;
      this.active = true;
      step = 5;
      this.refreshLayout.setOnRefreshListener(this);
      step = 6;
      this.refreshLayout.setColorSchemeResources(
            R.color.theme_color_8,
            R.color.theme_color_8,
            R.color.theme_color_6,
            R.color.theme_color_4);
      step = 7;
      // Registered once for each created view and unregistered in onDestroyView.
      LocalBroadcastManager.getInstance(this.context)
              .registerReceiver(
                      filterReceiver,
                      new IntentFilter("ru.NorneNia.BabyLife.ChangeFilterData"));
      step = 8;
      // While a finger drags across the icon row, pull-to-refresh is switched off so it does not
      // take the gesture. Any other action, such as down, up or cancel, switches it back on.
      // Returning false lets the scroll view handle the touch as usual.
      this.addEventsScroll.setOnTouchListener(new View.OnTouchListener() {
                  @Override
                  public boolean onTouch(View view, MotionEvent motionEvent) {
                      boolean blockScroll = motionEvent.getAction() == MotionEvent.ACTION_MOVE;
                      MainTabFragment.this.refreshLayout.setEnabled(!blockScroll);
                      return false;
                  }
              });
    }
    catch (Exception e)
    {
      errorReporter.emailReport(step, e);
    }
  }

  /**
   * Each call starts a new task, so calls that arrive close together can run loads side by side.
   */
  private void startLoading()
  {
    try
    {
      new LoadEventsTask().execute();
    }
    catch (Exception e)
    {
      errorReporter.reportError(6, 2, e);
    }
  }

    /**
     * Builds a new adapter over the current items on every load. A touch helper is created each
     * time but attached only on the first pass, using the same recyclerDecorated guard as the
     * sticky header.
     */
    private void setupRecycler()
    {
        double step = 1;
        try {
            this.eventAdapter = new MultiTypeAdapter(this.context, this.items);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
            DefaultItemAnimator animator = new DefaultItemAnimator();

            this.eventAdapter.setChildClickListener(this);
        step = 2;
        ItemTouchHelper touchHelper = new ItemTouchHelper(new SwipeActionCallback(this, this.refreshLayout));
            // The flag is read here before it is set below, so both attachments happen in the same
            // first pass.
            if (!this.recyclerDecorated) {
                touchHelper.attachToRecyclerView(this.recyclerView);
            }

            // Items of type 4 are LinkItem period headers whose title and text fill the sticky
            // header. Position 0 counts as a header even when it is not type 4, but bindHeader
            // fills text only for type 4 items.
            StickyHeaderDecoration stickyDecoration = new StickyHeaderDecoration(
                new StickyHeaderDecoration.HeaderCallback() {
                    @Override
                    public void bindHeader(View view, int position) {
                        if (MainTabFragment.this.items.get(position).getItemType() == 4) {
                            String header = ((LinkItem)
                                    MainTabFragment.this.items.get(position)).getTitle();
                            String age = ((LinkItem)
                                    MainTabFragment.this.items.get(position)).getText();
                            ((TextView) view.findViewById(R.id.period_title)).setText(header);
                            ((TextView) view.findViewById(R.id.period_age)).setText(age);
                        }
                    }

                    @Override
                    public boolean isHeader(int position) {
                        return position == 0
                                || MainTabFragment.this.items.get(position).getItemType() == 4;
                    }

                    @Override
                    public int getHeaderPosition(int position) {
                        // Walks back to the nearest type 4 item and stops at 0. For types
                        // [4,3,3,4,2], position 2 checks 2, then 1, reaches 0 and returns 0, while
                        // position 4 returns 3.
                        while (MainTabFragment.this.items.get(position).getItemType() != 4) {
                            if (--position <= 0) {
                                position = 0;
                                break;
                            }
                        }
                        return position;
                    }
                });
        step = 3;
            if (!this.recyclerDecorated) {
                this.recyclerView.addItemDecoration(stickyDecoration);
                this.recyclerDecorated = true;
            }
        step = 4;
            this.recyclerView.setAdapter(this.eventAdapter);
        step = 5;
            this.recyclerView.setLayoutManager(layoutManager);
        step = 6;
            this.recyclerView.setItemAnimator(animator);

        step = 10;
            int recordCount = this.eventStore.getRecordCount();
            DialogLauncher launcher = new DialogLauncher(this.context);
        step = 10.1;

            // Hints are tried in order. Each later hint is tried only when the previous call
            // returned false, and the second and third are tried only when at least one record
            // exists.
            if (!launcher.showHelpHint("help_add_event") && recordCount != 0) {
        step = 10.2;
                if (!launcher.showHelpHint("help_fast_event")) {
        step = 10.3;
                    launcher.showHelpHint("help_context_menu");
                }
            }
        }
        catch (Exception e)
        {
            errorReporter.reportError(7, step, e);
        }
    }

  @Override
  public void onRefresh()
  {
    this.needsReload = true;
    refreshData();
  }

  @Override
  public void onChildClick(View v, int pos)
  {
    double step = 1;
    try
    {
      int id = v.getId();
      if ((id == R.id.event_block_title) || (v.getTag(R.id.tag_standard_type) != null))
      {
        // A negative position, such as one from a row no longer bound, is ignored.
        if (pos < 0)
        {
          return;
        }
        step = 1.1;
        int type = this.items.get(pos).getItemType();
        int start, end;
        double value;
        // The values read depend on the item class. DetailItem gives type, flag and amount;
        // SleepItem gives hours, minutes and duration; CardItem gives flag first, then type, then
        // amount.
        if (type == 3)
        {
          step = 1.2;
          start = ((DetailItem)this.items.get(pos)).getValueType();
          step = 1.3;
          end = ((DetailItem)this.items.get(pos)).getValueFlag();
          step = 1.4;
          value = ((DetailItem)this.items.get(pos)).getValueAmount();
        }
        else if (type == 2)
        {
          step = 1.5;
          start = ((SleepItem)this.items.get(pos)).getHours();
          step = 1.6;
          end = ((SleepItem)this.items.get(pos)).getMinutes();
          step = 1.7;
          value = ((SleepItem)this.items.get(pos)).getDuration();
        }
        else
        {
          step = 1.8;
          start = ((CardItem)this.items.get(pos)).getValueFlag();
          step = 1.9;
          end = ((CardItem)this.items.get(pos)).getValueType();
          step = 1.11;
          value = ((CardItem)this.items.get(pos)).getValueAmount();
        }
        step = 3;
        // Extra keys come from errorReporter.resolveText, so the receiving screen must read them
        // with the same keys.
        String keyItemType = errorReporter.resolveText(2);
        String keyRecordsStart = errorReporter.resolveText(165);
        String keyRecordsEnd = errorReporter.resolveText(166 );
        String keyRecordsValue = errorReporter.resolveText(33);
        step = 4;
        Intent loadTabData = new Intent(this.context, ActivityDialogs.class);
        step = 5;
        loadTabData.putExtra(keyItemType, 28);
        loadTabData.putExtra(keyRecordsStart, start);
        loadTabData.putExtra(keyRecordsEnd, end);
        // The value is a double, so this extra is stored as a double. The receiving screen must
        // read it as one.
        loadTabData.putExtra(keyRecordsValue, value);
        step = 6;
        this.startActivity(loadTabData);
      }

      else if ((id == R.id.context_menu_edit)
            || (id == R.id.context_menu_delete)
            || (id == R.id.context_menu_close))
      {
        step = 10;
        // Tags are parsed through toString, so both Integer and String tags work. A missing tag
        // stays 0 and makes the method return.
        int measurementId = 0;
        if (v.getTag(R.id.tag_item_id) != null)
        {
          measurementId = Integer.valueOf(v.getTag(R.id.tag_item_id).toString());
        }
        int objectType = 0;
        if (v.getTag(R.id.tag_item_type) != null)
        {
          objectType = Integer.valueOf(v.getTag(R.id.tag_item_type).toString());
        }
        // Only events with a positive id and an object type of 2 or 3 go on to the menu actions.
        if ((measurementId <= 0) || ((objectType != 3) && (objectType != 2)))
        {
          return;
        }
        step = 11;
        String keyId = errorReporter.resolveText(4);
        String keyEditId = errorReporter.resolveText(29);
        String keyType = errorReporter.resolveText(2);
        int action;
        switch (v.getId())
        {
          case R.id.context_menu_edit:
            step = 12;
            action = 10;
            if (objectType == 3)
            {
              action = 16;
            }

            Intent editIntent;
            try
            {
              editIntent = new Intent(this.context, ActivityNoTabs.class);
              editIntent.putExtra(keyType, action);
              editIntent.putExtra(keyId, this.childId);
              editIntent.putExtra(keyEditId, measurementId);
              editIntent.putExtra("dbg", "002 context type = " + objectType);
            }
            catch (Exception e)
            {
              step = 13;
              throw e;
            }
            step = 14;
            // The result returns through onActivityResult with this request code, where a
            // RESULT_OK result shows the prompts.
            startActivityForResult(editIntent, 20004);
            this.recyclerView.callOnClick();
            break;
          case R.id.context_menu_delete:
            step = 15;
            // The row leaves the list and the adapter at once, but the database delete waits for
            // the snackbar to close without undo. Until then the event is hidden only on screen.
            ItemBinder snapshot = this.items.get(pos);
            step = 16;
            this.items.remove(pos);
            this.eventAdapter.notifyItemRemoved(pos);
            step = 17;
            this.eventAdapter.setItems(this.items);
            step = 18;
            SnackbarHelper helper = SnackbarHelper.make(this.context,
                  this.getString(R.string.main_tab_event_delete));
            helper.anchorTo(R.id.bottom_navigation, true);
            // Copied into final locals so the snackbar callback can use them after this method
            // returns.
            final int eventId = measurementId;
            final int eventPos = pos;
            final ItemBinder eventSnapshot = snapshot;
            helper.setCallback(new SnackbarHelper.SnackbarCallback() {
              @Override
              public void onDismiss() {
                // Deletes the row by id and then asks the home widget to refresh, so the widget
                // changes only after the delete.
                BabyLifeApp.getInstance().getDatabase().getSettingDao()
                  .deleteMeasurement(new EventSummary(eventId));
                WidgetApp.requestUpdate(MainTabFragment.this.context);
              }
              @Override
              public void onAction() {
                // Undo puts the saved item back at its old index. No database call is needed,
                // because nothing was deleted yet.
                MainTabFragment.this.items.add(eventPos, eventSnapshot);
                MainTabFragment.this.eventAdapter.notifyItemInserted(eventPos);
                MainTabFragment.this.eventAdapter.setItems(MainTabFragment.this.items);
              }
              });
            helper.show();
            this.recyclerView.callOnClick();
            break;

          case R.id.context_menu_close:
            step = 19;
            // Closes an open event. An end time of 0 marks an event as still running, so a missing
            // event or one that has already ended leaves the database untouched.
            long now = System.currentTimeMillis();
            step = 20;
            EventDao2 eventDao = BabyLifeApp.getInstance().getDatabase().getSettingDao();
            EventSummary measurement = eventDao.getMeasurementByKid(measurementId);
            if (measurement == null) {
              return;
            }
            if (measurement.getEventEnd() != 0L){
              return;
            }
            // The same timestamp is written to the database and to the item in the list, so the
            // screen matches the store without a reload.
            measurement.setEventEnd(now);
            step = 21;
            eventDao.updateMeasurement(measurement);
            step = 22;
            // Object types 2 and 3 reach this point: a SleepItem or a DetailItem, both EventDetail.
            EventDetail detailItem = (EventDetail)this.items.get(pos);
            detailItem.setEventEnd(now);
            step = 23;
            this.eventAdapter.setItems(this.items);
            // Recomputes the shown times for this position from the updated end time before the
            // row is redrawn.
            this.eventStore.formatSleepTimes(this.items, pos);
            step = 24;
            this.eventAdapter.notifyItemChanged(pos);
            step = 25;
            WidgetApp.requestUpdate(this.context);
            break;
        }
      }
    }
    catch (Exception e)
    {
      errorReporter.reportError(164, step, e);
    }
  }

  /**
   * A result code of -1 is Activity.RESULT_OK. Request 20004 comes from the edit action and shows
   * prompts. For request 8, the returned positive event id is deleted from the database. Nothing
   * happens when data is null.
   */
  @Override
  public void onActivityResult(int reqCode, int resCode, Intent data)
  {
    double step = 1;
    try
    {
      super.onActivityResult(reqCode, resCode, data);
      step = 2;
      String childsIdKey = errorReporter.resolveText(29);
      String tagKey = errorReporter.resolveText(33);
      if (data != null)
      {
        step = 3;
        Bundle bundle = data.getExtras();
        int newEventId = 0;
        if (bundle != null)
        {
          bundle.getString(tagKey);
          // The id defaults to 0 when the bundle is missing or has no such key, and the check
          // below then stops the delete.
          newEventId = bundle.getInt(childsIdKey);
        }
        if ((reqCode == 20004) && (resCode == -1))
        {
          step = 6;
          DialogLauncher dialogLauncher = new DialogLauncher(this.context);

          step = 7;
          dialogLauncher.showRandomPrompts();
        }
        if ((reqCode == 8) && (resCode == -1))
        {
          if (newEventId <= 0)
          {
            return;
          }
          step = 9;
          AppDatabase database = BabyLifeApp.getInstance().getDatabase();
          step = 10;
          EventDao2 eventDao = database.getSettingDao();
          step = 11.;
          EventSummary summary = new EventSummary(newEventId);
          step = 12;
          eventDao.deleteMeasurement(summary);
        }
      }
    }
    catch (Exception e)
    {
      errorReporter.reportError(34, step, e);
    }
  }

  /**
   * Handles taps on the quick-add icons. The sleep button (-1000) may first show a help hint and
   * stop there. After that it toggles a sleep record: it closes the latest one if it is open, or
   * inserts a new type 1 record. Any other icon inserts a type 2 event, started now, with the
   * tapped property id.
   */
  public void onClick(View v)
  {
    double step = 1;
    try
    {
      int buttonId = v.getId();
      if ((buttonId == R.id.select_event_icon)
          && (v.getTag(R.id.tag_item_id) != null))
      {
        step = 3;
        int clickedType = Integer.valueOf(v.getTag(R.id.tag_item_id).toString());
        step = 3.1;
        if ((clickedType == -1000) && (new DialogLauncher(this.context).showHelpHint("help_start_stop_sleep")))
        {
          return;
        }
        step = 4;
        AppDatabase database = BabyLifeApp.getInstance().getDatabase();
        step = 5;
        EventDao2 eventDao = database.getSettingDao();
        String actionString;

        if (clickedType != -1000)
        {
          step = 6;
          EventSummary summary = new EventSummary(this.childId, 2, System.currentTimeMillis());
          summary.setEventPropId(clickedType);
          step = 7;
          eventDao.insertMeasurement(summary);
          actionString = this.getString(R.string.main_tab_event_add);
        }
        else
        {
          step = 9;
          // Takes the kid's event returned by getMeasurementByEvent. An end time of 0 means the
          // timer is running and this tap stops it.
          EventSummary measurement = eventDao.getMeasurementByEvent(this.childId);
          if ((measurement != null) && (measurement.getEventEnd() == 0L))
          {
            step = 12;
            measurement.setEventEnd(System.currentTimeMillis());
            step = 13;
            eventDao.updateMeasurement(measurement);
            actionString = this.getString(R.string.main_tab_menu_sleep_timer_off);
          }
          else
          {
            step = 10;
            measurement = new EventSummary(this.childId, 1, System.currentTimeMillis());
            step = 11;
            eventDao.insertMeasurement(measurement);
            actionString = this.getString(R.string.main_tab_menu_sleep_timer_on);
          }
          step = 14;
          WidgetApp.requestUpdate(this.context);

          step = 14.1;
          SettingsServiceStarter starter = new SettingsServiceStarter(this.context);
          // Runs only for the sleep button, after the widget update, so both reflect the changed
          // timer.
          starter.startSettingsService(5);
        }
        step = 15;
        // Both branches set actionString from a string resource, so a reload follows every
        // successful action.
        if (AppUtils.hasText(actionString))
        {
          this.needsReload = true;
          this.refreshData();
        }
      }
      return;
    }
    catch (Exception e)
    {
      errorReporter.reportError(27, step, e);
    }
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  /**
   * The view is inflated without a parent, and its context is used from then on. errorReporter is
   * built before initViews, which reports through it.
   */
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = inflater.inflate(R.layout.fragment_main_tab_kid, null);
    this.inflater = inflater;

    this.context = this.rootView.getContext();
    this.errorReporter = new ErrorReporter(this.context);
    this.errorReporter.setClassName(78);
    this.errorReporter.setMethodName(0);

    initViews();
    return this.rootView;
  }

  /**
   * Clearing active makes a load still running skip all view work in onPostExecute, and the
   * receiver is removed so broadcasts no longer start loads.
   */
  public void onDestroyView()
  {
    super.onDestroyView();
    this.active = false;
    if (this.filterReceiver != null)
    {
      LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.filterReceiver);
    }
  }

  /**
   * Long-pressing an event icon closes the kid's open event of that property. A snackbar shows the
   * outcome, in error style when nothing was changed. The sleep button takes the long press and
   * does nothing. Returning true marks the press as handled; false is returned for other views and
   * after an exception.
   */
  public boolean onLongClick(View v)
  {
    int clickedType = v.getId();
    double step = 0;
    try
    {
      if (clickedType != R.id.select_event_icon)
      {
        return false;
      }
      step = 2;
      if (v.getTag(R.id.tag_item_id) == null)
      {
        return false;
      }
      step = 3;
      clickedType = Integer.valueOf(v.getTag(R.id.tag_item_id).toString());
      if (clickedType == -1000) {
        return true;
      }
      step = 4;
      AppDatabase database = BabyLifeApp.getInstance().getDatabase();
      step = 5;
      EventDao2 eventDao = database.getSettingDao();
      step = 6;
      EventSummary summary = eventDao.findMeasurement(this.childId, clickedType);
      step = 7;
      String message;
      int resultType;
      if (summary == null){
        message = getString(R.string.main_tab_no_event_found);
        resultType = 0;
      }
      else
      {
        if (summary.getEventEnd() == 0L)
        {
          step = 8;
          summary.setEventEnd(System.currentTimeMillis());
          step = 9;
          eventDao.updateMeasurement(summary);
          step = 10;
          // A reload is forced here because an event's end time changed in the database.
          this.needsReload = true;
          refreshData();
          message = getString(R.string.main_tab_event_set_finished);
          resultType = 1;
        }
        else {
          message = getString(R.string.main_tab_event_is_finished);
          resultType = 0;
        }
      }
      step = 11;
      SnackbarHelper helper = SnackbarHelper.make(this.context, message);
      helper.setError(resultType == 0);
      helper.anchorTo(R.id.bottom_navigation, true);
      helper.show();
      return true;
    }
    catch (Exception e)
    {
      errorReporter.reportError(99, step, e);
    }
    return false;
  }

  /**
   * Marks the fragment paused so filter broadcasts only set needsReload until onResume.
   */
  public void onPause()
  {
    super.onPause();
    this.paused = true;
  }

  /**
   * Always calls refreshData, but a load starts only when needsReload has been set since the last
   * successful refresh.
   */
  public void onResume()
  {
    super.onResume();
    this.paused = false;
    refreshData();
  }

    /**
     * Runs in three steps. onPreExecute runs on the main thread: it shows the refresh spinner and
     * hides the list and icon row. doInBackground runs loadEventIcons. onPostExecute installs the
     * results.
     */
    private class LoadEventsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            loadEventIcons();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            double step = 1;
            try {
                super.onPostExecute(aVoid);
                // items is replaced even when the fragment is no longer active, but the view work
                // below is skipped.
                MainTabFragment.this.items = MainTabFragment.this.loadedItems;
                if (MainTabFragment.this.active) {
                    step = 2;
                    MainTabFragment.this.setupRecycler();

                    step = 3;
                    MainTabFragment.this.refreshLayout.setRefreshing(false);
                    recyclerView.setVisibility(View.VISIBLE);

                    // The icon row is shown only for a positive child id. Once loadEventIcons gets
                    // past the sleep button, the icon list holds at least that button.
                    if (MainTabFragment.this.childId > 0) {
                        step = 7;
                        if (MainTabFragment.this.eventIcons.size() > 0) {

                            // The container is cleared again here because onPreExecute cleared it
                            // before this load's icons were ready.
                            MainTabFragment.this.addEventsBlock.removeAllViews();
                            step = 7.1;
                            for (View view: MainTabFragment.this.eventIcons) {
                                step = 7.2;
                                MainTabFragment.this.addEventsBlock.addView(view);
                            }
                            step = 8;
                            MainTabFragment.this.addEventsScroll.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                MainTabFragment.this.errorReporter.reportError(8, step, e);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MainTabFragment.this.refreshLayout.setRefreshing(true);
            recyclerView.setVisibility(View.GONE);
            MainTabFragment.this.addEventsBlock.removeAllViews();
            MainTabFragment.this.addEventsScroll.setVisibility(View.GONE);
        }
    }
}
