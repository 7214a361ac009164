/*
 * Lists cards built from database rows and handles adding, editing and deleting them. On every
 * resume an AsyncTask reads the rows from KidDao on a background thread. It folds them into one
 * Record per id in the shared items list, then on the UI thread builds a new RecyclerView adapter
 * over that list. Card menu actions look up records by adapter position in items and open dialog
 * activities for a result. onActivityResult then shows the returned text or deletes the id's
 * notes, events and entry, and the next onResume reloads the list.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.m.ModuleScanner;
import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.activities.ActivityNoTabs;
import ru.NorneNia.BabyLife.App.adapter.KidCardAdapter;
import ru.NorneNia.BabyLife.App.dao.EventDao2;
import ru.NorneNia.BabyLife.App.dao.KidDao;
import ru.NorneNia.BabyLife.App.dao.NoteDao;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.EventInfo;
import ru.NorneNia.BabyLife.App.events.Record;
import ru.NorneNia.BabyLife.App.l.MenuItemListener;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

/**
 * Acts both as the add button's click listener and as the menu listener handed to the card
 * adapter, so every user action reaches this class.
 */
public class DataListFragment extends Fragment implements View.OnClickListener,
    MenuItemListener {
  private Context context;
  private View rootView;
  /**
   * Each method first sets a method code here and raises stageNum as it goes, so a caught
   * exception is reported with the step where it failed instead of being thrown.
   */
  private ErrorReporter tracer;

  /**
   * True only while the view exists; the load task checks it so a load that finishes after
   * onDestroyView does not touch views that are gone.
   */
  private boolean visible = true;
  /**
   * Replaced, not cleared, by each load; the adapter and onMenuItemSelected both index this list,
   * so an adapter position is also an index here.
   */
  private List<Record> items = new ArrayList<>();

  /**
   * Created in bindViews and consulted in onClick before the add dialog is opened.
   */
  private ModuleScanner limiter;
  private ProgressBar progressBar;
  private RecyclerView recyclerView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_data_list, null);
    context = rootView.getContext();

    // The reporter is set up before bindViews because bindViews reports its own failures through
    // it.
    tracer = new ErrorReporter(context);
    tracer.setClassName(56);
    tracer.setMethodName(0);

    bindViews();
    // Set again here because onDestroyView clears it and the same fragment can create its view a
    // second time.
    visible = true;

    return rootView;
  } //onCreateView

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, including the return from the add, edit and delete dialogs, so their
    // changes appear without an explicit refresh.
    startLoad();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    visible = false;
  }

  /**
   * Hides the list behind the progress bar, runs loadItems off the UI thread, then binds the new
   * items back on the UI thread.
   */
  private class LoadItemsTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
      loadItems();
      return null;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      progressBar.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
    }

    @Override
    protected void onPostExecute(Void result) {
      tracer.setMethodName(8);
      double stageNum = 1;
      try {
        super.onPostExecute(result);

        // Skipped when the view was destroyed during the load, so no view is touched after
        // onDestroyView.
        if (visible) {
          stageNum = 2;
          setupRecycler();
          stageNum = 3;

          progressBar.setVisibility(View.GONE);
          recyclerView.setVisibility(View.VISIBLE);
        }
      } catch (Exception e) {
        tracer.emailReport(stageNum, e);
      }
    }
  } //LoadItemsTask

  /**
   * Merges consecutive rows with the same info id into one Record, and each row with level above
   * zero adds a "label: comment" line. Rows (3, level 1, Weight, 10), (3, level 1, Height, 70),
   * (4, level 0) give record 3 labelled "Weight: 10\nHeight: 70" and record 4 with no label. Only
   * consecutive rows merge, so the query must return rows of one id together.
   */
  private void loadItems() {
    // Starts empty, so an early return or an exception leaves an empty list rather than rows from
    // the previous load.
    items = new ArrayList<>();

    tracer.setMethodName(55);
    double stageNum = 1;
    try {
      // With the view gone nothing is read and the list stays empty.
      if (!visible) return;

        stageNum = 2;

      Record item = new Record();
      final AppDatabase db = BabyLifeApp.getInstance().getDatabase();

      // propertyId 0 means no row seen yet; count counts rows read, not records built.
      int prevId, propertyId = 0, count = 0;
      StringBuilder labels = new StringBuilder();
      stageNum = 3;

      EventInfo eventInfo;
      final KidDao kidDao = db.getPropertyTypeAttrDao();
      stageNum = 4;

      List<EventInfo> listEvents = kidDao.getKidsWithProps();

      stageNum = 5;

      for (EventInfo oItem : listEvents) {
        stageNum = 6;

        prevId = propertyId;
        eventInfo = oItem;
        propertyId = eventInfo.getInfoId();
        // A new id closes the record in progress; when prevId is still 0 there is no previous
        // record to add.
        if (prevId != propertyId) {
          stageNum = 7;
          if (prevId != 0) {
            if (labels.length() > 0) item.setLabel(labels.toString());
            items.add(item);
          }

          stageNum = 8;
          labels = new StringBuilder();
          item = new Record();
          // The id goes into count and the kind into size; onMenuItemSelected reads the id back
          // through getCount.
          item.setCount(eventInfo.getInfoId());
          item.setName(eventInfo.getTitle());
          item.setTime(eventInfo.getInfoDate());
          item.setSize(eventInfo.getKind());
        }

        stageNum = 9;

        // Level 0 rows open or continue a record without adding a line; newlines go only between
        // lines, never before the first.
        if (eventInfo.getLevel() > 0) {
          if (labels.length() > 0) labels.append("\n");
          labels.append(eventInfo.getLabel()).append(": ").append(eventInfo.getComment());
        }

        stageNum = 10;
        count++;
      } //for

      stageNum = 11;

      // The loop adds a record only when the next id differs, so the last one is added here.
      if (propertyId != 0) {
        if (labels.length() > 0) item.setLabel(labels.toString());
        items.add(item);
      }

      stageNum = 12;
      // With no rows at all, a single record holding only the no-data text is shown instead of an
      // empty list.
      if (count == 0) {
        item = new Record();
        item.setName(getString(R.string.list_no_data_found_for_show));
        items.add(item);
      }
    } catch (Exception e) {
      tracer.emailReport(stageNum, e);
    }
  } //loadItems

  /**
   * Must run before startLoad, because the load task shows and hides progressBar and recyclerView.
   */
  private void bindViews() {
    tracer.setMethodName(1);
    double stageNum = 1;
    try {
      progressBar = rootView.findViewById(R.id.progress_tabs);
      recyclerView = rootView.findViewById(R.id.recycler_tabs);
      Button btn = rootView.findViewById(R.id.card_button_add);

      stageNum = 2;
      btn.setText(getString(R.string.kid_list_btn_add));

      stageNum = 3;
      btn.setOnClickListener(this);
      stageNum = 4;

      limiter = new ModuleScanner(context);
    } catch (Exception e) {
      tracer.emailReport(stageNum, e);
    }
  }//bindViews

  private void startLoad() {
    tracer.setMethodName(6);
    try {
      new LoadItemsTask().execute();
    } catch (Exception e) {
      tracer.emailReport(2, e);
    }
  } //startLoad

  /**
   * A new adapter is built over the current items on every load instead of updating the old one;
   * this fragment is passed in as the card menu listener.
   */
  private void setupRecycler() {
    tracer.setMethodName(7);
    double stageNum = 1;
    try {
      KidCardAdapter adapter = new KidCardAdapter(context, items, this);
      LinearLayoutManager layoutManager = new LinearLayoutManager(context);
      DefaultItemAnimator itemAnimator = new DefaultItemAnimator();

      stageNum = 2;
      recyclerView.setAdapter(adapter);
      stageNum = 3;
      recyclerView.setLayoutManager(layoutManager);
      stageNum = 4;
      recyclerView.setItemAnimator(itemAnimator);
    } catch (Exception e) {
      tracer.emailReport(stageNum, e);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) { // получении результатов из выпадающих диалоговых окон
    tracer.setMethodName(34);
    double stageNum = 1;
    try {
      super.onActivityResult(requestCode, resultCode, data);
      stageNum = 2;

      // Resolved through the reporter with the same codes onMenuItemSelected uses when sending, so
      // both sides use the same extra names.
      final String ARG_ITEM_ID = tracer.resolveText(29);
      final String ARG_VALUE = tracer.resolveText(33);
      String text = "";
      int id = 0;

      // A result without an Intent does nothing; without extras, text stays empty and id stays 0,
      // so neither branch below acts.
      if (data != null) {
        stageNum = 3;

        Bundle args = data.getExtras();
        if (args != null) {
          text = args.getString(ARG_VALUE);
          id = args.getInt(ARG_ITEM_ID);
        }

        stageNum = 4;

        // Result of the edit dialog started with request code 5: any returned text is shown as a
        // snackbar.
        if (requestCode == 5) {
          if (resultCode == Activity.RESULT_OK) {
            if (AppUtils.hasText(text)) {
              stageNum = 5;
              AppUtils.showSnackbar(context, rootView, text, 1);
            }
          }
        }

        if (requestCode == 8) {
          if (resultCode == Activity.RESULT_OK) {
            // Confirmed deletion with request code 8: the notes and events tied to the id are
            // cleared before the entry itself is deleted.
            if (id > 0) {
              stageNum = 7;

              final AppDatabase db = BabyLifeApp.getInstance().getDatabase();
              stageNum = 8;

              final NoteDao noteDao = db.getStandardDao();
              stageNum = 9;
              noteDao.deleteNotesByKid(id);
              stageNum = 10;

              final EventDao2 eventDao = db.getSettingDao();
              stageNum = 11;
              eventDao.clearEventsForKid(id);
              stageNum = 12;

              final KidDao kidDao = db.getPropertyTypeAttrDao();
              stageNum = 13;
              EventEntry item = new EventEntry(id);
              stageNum = 14;
              kidDao.delete(item); //удалить ребенка

              stageNum = 15;
              // Notifies local listeners that main data changed; this list itself is reloaded by
              // onResume once the dialog activity closes.
              LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ru.NorneNia.BabyLife.UpdateMainApp"));

              stageNum = 16;
              AppUtils.showSnackbar(context, rootView, getString(R.string.question_del_success), 1);
              stageNum = 17;

              AppUtils.putBooleanSetting(context, "newDataForMain", true);
            }
          }
        } //DELETE_ITEM
      }//if
    } catch (Exception e) {
      tracer.emailReport(stageNum, e);
    }
  } //onActivityResult


  @Override
  public void onClick(View v) {
    tracer.setMethodName(27);
    double stageNum = 1;
    try {
      final String ARG_KIND_DIALOG = tracer.resolveText(2);
      stageNum = 2;

      if (v.getId() == R.id.card_button_add) {
        stageNum = 3.1;

        final AppDatabase db = BabyLifeApp.getInstance().getDatabase();
        stageNum = 3.2;
        final KidDao kidDao = db.getPropertyTypeAttrDao();
        if (kidDao.count2() < 1 || limiter.checkModuleAccess(1, true)) { // без доступа добавляем не больше одного ребенка
          stageNum = 3.3;
          // Started without a request code, so onActivityResult gets nothing back; a new entry
          // shows up through the reload in onResume.
          Intent intent = new Intent(context, ActivityNoTabs.class);
          intent.putExtra(ARG_KIND_DIALOG, 5); // параметры диалога
          stageNum = 3.4;
          context.startActivity(intent);
        }
      }
    } catch (Exception e) {
      tracer.emailReport(stageNum, e);
    }
  } //onClick

  @Override
  public void onMenuItemSelected(MenuItem item, int position) {
    tracer.setMethodName(57);
    double stageNum = 1;
    try {
      // position comes from the adapter built over this same list, and the id is the one loadItems
      // stored in count.
      Record record = items.get(position);
      String kidName = record.getName();
      int kidId = record.getCount();

      final String ARG_KIND_DIALOG = tracer.resolveText(2);
      stageNum = 2;

      switch (item.getItemId()) {
        case R.id.menu_value_edit: // редактировать данные
          stageNum = 3.1;
          final String ARG_EVENT_ID = tracer.resolveText(33);
          stageNum = 3.2;
          Intent intent = new Intent(context, ActivityNoTabs.class);
          intent.putExtra(ARG_KIND_DIALOG, 5); // параметры диалога
          intent.putExtra(ARG_EVENT_ID, kidId);
          stageNum = 3.3;
          // Request code 5 makes onActivityResult show the text the edit dialog returns.
          startActivityForResult(intent, 5);
          break;
        case R.id.menu_value_delete:
          stageNum = 4.1;
          final String ARG_TITLE = tracer.resolveText(39);
          final String ARG_VALUE = tracer.resolveText(40);
          final String ARG_BTN_RIGHT = tracer.resolveText(41);
          final String ARG_ITEM_ID = tracer.resolveText(29);

          stageNum = 4.2;
          String message = String.format(getString(R.string.question_del_kid_text), kidName);
          stageNum = 4.3;

          Intent intentBtn = new Intent(context, ActivityDialogs.class);
          stageNum = 4.4;
          intentBtn.putExtra(ARG_KIND_DIALOG, 8); // параметры диалога
          intentBtn.putExtra(ARG_TITLE, getString(R.string.question_del_kid_title));
          intentBtn.putExtra(ARG_VALUE, message);
          intentBtn.putExtra(ARG_BTN_RIGHT, getString(R.string.button_delete));
          // The id goes to the dialog and comes back under the same key, where request code 8
          // triggers the deletion.
          intentBtn.putExtra(ARG_ITEM_ID, kidId);
          stageNum = 4.5;
          startActivityForResult(intentBtn, 8);
          break;
      }
    } catch (Exception e) {
      tracer.emailReport(stageNum, e);
    }
  } //MenuItemListener
} //class
