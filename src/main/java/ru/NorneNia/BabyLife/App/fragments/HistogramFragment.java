/*
 * Shows a child's events as one coloured column per day, with bars placed by time of day, a colour
 * legend, and a pop-up with details when a bar is tapped. Loading is driven by refresh, which
 * reads the selected period from AppState and starts LoadColumnsTask only after the hours view has
 * reported its height and a reload is pending. That task runs buildColumns in the background,
 * which splits the events by day and turns each day into a FrameLayout through
 * buildHistogramLayout, then hands the columns to HistogramAdapter on the UI thread. A local
 * filter-change broadcast, the height callback and onResume all lead back to refresh. Tapping a
 * bar calls showEventInfo, which reads the event from the database, builds an HTML message and
 * hides it again after four seconds through HideInfoTask.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.NorneNia.BabyLife.App.AppState;
import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.adapter.HistogramAdapter;
import ru.NorneNia.BabyLife.App.dao.EventDao2;
import ru.NorneNia.BabyLife.App.dao.EventDao;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.EventDetail;
import ru.NorneNia.BabyLife.App.dbModels.EventPropAttrWithProp;
import ru.NorneNia.BabyLife.App.dbModels.EventRecord;
import ru.NorneNia.BabyLife.App.events.EventItem;
import ru.NorneNia.BabyLife.App.events.PanelItem;
import ru.NorneNia.BabyLife.App.cache.StandardsManager;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.ui.ReportBuilder;
import ru.NorneNia.BabyLife.App.view.HistogramHoursView;

/**
 * Loading state is kept in plain fields shared by the UI thread, the background task and the hide
 * timer. needsReload and heightChanged must both be true for refresh to load, loadingAllowed lets
 * the legend dialog skip one load, and viewAlive stops late task results from touching a destroyed
 * view.
 */
public class HistogramFragment extends Fragment implements View.OnClickListener {

    private ErrorReporter logger;
    private View rootView;
    private Context context;
    private Activity activity;
    private AppCompatButton legendButton;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private HistogramHoursView histogramView;
    private CardView noDataCard;
    private RelativeLayout histogramBlock;
    /**
     * Pixel width of one day column, a seventh of the free screen width; set in buildColumns and
     * used both for the bars and for the adapter.
     */
    private int columnWidth;
    /**
     * Read from the fragment arguments in initViews; -1 when the key is absent, and left at 0 when
     * there are no arguments at all.
     */
    private int childId;
    /**
     * True when the child record's event type is 2; passed negated to the standards lookup in
     * showEventInfo.
     */
    private boolean isFemale;
    private long periodStart;
    /**
     * End of the period; refresh moves it one day forward (24 * 3600 * 1000 = 86,400,000 ms)
     * before loading.
     */
    private long periodEnd;
    /**
     * Read from AppState in refresh and passed unchanged, together with periodEndText, to
     * ReportBuilder.buildHistogram.
     */
    private String periodStartText;
    private String periodEndText;
    /**
     * Created anew on each load by showColumns; onDestroyView marks it suppressed.
     */
    private HistogramAdapter adapter;
    /**
     * Format strings loaded once in initViews; showEventInfo fills them with String.format and
     * joins them with lineBreak before parsing the result as HTML.
     */
    private String lineBreak;
    private String sleepTitle;
    private String sleepTitleAndType;
    private String eventStartFormat;
    private String eventEndFormat;
    private String durationFormat;
    private String noSleepFormat;
    private String commentFormat;
    private String tagFormat;
    /**
     * Set by the broadcast receiver and the height callback, cleared at the end of every refresh,
     * so one pending request leads to at most one load.
     */
    private boolean needsReload = true;
    /**
     * Becomes true only after the hours view reports its height; until then refresh never loads,
     * since bar positions depend on histogramHeight.
     */
    private boolean heightChanged = false;
    /**
     * Timer that hides the info block; a new one is made on every tap after the old one is
     * cancelled, and HideInfoTask cancels it after hiding.
     */
    private Timer hideTimer;
    private TextView noSleepTitleView;
    private FrameLayout infoBlock;
    private TextView infoTitleView;
    private TextView infoTextView;
    private Animation infoShowAnimation;
    private Animation infoHideAnimation;
    /**
     * Cleared in onDestroyView so that buildColumns and onPostExecute of a task still running skip
     * their work.
     */
    private boolean viewAlive = true;
    /*
    индикатор, разрешено (==true) или запрещено (==false) стартовать загрузку данных.
    Используется для предотвращения параллельного запуска загрузки и отображения данных, когда отображается диалог
    легенды
     */
    private boolean loadingAllowed = true;
    /**
     * Applies the default period on every refresh and supplies the event list to buildColumns.
     */
    private ReportBuilder stateHelper;
    /*
    графическое отображение используемых цветов с расшифровкой.
    Ключ - текстовое описание
    Значение - код цвета
     */
    private TreeMap<String, Integer> legendItems;
    /*
    кэш отображяемых tag (иконок)
    Если событие полежит отображению в виде tag (отмечено как ==true), то при построении диаграммы всегда строится
    одна вертикальная линия соответствующего цвета, а перед ней, если для этого события tag еще не добавлен, добавляется tag.
    Кэш используется для того, чтобы не добавлять повторно несколько tag.
     */
    private Set<Integer> shownTagIds = new HashSet<Integer>();
    /**
     * Child's date from the database; when it is 0 or less, no standard text is added to the
     * pop-up.
     */
    private long childBirthTime;
    private StandardsManager histogramFormatter;
    /**
     * Pixel height of the hours view as reported by its resize callback; all bar positions are
     * scaled to it.
     */
    private int histogramHeight;
    private AppUtils timeUtils;

    /**
     * Registered in initViews and unregistered in onDestroyView; on a filter change it marks a
     * reload as pending and calls refresh, which loads only if the height is already known.
     */
    private BroadcastReceiver dataChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            needsReload = true;
            refresh();
        }
    };

    //формирование диаграммы
    private FrameLayout buildHistogramLayout(final List<EventItem> data) {
        // Builds one day column: each item becomes a semi-transparent bar placed by its time of
        // day, and flagged items get one marker per kind. Items are added in list order, so later
        // ones are drawn over earlier ones; buildColumns sorts longest first so short events stay
        // visible on top. An exception stops the loop and is reported with code 200, and the bars
        // added so far are still returned.
        FrameLayout result;

        double handledMethodStep = 1;

        result = new FrameLayout(context);

        // Markers are unique per column only: the set is cleared on every call, so each day can
        // show its own marker for the same kind.
        shownTagIds.clear();

        try {
            FrameLayout.LayoutParams layoutParamsRoot = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);

            result.setLayoutParams(layoutParamsRoot);

            // Marker size and the height of the title strip at the top of the column, both in
            // pixels from dimension resources.
            int tagSize = context.getResources().getDimensionPixelSize(R.dimen.histogram_point_tags_size);
            int histogramTitleHeight = context.getResources().getDimensionPixelSize(R.dimen.histogram_title_block_size);

            handledMethodStep = 2;
            /*
            Диаграмма рисуется путем добавления нужного числа цветных <LinearLayout> в <FrameLayout>.
            Если в соответствии с историей событий на временной интервале (начало-конец) должно быть несколько событий,
            то они отображаются одно над другим.
            Координаты начала и конца каждой <LinearLayout> определяются в пикселях по координатам дат начала и конца
            события с помощью <AppUtils.interpolate>
             */
            for (final EventItem item : data) {

                handledMethodStep = 3;

                int color;
                // A count of 0 means the item has no colour of its own, so items whose label
                // contains the sleep string fall back to the sleep colour and all others to the
                // default event colour; any other count is used directly as the colour value.
                if (item.getLabel().contains(context.getResources().getString(R.string.histogram_sleep))) {
                    color = (item.getCount() == 0)
                            ? context.getResources().getColor(R.color.histogram_color_sleep)
                            : item.getCount();
                } else {
                    color = (item.getCount() == 0)
                            ? context.getResources().getColor(R.color.histogram_color_event_default)
                            : item.getCount();
                }

                handledMethodStep = 3.1;

                // The legend is keyed by label, so a label seen again keeps only its latest
                // colour, and the TreeMap keeps labels sorted for the legend dialog.
                addLegendItem(color, item.getLabel());

                handledMethodStep = 4;

                // Maps a time of day in milliseconds, 0 to 86,399,000 (23:59:59), onto the height
                // below the title strip and adds the strip height. With a linear interpolate, a
                // histogramHeight of 1000 and a strip of 100, a start at 12:00 (43,200,000 ms)
                // gives about 450 + 100 = 550.
                int top = (int) AppUtils.interpolate(item.getStart(), 0, 8.6399E07, 0, histogramHeight - histogramTitleHeight) + histogramTitleHeight;
                int bottom = (int) AppUtils.interpolate(item.getEnd(), 0, 8.6399E07, 0, histogramHeight - histogramTitleHeight) + histogramTitleHeight;

                handledMethodStep = 5;

                //цветной <LinearLayout>
                final LinearLayout linearLayout = new LinearLayout(context);
                // Задаем фон ребенку через установку цвета
                linearLayout.setBackgroundColor(color);
                linearLayout.setAlpha(0.7f);
                // All bars share one view id so onClick can tell them from the legend button; the
                // kind stored as a tag is what onClick passes to showEventInfo as the event id.
                linearLayout.setId(R.id.tag_histogram_view);
                linearLayout.setTag(R.id.tag_item_id, item.getKind());
                linearLayout.setOnClickListener(this);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(columnWidth, Math.abs(top - bottom));
                // The top margin is counted back from histogramHeight, so later times sit higher.
                // Continuing the example, top 550 and bottom 650 give a height of 100 and a margin
                // of 1000 - 650 = 350, so the bar covers pixels 350 to 450.
                layoutParams.setMargins(0, histogramHeight - bottom, 0, 0);
                linearLayout.setLayoutParams(layoutParams);

                handledMethodStep = 6;

                result.addView(linearLayout);

                handledMethodStep = 7;

                //tag (иконка)
                if (item.isFlag() && !shownTagIds.contains(item.getKind())) {
                    LinearLayout linearLayoutTag = new LinearLayout(context);
                    linearLayoutTag.setBackgroundResource(R.drawable.histogram_point_tag_background);

                    FrameLayout.LayoutParams layoutParamsTag = new FrameLayout.LayoutParams(tagSize, tagSize);
                    // The marker's right edge meets the column centre (columnWidth 132 and tagSize
                    // 24 give a left margin of 42), and its lower edge sits 2 pixels above the
                    // bar's lower edge.
                    layoutParamsTag.setMargins((columnWidth / 2) - tagSize, histogramHeight - Math.min(top, bottom) - tagSize - 2, 0, 0);
                    linearLayoutTag.setLayoutParams(layoutParamsTag);
                    result.addView(linearLayoutTag);

                    shownTagIds.add(item.getKind());
                }

                handledMethodStep = 7;

            }

        } catch (Exception ex) {
            logger.reportError(200, handledMethodStep, ex);
        }

        return result;
    }

    //отображение информации (при тапе по элементу диаграммы)
    @TargetApi(24)
    private void showEventInfo(int eventId) {
        // Collects everything shown in the pop-up for one event: it reads the event and its
        // property rows from the database on the calling thread, works out the end and the
        // following gap, adds an optional standard text, the note and the tags, and shows the
        // block for four seconds. Any exception is reported with code 133 and the last step
        // reached.
        double handledMethodStep = 1;

        try {
            // The previous timer is cancelled first, so an earlier tap cannot hide the new pop-up
            // before its four seconds are up.
            if (hideTimer != null) {
                hideTimer.cancel();
            }

            handledMethodStep = 2;

            BabyLifeApp application = BabyLifeApp.getInstance();
            AppDatabase database = application.getDatabase();
            handledMethodStep = 3;
            EventDao2 eventDao = database.getSettingDao();

            handledMethodStep = 4;
            // If getEventById returns null, the call on it in the next step throws and only the
            // error report follows.
            EventDetail eventOrig = eventDao.getEventById(eventId);

            handledMethodStep = 5;
            List<Integer> detailTypes = new ArrayList<Integer>();
            detailTypes.add(eventOrig.getDetailType());
            // Property rows are fetched for the event's detail type; each one becomes one part of
            // the tags line.
            List<EventPropAttrWithProp> propertyList = database.getPropertyTypeDao().getByIds(detailTypes);

            long endTime;
            String startText;
            long nextEventTime;

            handledMethodStep = 6;

            endTime = eventOrig.getEventEnd();

            // Events of type 2 use their detail note as the title and show no gap line; their end
            // stays as stored, so an end of 0 leaves out the end and duration lines.
            if (eventOrig.getEventType() == 2) {

                startText = eventOrig.getDetailNote();

                nextEventTime = 0;

            } else {

                handledMethodStep = 7;

                // The start of the record found by getEvent closes the gap after this event;
                // without such a record, an event that has an end measures the gap up to now, and
                // an open event gets no gap line.
                EventDetail eventStart = eventDao.getEvent(eventOrig.getKidId()
                        , eventOrig.getEventStart()
                        , eventOrig.getEventType());

                if (eventStart != null) {
                    nextEventTime = eventStart.getEventStart();
                } else if (endTime != 0) {
                    nextEventTime = System.currentTimeMillis();
                } else {
                    nextEventTime = 0;
                }

                handledMethodStep = 8;

                startText = !AppUtils.hasText(eventOrig.getDetailNote())
                        ? sleepTitle
                        : String.format(sleepTitleAndType, eventOrig.getDetailNote());

                // An open event (end 0) is treated as lasting until now, so its end and duration
                // lines appear.
                endTime = endTime == 0
                        ? System.currentTimeMillis()
                        : endTime;
            }

            handledMethodStep = 9;

            String standardMessage = "";
            int standardId = eventOrig.getEventPropId();

            // A standard text is considered only when the child's date is known, the event has a
            // start, and the formatter has a measure label for the event's property id.
            if ((childBirthTime > 0) && (eventOrig.getEventStart() != 0) && histogramFormatter.hasMeasureLabel(standardId)) {

                handledMethodStep = 10;

                int standardType = histogramFormatter.getStandardId(standardId
                        , !isFemale);

                handledMethodStep = 11;

                // Only tooth codes and standard types 7 to 10 and 17 to 20 produce a standard
                // text, and only when the event has a cost value.
                if (histogramFormatter.isToothCode(standardId)
                        || (standardType == 7)
                        || (standardType == 8)
                        || (standardType == 9)
                        || (standardType == 10)
                        || (standardType == 17)
                        || (standardType == 18)
                        || (standardType == 19)
                        || (standardType == 20)) {

                    handledMethodStep = 12;

                    Double value = eventOrig.getCost();
                    if (value != null) {

                        handledMethodStep = 13;

                        standardMessage = histogramFormatter.formatStandardText(standardId
                                , value.doubleValue());

                    } else {

                        standardMessage = "";

                    }
                }
            }

            handledMethodStep = 14;

            String text = "";
            // The comment line holds both the standard text and the note, separated by a newline,
            // when both exist, or whichever one exists.
            if (AppUtils.hasText(standardMessage)) {

                handledMethodStep = 15;

                text += standardMessage;

                handledMethodStep = 16;

                if (AppUtils.hasText(eventOrig.getNote())) {

                    handledMethodStep = 17;

                    text += "\n" + eventOrig.getNote();
                }

            } else if (AppUtils.hasText(eventOrig.getNote())) {

                handledMethodStep = 18;

                text += eventOrig.getNote();
            }

            handledMethodStep = 19;

            StringBuilder tags = new StringBuilder();

            if (!propertyList.isEmpty()) {

                for (final EventPropAttrWithProp property : propertyList) {

                    handledMethodStep = 20;

                    String propertyTypeName = property.getTypeName();
                    int value = property.getPropValueInt();
                    String valueDouble = property.getPropValueStr();
                    // A property whose integer kind is 2 shows its integer value through
                    // formatNumber, any other its string value; with kind 0 only the type name is
                    // shown, otherwise the tag_selected_view_histogram format gets the name, that
                    // value and the string from getPropValueStr.
                    String valueText = value == 2
                            ? AppUtils.formatNumber(property.getValueInt())
                            : property.getValueStr();

                    String tagInfoText;

                    handledMethodStep = 21;

                    if (value != 0) {
                        tagInfoText = String.format(context.getResources().getString(R.string.tag_selected_view_histogram),
                                propertyTypeName,
                                valueText,
                                valueDouble);
                    } else {
                        tagInfoText = propertyTypeName;
                    }

                    // Tags are joined with "; ", so three properties give "A; B; C".
                    if (tags.length() > 0) {
                        tags.append("; ");
                    }

                    tags.append(tagInfoText);

                    handledMethodStep = 21;

                }
            }

            handledMethodStep = 22;

            StringBuilder messageText = new StringBuilder();
            // Each later line is prefixed with lineBreak, so the message never starts with a break
            // even though every later line is optional.
            messageText.append(String.format(eventStartFormat,
                    AppUtils.formatDate("dd.MM.yyyy HH:mm", eventOrig.getEventStart())));

            // For events of other types endTime was made non-zero above, so these two checks drop
            // the end and duration lines only for a type 2 event without an end.
            if (endTime > 0) {

                handledMethodStep = 23;

                messageText.append(lineBreak);
                messageText.append(String.format(eventEndFormat, AppUtils.formatDate("dd.MM.yyyy HH:mm", endTime)));
            }

            handledMethodStep = 24;

            if (endTime > 0) {
                messageText.append(lineBreak);
                messageText.append(String.format(durationFormat, timeUtils.formatTimeSpan(eventOrig.getEventStart(), endTime, true)));
            }

            handledMethodStep = 25;

            if (nextEventTime > 0) {
                messageText.append(lineBreak);
                // The gap runs from this event's end to nextEventTime, which is either the start
                // found by getEvent or the current time.
                messageText.append(String.format(noSleepFormat, timeUtils.formatTimeSpan(endTime, nextEventTime, true)));
            }

            handledMethodStep = 26;

            if (AppUtils.hasText(text)) {
                messageText.append(lineBreak);
                messageText.append(String.format(commentFormat, text));
            }

            handledMethodStep = 27;

            if (tags.length() > 0) {
                messageText.append(lineBreak);
                messageText.append(String.format(tagFormat, tags.toString()));
            }

            handledMethodStep = 28;

            infoTitleView.setText(startText);

            handledMethodStep = 29;

            Spanned result;

            // Html.FROM_HTML_MODE_LEGACY and the two-argument fromHtml exist only from API 24,
            // hence the version check and the older call on earlier systems.
            if (AppUtils.isAndroid7OrLater()) {
                result = Html.fromHtml(messageText.toString(), Html.FROM_HTML_MODE_LEGACY);
            } else {
                result = Html.fromHtml(messageText.toString());
            }

            handledMethodStep = 30;

            infoTextView.setText(result);

            handledMethodStep = 31;

            infoBlock.setVisibility(View.VISIBLE);

            infoBlock.startAnimation(infoShowAnimation);

            handledMethodStep = 32;

            hideTimer = new Timer();

            handledMethodStep = 33;

            // HideInfoTask runs on the timer's own thread after 4000 ms and posts the hiding back
            // to the UI thread.
            hideTimer.schedule(new HideInfoTask(), 4000);

        } catch (Exception ex) {
            logger.reportError(133, handledMethodStep, ex);
        }
    }

    //добавление нового цветового сегмента в легенду
    private void addLegendItem(final int color, final String value) {
        // buildColumns creates a new map for each load, so the legend lists only the labels of the
        // latest load.
        legendItems.put(value, color);
    }

    //Рефреш фрагмента (необходимость, выбор типа событий)
    private void refresh() {
        // Runs from onResume, the height callback and the filter broadcast. It always applies the
        // default period, but loads only when the height is known and a reload is pending;
        // afterwards it clears needsReload and allows loading again whatever happened. If onResume
        // runs before the hours view has reported its height, nothing loads and needsReload is
        // cleared; the height callback then sets both flags and the load starts.
        double handledMethodStep = 0.1;

        logger.setMethodName(54);

        try {
            logger.log(54, "Начало");

            stateHelper.applyDefaultPeriod(true, false, false);

            /*
            индикатор необходимости загрузки данных - должен быть ==true, и рабмер окна должен измениться.
            причины:
            - загрузка данных должна произойти один раз при запуске фрагмента
            - загрузка данных требуется при смене пользователем периода
             */
            if (heightChanged && needsReload) {

                handledMethodStep = 1;

                // The period and both texts are copied from AppState here, so the background task
                // uses the values current when loading starts.
                periodStart = AppState.getSecondTime();

                handledMethodStep = 2;

                periodEnd = AppState.getLastTime();

                handledMethodStep = 3;

                periodStartText = AppState.getSelectedIdsText();
                periodEndText = AppState.getIgnoredIdsText();

                handledMethodStep = 4;

                String startDateText = AppUtils.formatDate("dd.MM.yyyy", periodStart);

                handledMethodStep = 5;

                String endDateText = AppUtils.formatDate("dd.MM.yyyy", periodEnd);

                handledMethodStep = 6;

                // The no-data caption is set before loading, so it is ready if the load returns no
                // columns.
                String periodText = String.format(getString(R.string.main_tab_event_no_found_title),
                        startDateText,
                        endDateText);

                handledMethodStep = 7;

                noSleepTitleView.setText(periodText);

                handledMethodStep = 8;

                // конечная дата включается в диапазон данных для отображения
                periodEnd += (24 * 3600 * 1000);

                handledMethodStep = 9;

                // When the legend dialog has just been opened, loadingAllowed is false and this
                // load is skipped; since needsReload is cleared below, it is not repeated later.
                if (loadingAllowed) {
                    startLoading();
                }
            }

            needsReload = false;

            // Lifts the block after a single call, so opening the legend suppresses at most one
            // refresh.
            loadingAllowed = true;

            logger.log(54, "Окончание");
        } catch (Exception ex) {
            logger.emailReport(handledMethodStep, ex);
        }
    }

    //Отображение данных в виде панельной диаграммы
    //на входе - элементы диаграммы
    private void showColumns(final List<PanelItem> data) {
        // Runs on the UI thread from onPostExecute; each load replaces the adapter and the
        // horizontal layout manager with new ones holding the new columns.
        double handledMethodStep = 1;

        logger.setMethodName(7);

        try {
            //создание адаптера, передача ширины столбца
            adapter = new HistogramAdapter(context, data);
            // The adapter gets the column width computed in buildColumns, so the list cells match
            // the bars.
            adapter.setWidth(columnWidth);

            //горизонтальный список
            LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

            handledMethodStep = 2;

            //связка окна с адаптером
            recyclerView.setAdapter(adapter);

            handledMethodStep = 3;

            //связка окна с управляющим лэйаутом
            recyclerView.setLayoutManager(llm);

            //анимация элементов
            handledMethodStep = 4;

            recyclerView.setItemAnimator(new DefaultItemAnimator());
        } catch (Exception ex) {
            logger.emailReport(handledMethodStep, ex);
        }
    }

    //Загрузка элементов диаграммы
    //возвращает - перечень элементов диаграммы (колонки)
    private List<PanelItem> buildColumns() {
        // Runs on the background thread. It computes the column width, resets the legend, gets the
        // events for the period from ReportBuilder, turns each start and end into an offset within
        // its own day, and collects consecutive events of the same day into one column. An
        // exception is reported and the columns finished so far are returned; an empty list makes
        // onPostExecute show the no-data card.
        List<PanelItem> result = new ArrayList<PanelItem>();

        double handledMethodStep = 1;

        logger.setMethodName(55);

        try {
            logger.log(55, "Начало");

            // If the view has been destroyed meanwhile, nothing is built and an empty list is
            // returned.
            if (viewAlive) {
                handledMethodStep = 2;

                //определение ширины столбца
                int width = getResources().getDisplayMetrics().widthPixels;
                int padding = context.getResources().getDimensionPixelSize(R.dimen.card_content_padding);
                int titleWidth = context.getResources().getDimensionPixelSize(R.dimen.histogram_title_width);
                // Seven columns fit across the screen: a width of 1080, a title width of 120 and a
                // padding of 16 give (1080 - 120 - 32) / 7 = 132 pixels.
                columnWidth = (width - titleWidth - padding * 2) / 7;

                // создание legend
                legendItems = new TreeMap<String, Integer>();

                logger.log(55, "width=" + width + ", padding=" + padding + ", columnWidth=" + columnWidth);

                handledMethodStep = 3;

                //формирование полного списка событий и свёрстанный плоский лист для отображения
                List<EventItem> data = stateHelper.buildHistogram(childId, periodStart, periodEnd, periodStartText, periodEndText);

                handledMethodStep = 4;

                List<EventItem> currentList = new ArrayList<>();
                // The "***" start value never matches a "dd.MM" date, so the first event always
                // takes the flush branch, which builds an empty column without adding it.
                String currentDate = "***";

                handledMethodStep = 5;

                // The raw time zone offset is only written to the log.
                int timeZone = TimeZone.getDefault().getRawOffset();
                logger.log(55, "timeZone=" + timeZone + " (" + (timeZone / 3600000) + ")");

                BabyLifeApp application = BabyLifeApp.getInstance();
                AppDatabase database = application.getDatabase();
                EventDao propertyTypeDaoAll = database.getPropertyTypeDao();

                int index = 0;
                for (EventItem eventItem : data) {

                    handledMethodStep = 6;

                    String dateText = AppUtils.formatDate("dd.MM", eventItem.getStart());
                    // dayBegin is the start of the event's calendar day, got by formatting the
                    // start as a date and parsing it back; start becomes the milliseconds since
                    // that moment.
                    long dayBegin = AppUtils.parseDateToMillis(AppUtils.formatDate("dd.MM.yyyy", eventItem.getStart()),
                            true);
                    long start = eventItem.getStart() - dayBegin;

                    if (index == 0) {
                        logger.log(55, start + "=" + eventItem.getStart() + "-" + dayBegin);
                    }

                    logger.log(55, index + ": start=" + start + " [" + eventItem.getStart() + "]");

                    handledMethodStep = 7;

                    long end;
                    boolean needCorrectEdge = false;
                    // An event without an end is drawn as ten minutes (600,000 ms). If that would
                    // pass 23:59:59 of its day, the end is held there and the start is moved
                    // below, so an open event at 23:55 is drawn from 23:49:59 to 23:59:59.
                    if (eventItem.getEnd() == 0) {
                        end = eventItem.getStart() + (60 * 10 * 1000);
                        if (end > (dayBegin + (60 * 60 * 24 * 1000) - 1000)) {
                            end = dayBegin + (60 * 60 * 24 * 1000) - 1000;
                            needCorrectEdge = true;
                        }
                    } else {
                        end = eventItem.getEnd();
                    }

                    handledMethodStep = 7.2;

                    long dayEnd = AppUtils.parseDateToMillis(AppUtils.formatDate("dd.MM.yyyy", end),
                            true);
                    // The end is measured from the start of its own day, which differs from
                    // dayBegin when an event crosses midnight.
                    end = end - dayEnd;

                    if (needCorrectEdge) {
                        start = end - (60 * 10 * 1000);
                    }

                    logger.log(55, index + ": end=" + end + " [" + eventItem.getEnd() + "]");

                    handledMethodStep = 7.3;

                    // The event gets a marker when the property type DAO finds a record for its
                    // kind.
                    boolean havePropertyValuesForEvent = propertyTypeDaoAll.getById(eventItem.getKind()) != null;

                    handledMethodStep = 8;

                    // Because "dd.MM" texts always have the same length, contains acts as an
                    // equality check here. Only adjacent events are merged, so the list must come
                    // grouped by day; a day that appears twice yields two columns.
                    if (!dateText.contains(currentDate)) {

                        handledMethodStep = 13;

                        if (currentList.size() > 1) {
                            // Reversing an ascending duration comparator puts the longest event
                            // first, so it is drawn at the back of the column.
                            Collections.sort(currentList, Collections.reverseOrder(new Comparator<EventItem>() {
                                @Override
                                public int compare(EventItem p1, EventItem p2) {
                                    return Long.compare(Math.abs(p1.getStart() - p1.getEnd()), Math.abs(p2.getStart() - p2.getEnd()));
                                }
                            }));
                        }

                        //формирование предыдущей колонки и добавление в результирующий список
                        FrameLayout diagram = buildHistogramLayout(currentList);

                        handledMethodStep = 9;

                        if (currentList.size() > 0) {
                            // Empty columns, such as the one flushed on the first event, are not
                            // added.
                            result.add(new PanelItem(currentDate, diagram));
                        }

                        handledMethodStep = 10;

                        currentList = new ArrayList<>();

                    }

                    handledMethodStep = 11;

                    EventItem new_event = new EventItem(eventItem.getKind(), start, end, eventItem.getLabel());

                    handledMethodStep = 12;

                    new_event.setEnd(eventItem.getStart());
                    new_event.setStart(eventItem.getEnd());
                    // The colour value and the marker flag are carried into the copy that
                    // buildHistogramLayout reads.
                    new_event.setCount(eventItem.getCount());
                    new_event.setFlag(havePropertyValuesForEvent);
                    currentList.add(new_event);
                    // currentDate follows the last event, so the next event on a different day
                    // closes this column.
                    currentDate = dateText;
                    index++;

                    handledMethodStep = 12;

                }

                handledMethodStep = 13;

                // The last day's column is sorted and added here in the same way, since no later
                // event closes it.
                if (currentList.size() > 1) {
                    Collections.sort(currentList, Collections.reverseOrder(new Comparator<EventItem>() {
                        @Override
                        public int compare(EventItem p1, EventItem p2) {
                            return Long.compare(Math.abs(p1.getStart() - p1.getEnd()), Math.abs(p2.getStart() - p2.getEnd()));
                        }
                    }));
                }

                FrameLayout diagram = buildHistogramLayout(currentList);

                if (currentList.size() > 0) {
                    result.add(new PanelItem(currentDate, diagram));
                }

            }

            logger.log(55, "Окончание");
        } catch (Exception ex) {
            logger.emailReport(handledMethodStep, ex);
        }

        return result;
    }
/*
Фрагмент для отображения графического отображения распорядка сна
 */

    @TargetApi(24)
    private void initViews() {
        // Looks up the views, loads the format strings, installs the height callback, reads the
        // child id and the child record, and registers the broadcast receiver. It sets needsReload
        // but clears heightChanged, so nothing loads until the hours view reports its height. If
        // any step throws, the remaining steps are skipped and the error is reported.
        double handledMethodStep = 1;

        logger.setMethodName(1);

        try {
            logger.log(1, "Начало");

            // кнопка "LEGEND"
            legendButton = rootView.findViewById(R.id.button_legend);
            // ожидание загрузки данных
            progressBar = rootView.findViewById(R.id.progress_list);
            // отображение диаграммы
            histogramView = rootView.findViewById(R.id.histogram_hour_value);
            // отображение колонок с суточной диаграммой
            recyclerView = rootView.findViewById(R.id.recycler_list);
            // надпись "нет данных для отображения"
            noDataCard = rootView.findViewById(R.id.card_no_data_found_id);
            // блок с данными диаграммы
            histogramBlock = rootView.findViewById(R.id.histogram_block_data);
            noSleepTitleView = rootView.findViewById(R.id.sleep_no_found_title);
            // блок с дополнительной информацией
            infoBlock = rootView.findViewById(R.id.histogram_info_block_id);
            infoTitleView = rootView.findViewById(R.id.histogram_info_title_id);
            infoTextView = rootView.findViewById(R.id.histogram_info_text_id);

            // первоначалный рефреш будет произведен в <histogramView.setOnHeightResizeListener>
            needsReload = true;
            // heightChanged - признак <histogramHeight изменился> - будет установлен в <histogramView.setOnHeightResizeListener>
            heightChanged = false;

            handledMethodStep = 2;

            lineBreak = getString(R.string.str_br);
            sleepTitle = getString(R.string.main_tab_sleep_title);
            sleepTitleAndType = getString(R.string.main_tab_sleep_title_and_type);
            eventStartFormat = getString(R.string.histogram_event_start);
            eventEndFormat = getString(R.string.histogram_event_end);
            durationFormat = getString(R.string.histogram_event_duration);
            noSleepFormat = getString(R.string.histogram_event_no_sleep);
            commentFormat = getString(R.string.histogram_event_comment);
            tagFormat = getString(R.string.histogram_event_tag);

            handledMethodStep = 2.1;

            stateHelper = new ReportBuilder(context, false);

            //слушатель для вычисления размеров элементов
            histogramView.setOnHeightResizeListener(new HeightResizeListener() {
                @Override
                public void onHeightResized(int width, int height) {
                    // The callback is the only place that sets heightChanged; the height must be
                    // stored before refresh so the bars are scaled to it.
                    heightChanged = true;
                    needsReload = true;

                    histogramHeight = height;

                    refresh();

                }
            });

            handledMethodStep = 3;

            // The key of the child id argument is taken from the logger's resolveText.
            final String  Keyvalue = logger.resolveText(4);
            Bundle arguments = getArguments();

            if (arguments != null) {
                childId = arguments.getInt(Keyvalue, -1);
            }

            histogramBlock.invalidate();

            handledMethodStep = 6;

            infoShowAnimation = AnimationUtils.loadAnimation(context, R.anim.histtogram_info_start);
            infoHideAnimation = AnimationUtils.loadAnimation(context, R.anim.histtogram_info_end);

            handledMethodStep = 7;

            // Registered on each onCreateView and unregistered in onDestroyView, so the two calls
            // must stay paired.
            LocalBroadcastManager.getInstance(context).registerReceiver(dataChangeReceiver, new IntentFilter("ru.NorneNia.BabyLife.ChangeFilterData"));

            handledMethodStep = 8;

            legendButton.setOnClickListener(this);

            handledMethodStep = 8.1;

            BabyLifeApp application = BabyLifeApp.getInstance();
            AppDatabase database = application.getDatabase();

            // If no child record is found, the next call throws, and the standards formatter and
            // time helper below stay unset.
            EventEntry childEntity = database.getPropertyTypeAttrDao().getById(childId);
            childBirthTime = childEntity.getEventDate();
            // Event type 2 on the child record marks the child as female here.
            isFemale = childEntity.getEventType() == 2;

            handledMethodStep = 8.2;

            histogramFormatter = new StandardsManager(context);

            handledMethodStep = 9;

            timeUtils = new AppUtils(context);

            logger.log(1, "Окончание");
        } catch (Exception ex) {
            logger.emailReport(handledMethodStep, ex);
        }
    }

    private void startLoading() {
        logger.setMethodName(6);

        try {
            // A failure to start the task is reported with step 1.
            new LoadColumnsTask().execute();
        } catch (Exception ex) {
            logger.emailReport(1, ex);
        }
    }

    @Override
    public void onClick(View v) {
        double handledMethodStep = 1;

        logger.setMethodName(27);

        try {
            final String ActivityMode = logger.resolveText( 2);
            final String ActivityData = logger.resolveText(33);

            handledMethodStep = 2;
            // The legend button and the bars are told apart by view id; every bar carries
            // R.id.tag_histogram_view.
            switch (v.getId()) {
                case R.id.button_legend:

                    handledMethodStep = 4.1;

                    // преобразуем легенду в json для передачи через вызов активити
                    JSONArray jsonArray = new JSONArray();

                    // Each legend entry becomes a JSON object holding the label and the colour
                    // under keys from string resources, and the array goes to ActivityDialogs as a
                    // string together with mode 24.
                    String ValueText = getString(R.string.json_v);
                    String ValueInt  = getString(R.string.json_v2);

                    for (String label : legendItems.keySet()) {
                        handledMethodStep = 4.2;
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(ValueText, label);
                        jsonObject.put(ValueInt, legendItems.get(label));
                        handledMethodStep = 4.3;
                        jsonArray.put(jsonObject);
                    }

                    handledMethodStep = 4.4;

                    Intent intent = new Intent(context, ActivityDialogs.class);
                    intent.putExtra(ActivityMode, 24);
                    intent.putExtra(ActivityData, jsonArray.toString());

                    handledMethodStep = 4.5;

                    // Loading is blocked before the dialog opens, so a refresh while it is open or
                    // on the return from it does not start a load; that first refresh lifts the
                    // block again.
                    loadingAllowed = false;
                    startActivity(intent);

                    break;
                case R.id.tag_histogram_view:
                    handledMethodStep = 5;
                    if (v.getTag(R.id.tag_item_id) != null) {

                        handledMethodStep = 5.1;

                        // The tag holds the item's kind, turned into an Integer through its text
                        // form.
                        Integer eventId = Integer.valueOf(v.getTag(R.id.tag_item_id).toString());

                        handledMethodStep = 5.2;

                        showEventInfo(eventId);
                    }
                    break;
            }
        } catch (Exception ex) {
            logger.emailReport(handledMethodStep, ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout parameters of the root element are not resolved against
        // the container.
        rootView = inflater.inflate(R.layout.fragment_histogram,
                null);

        context = rootView.getContext();
        // HideInfoTask uses this activity to post its work to the UI thread.
        activity = (Activity)context;

        logger = new ErrorReporter(context);

        logger.setClassName(50);
        logger.setMethodName(0);

        // Set back to true for a recreated view before initViews runs.
        viewAlive = true;

        initViews();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Once cleared, the result of a task still running is ignored.
        viewAlive = false;

        if (adapter != null) {
            adapter.setSuppressed(true);
        }

        if (dataChangeReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(dataChangeReceiver);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment re-applies the default period; it loads only if a reload is
        // pending and the height is known.
        refresh();
    }

    /**
     * Called by the hours view with its new size; only the height is used here.
     */
    public interface HeightResizeListener {
        void onHeightResized(int width, int height);
    }

    /**
     * Hides the info block; the work is posted through runOnUiThread because timer tasks run on
     * the timer's background thread.
     */
    class HideInfoTask extends TimerTask {
        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    infoBlock.startAnimation(infoHideAnimation);
                    infoBlock.setVisibility(View.GONE);

                    // Cancelling ends the timer's thread once the one-shot hide has run.
                    if (hideTimer != null) {
                        hideTimer.cancel();
                    }
                }
            });
        }
    }

    // класс для определения диаграммы содньями, ее загрузки из источника данных и отображения
    private class LoadColumnsTask extends AsyncTask<Void, Void, List<PanelItem>> {

        /**
         * buildColumns checks viewAlive and catches its own errors, so this always returns a list,
         * possibly empty.
         */
        @Override
        protected List<PanelItem> doInBackground(Void... params) {
            // фоновая задача на загрузку данных диаграммы из БД в <List<PanelItem>>
            List<PanelItem> result = buildColumns();
            return result;
        }

        @Override
        protected void onPostExecute(List<PanelItem> result) {
            // Runs on the UI thread: it shows either the no-data card or the column block, always
            // passes the list to showColumns, even when empty, and then enables the legend again.
            double handledMethodStep = 1;

            logger.setMethodName(8);

            try {
                super.onPostExecute(result);
                if (viewAlive) {

                    handledMethodStep = 2;

                    // После завершения фоновой операции
                    if (result.size() == 0) {
                        // если фоновая операция вернула нулевой размер данных, отображаем на экране надпись "нет данных за период"
                        noDataCard.setVisibility(View.VISIBLE);
                    } else {
                        // если фоновая операция вернула результат, отображаем на экране блок с события по дням для отображения
                        histogramBlock.setVisibility(View.VISIBLE);
                    }

                    handledMethodStep = 3;

                    // передача данных диаграммы из <List<PanelItem>> в адаптер и отображение диаграммы
                    showColumns(result);

                    handledMethodStep = 4;

                    // скрываем экран ожидания загрузки данных и разблокируем кнопку "LEGEND"
                    legendButton.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                logger.emailReport(handledMethodStep, ex);
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before buildColumns starts, so the legend button is disabled
            // while legendItems is being rebuilt.
            super.onPreExecute();
            // блокируем кнопку "LEGEND", блок с диаграммой и надпись "нет данных"
            legendButton.setEnabled(false);
            histogramBlock.setVisibility(View.INVISIBLE);
            noDataCard.setVisibility(View.INVISIBLE);
            // показываем экран ожидания загрузки данных
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
