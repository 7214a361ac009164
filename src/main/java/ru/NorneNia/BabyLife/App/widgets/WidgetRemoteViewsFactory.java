/*
 * Supplies the rows of a home-screen collection widget: text rows on a kid's recent sleep, a
 * chosen event and today's sleep totals, plus action buttons. The factory reads settings keyed by
 * the widget id, and loadItems (which calls addButtons and loadSleepTotals) fills one shared list
 * of NamedTime and ButtonItem entries. getViewAt turns each entry into RemoteViews. The platform
 * calls onCreate first, which creates the list, and calls onDataSetChanged on each refresh; both
 * rebuild through loadItems. Each loader catches its own exceptions and reports them with its
 * current step value, so a failure keeps whatever rows were added before it.
 */
package ru.NorneNia.BabyLife.App.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.EventDetail;
import ru.NorneNia.BabyLife.App.dbModels.EventSummary;
import ru.NorneNia.BabyLife.App.events.ButtonItem;
import ru.NorneNia.BabyLife.App.events.NamedTime;
import ru.NorneNia.BabyLife.App.events.StandardGroup;
import ru.NorneNia.BabyLife.App.events.StandardsItem;
import ru.NorneNia.BabyLife.App.dao.EventDao2;
import ru.NorneNia.BabyLife.App.l.ItemBinder;
import ru.NorneNia.BabyLife.App.l.MarkerListener;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.ui.ReportBuilder;
import ru.NorneNia.BabyLife.App.ui.AppUtils;

public class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context context;
    private int kidId;
    private Resources resources;
    private int widgetId;
    private List<MarkerListener> items;
    private ErrorReporter logger;

    /**
     * The widget id comes from the appWidgetId extra, defaulting to 0. It is appended to every
     * setting key, so each widget instance keeps its own kid and display options.
     */
    public WidgetRemoteViewsFactory(Context context, Intent intent) {
        this.logger = null;
        this.context = context;
        this.widgetId = intent.getIntExtra("appWidgetId", 0);
        this.kidId = AppUtils.getIntSetting(context, "WidgetKidId_" + this.widgetId);
        this.resources = context.getResources();
        this.logger = new ErrorReporter(context);
        this.logger.setClassName(220);
        this.logger.setMethodName(0);
    }

    /**
     * Builds a compact report for kidId starting at dayStart and takes the first StandardsItem
     * whose stable id is not before dayStart. It appends one NamedTime per enabled total in a
     * fixed order: all sleep, night, day, count, no sleep. Every total row has time 0 and is added
     * after loadItems has sorted its entries, so the totals follow them.
     */
    private void loadSleepTotals() {
        // step marks how far loading got, for the error report
        double step = 1;
        try {
            boolean showAllSleep = AppUtils.getBooleanSetting(this.context, "WidgetShowTotalAllSleep_" + this.widgetId);
            boolean showNightSleep = AppUtils.getBooleanSetting(this.context, "WidgetShowTotalNightSleep_" + this.widgetId);
            boolean showDaySleep = AppUtils.getBooleanSetting(this.context, "WidgetShowTotalDaySleep_" + this.widgetId);
            boolean showSleepCount = AppUtils.getBooleanSetting(this.context, "WidgetShowTotalCountSleep_" + this.widgetId);
            boolean showNoSleep = AppUtils.getBooleanSetting(this.context, "WidgetShowTotalNoSleep_" + this.widgetId);
            // With every total switched off, no report is built at all.
            if(!showAllSleep && !showNightSleep && !showDaySleep && !showSleepCount && !showNoSleep) {
                return;
            }

            step = 2;
            long dayStart = AppUtils.parseDateToMillis(AppUtils.getDateAfterDays(0), true);
            long dayEnd = AppUtils.addToTime(dayStart, 0, 0, 1, 0);
            ReportBuilder report = new ReportBuilder(this.context, true);
            report.setCompact(true);
            step = 3;
            report.buildReport(this.kidId, dayStart, dayEnd, String.valueOf(-1000), "");
            step = 4;
            List<ItemBinder> reportItems = report.getItems();
            step = 5;
            for(int i = 0; i < reportItems.size(); ++i) {
                if(!(reportItems.get(i) instanceof StandardsItem)) {
                    continue;
                }

                // Here the stable id is compared as a time, and any item that lies before the
                // start of the day is skipped.
                if(reportItems.get(i).getStableId() < dayStart) {
                    continue;
                }

                step = 6;
                List<NamedTime> totals = new ArrayList<>();
                StandardGroup standards = ((StandardsItem)reportItems.get(i)).getStandards();
                step = 7;
                if(showAllSleep) {
                    totals.add(new NamedTime(String.format(this.resources.getString(R.string.widget_text_total_all_sleep), standards.getFirst().getText()), 0L));
                }

                step = 7.1;
                if(showNightSleep) {
                    totals.add(new NamedTime(String.format(this.resources.getString(R.string.widget_text_total_night_sleep), standards.getFourth().getText()), 0L));
                }

                step = 7.2;
                if(showDaySleep) {
                    totals.add(new NamedTime(String.format(this.resources.getString(R.string.widget_text_total_day_sleep), standards.getThird().getText()), 0L));
                }

                step = 7.3;
                if(showSleepCount) {
                    totals.add(new NamedTime(standards.getSecond().getTextString(), 0L));
                }

                step = 7.4;
                if(showNoSleep) {
                    totals.add(new NamedTime(String.format(this.resources.getString(R.string.widget_text_total_no_sleep), standards.getFifth().getText()), 0L));
                }

                this.items.addAll(totals);
                // Only the first matching item is used; returning ends the loop after it.
                return;
            }
        }
        catch(Exception e) {
            this.logger.reportError(243, step, e);
        }
    }

    /**
     * Rebuilds items in this order: buttons if buttonsFirst is set, then sleep and event rows
     * sorted newest first, then today's totals, then buttons if buttonsFirst is not set. The
     * sleep-info and two-line options default to true when unset; the others are read with the
     * setting helper's own default.
     */
    private void loadItems() {
        // step marks how far loading got, for the error report
        double step = 1;
        try {
            // A kid id of zero or less means no kid is set; the method returns before items is
            // cleared.
            if(this.kidId <= 0) {
                return;
            }

            step = 2;
            boolean showStart = AppUtils.getBooleanSetting(this.context, "WidgetShowStart_" + this.widgetId);
            boolean buttonsFirst = AppUtils.getBooleanSetting(this.context, "WidgetButtonsFirst_" + this.widgetId);
            int eventType = AppUtils.getIntSetting(this.context, "WidgetEventType_" + this.widgetId);
            boolean showSleepInfo = AppUtils.getBooleanSetting(this.context, "WidgetInfoSleep_" + this.widgetId, true);
            boolean twoLines = AppUtils.getBooleanSetting(this.context, "WidgetTwoLine_" + this.widgetId, true);
            step = 3;
            AppDatabase database = BabyLifeApp.getInstance().getDatabase();
            step = 4;
            EventDao2 eventDao = database.getSettingDao();
            // Clearing here makes each refresh replace the previous rows rather than append to
            // them.
            this.items.clear();
            step = 5;
            if(buttonsFirst) {
                this.addButtons();
            }

            // With sleep info off, the event row and the totals are skipped too, so only buttons
            // remain.
            if(showSleepInfo) {
                step = 6;
                List<NamedTime> entries = new ArrayList<>();
                List<EventSummary> sleeps = eventDao.getMeasurementsForEvent(this.kidId);
                AppUtils utils = new AppUtils(this.context);
                String dateSuffix = "";
                // With no sleep records, a single placeholder row with time 0 is shown.
                if(sleeps == null || sleeps.size() == 0) {
                    step = 7;
                    entries.add(new NamedTime(this.resources.getString(R.string.widget_events), 0L));
                }
                else {
                    step = 8;
                    String sleepText = this.resources.getString(R.string.widget_text_sleep);
                    String awakeText = this.resources.getString(R.string.widget_text_no_sleep);
                    long lastTime = 0L;
                    // At most the first two records are read. The first gives the current state;
                    // the second only supplies the awake gap before a sleep that is still going
                    // on.
                    for(int i = 0; i < Math.min(2, sleeps.size()); ++i) {
                        step = 9;
                        EventSummary sleep = sleeps.get(i);
                        step = 10;
                        if(i == 0 && sleep.getEventEnd() != 0L) {
                            // the latest sleep is over: show the time awake, then that sleep
                            step = 11;
                            String endSuffix = showStart ? " (" + AppUtils.formatDate("dd.MM HH:mm", sleep.getEventEnd()) + ")" : "";
                            String awakeSpan = utils.formatTimeSpan(sleep.getEventEnd(), System.currentTimeMillis(), false);
                            entries.add(new NamedTime(String.format(awakeText, awakeSpan, endSuffix), sleep.getEventEnd()));
                            if(twoLines) {
                                step = 12;
                                String startSuffix = showStart ? " (" + AppUtils.formatDate("dd.MM HH:mm", sleep.getEventStart()) + ")" : "";
                                String sleepSpan = utils.formatTimeSpan(sleep.getEventStart(), sleep.getEventEnd(), false);
                                entries.add(new NamedTime(String.format(sleepText, sleepSpan, startSuffix), sleep.getEventStart()));
                            }

                            break;
                        }

                        if(i == 0) {
                            // the latest sleep is still going on
                            step = 13;
                            String startSuffix = showStart ? " (" + AppUtils.formatDate("dd.MM HH:mm", sleep.getEventStart()) + ")" : "";
                            String sleepSpan = utils.formatTimeSpan(sleep.getEventStart(), System.currentTimeMillis(), false);
                            entries.add(new NamedTime(String.format(sleepText, sleepSpan, startSuffix), sleep.getEventStart()));
                            // lastTime keeps the start of the ongoing sleep so that the next pass
                            // can measure the awake gap up to it.
                            lastTime = sleep.getEventStart();
                            step = 13;
                        }
                        else if(twoLines) {
                            // time awake between the previous sleep and the current one
                            step = 14;
                            String endSuffix = showStart ? " (" + AppUtils.formatDate("dd.MM HH:mm", sleep.getEventEnd()) + ")" : "";
                            // Example: the previous sleep ended at 12:30 and the ongoing one began
                            // at 14:00, so the row shows the span from 12:30 to 14:00 and is dated
                            // and sorted by 12:30.
                            String awakeSpan = utils.formatTimeSpan(sleep.getEventEnd(), lastTime, false);
                            entries.add(new NamedTime(String.format(awakeText, awakeSpan, endSuffix), sleep.getEventEnd()));
                            step = 14;
                        }
                        else {
                            // In one-line mode the second record adds no row.
                            step = 10;
                        }
                    }
                }

                step = 15;
                // An event type of 0 or less turns the event row off.
                if(eventType > 0) {
                    EventDetail event = eventDao.findEvent(this.kidId, eventType);
                    String eventText = this.resources.getString(R.string.widget_text_event);
                    if(event != null) {
                        step = 17;
                        // When this stored value is 1, elapsed time is measured from the event's
                        // end if it has one; otherwise it is measured from the start.
                        boolean useEndTime = database.getKidSleepDao().getIntSetting("event_time_end_start") == 1;
                        step = 18;
                        if(showStart) {
                            dateSuffix = " (" + AppUtils.formatDate("dd.MM HH:mm", event.getEventStart()) + ")";
                        }

                        long eventTime;
                        if(useEndTime && event.getEventEnd() != 0L) {
                            eventTime = event.getEventEnd();
                        }
                        else {
                            eventTime = event.getEventStart();
                        }

                        String eventSpan = utils.formatTimeSpan(eventTime, System.currentTimeMillis(), false);
                        // The row's sort time and date suffix always use the event start, even
                        // when the span is measured from the end.
                        entries.add(new NamedTime(String.format(eventText, event.getDetailNote(), eventSpan, dateSuffix), event.getEventStart()));
                    }
                }

                step = 19;
                // newest entries first
                Collections.sort(entries, new Comparator<NamedTime>() {
                    @Override
                    public int compare(NamedTime first, NamedTime second) {
                        // Comparing second to first gives descending order: times 200 and 100 sort
                        // as 200, 100, and placeholder rows with time 0 fall to the end.
                        Long firstTime = first.getTime();
                        return Long.valueOf(second.getTime()).compareTo(firstTime);
                    }
                });
                this.items.addAll(entries);
                this.loadSleepTotals();
            }

            step = 20;
            if(!buttonsFirst) {
                this.addButtons();
            }
        }
        catch(Exception e) {
            this.logger.reportError(221, step, e);
        }
    }

    /**
     * Appends one ButtonItem per enabled action in a fixed order: start/stop, add event, edit
     * sleep, add sleep. The last constructor argument is the value sent as appWidgetOptions when
     * that row is tapped.
     */
    private void addButtons() {
        // step marks how far loading got, for the error report
        double step = 1;
        try {
            boolean addEvent = AppUtils.getBooleanSetting(this.context, "WidgetAddEvent_" + this.widgetId);
            boolean editSleep = AppUtils.getBooleanSetting(this.context, "WidgetEditSleep_" + this.widgetId);
            boolean addSleep = AppUtils.getBooleanSetting(this.context, "WidgetAddSleep_" + this.widgetId);
            if(AppUtils.getBooleanSetting(this.context, "WidgetStartStop_" + this.widgetId)) {
                step = 2;
                this.items.add(new ButtonItem(this.resources.getString(R.string.widget_button_add_start_stop), R.drawable.icon_widget_sleep_start, 4));
            }

            step = 3;
            if(addEvent) {
                this.items.add(new ButtonItem(this.resources.getString(R.string.widget_button_add_events), R.drawable.icon_widget_event, 1));
            }

            step = 4;
            if(editSleep) {
                this.items.add(new ButtonItem(this.resources.getString(R.string.widget_button_edit_sleep), R.drawable.icon_widget_sleep_edit, 2));
            }

            step = 5;
            if(addSleep) {
                this.items.add(new ButtonItem(this.resources.getString(R.string.widget_button_add_sleep), R.drawable.icon_widget_sleep_add, 3));
            }
        }
        catch(Exception e) {
            this.logger.reportError(223, step, e);
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the platform show its default loading view.
        return null;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Text rows get no click handling. Button rows set a fill-in intent on
        // widget_text_block_id that carries the button's options, and the platform merges it into
        // the list's pending intent template when the row is tapped.
        RemoteViews views;
        if((this.items.get(position) instanceof NamedTime)) {
            views = new RemoteViews(this.context.getPackageName(), R.layout.item_widget_text);
            views.setTextViewText(R.id.widget_text_id, ((NamedTime)this.items.get(position)).getName());
        }
        else if((this.items.get(position) instanceof ButtonItem)) {
            views = new RemoteViews(this.context.getPackageName(), R.layout.item_widget_button);
            views.setTextViewText(R.id.widget_text_id, ((ButtonItem)this.items.get(position)).getLabel());
            views.setImageViewResource(R.id.widget_button_id, ((ButtonItem)this.items.get(position)).getIconResId());
            Intent fillInIntent = new Intent();
            fillInIntent.putExtra("appWidgetOptions", ((ButtonItem)this.items.get(position)).getOptions());
            views.setOnClickFillInIntent(R.id.widget_text_block_id, fillInIntent);
        }
        else {
            views = null;
        }

        return views;
    }

    @Override
    public int getViewTypeCount() {
        // This count matches the two layouts used, item_widget_text and item_widget_button.
        return 2;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so a row keeps its id across refreshes only while the list keeps the
        // same order.
        return true;
    }

    @Override
    public void onCreate() {
        // The list is created here, not in the constructor, so loadItems and the getters rely on
        // onCreate having run first.
        this.items = new ArrayList<>();
        this.loadItems();
    }

    @Override
    public void onDataSetChanged() {
        // Runs on each refresh of the widget's data; loadItems rereads the settings and database
        // and rebuilds the list.
        this.loadItems();
    }

    @Override
    public void onDestroy() {
    }
}
