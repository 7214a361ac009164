/*
 * Builds the on-screen report for a child and period: list items for sleep, awake time and events,
 * optional per-day summaries, histogram entries and a statistics table. buildReport reads settings
 * and records from the Room database, runs them through prepareRecords (adds awake periods) and
 * splitRecordsByDay (cuts or re-dates records crossing midnight), sorts them newest first and
 * turns each into an item with date headers between days. In detailed mode, per-day and overall
 * totals build up in shared fields and are written into summary items as headers change and at the
 * end. Summary texts wait in pendingTexts until a header with the same title takes them. The
 * statistics table only works after a build with setStatsEnabled(true).
 */
package ru.NorneNia.BabyLife.App.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.sqlite.db.SimpleSQLiteQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import ru.NorneNia.BabyLife.App.AppState;
import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.l.ItemBinder;
import ru.NorneNia.BabyLife.App.cache.StandardsManager;
import ru.NorneNia.BabyLife.App.dao.SettingsDao;
import ru.NorneNia.BabyLife.App.dao.EventDao2;
import ru.NorneNia.BabyLife.App.dao.EventSql;
import ru.NorneNia.BabyLife.App.dao.KidDao;
import ru.NorneNia.BabyLife.App.dao.PropertyTypeAttrDao;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.EventBase;
import ru.NorneNia.BabyLife.App.dbModels.EventDetail;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.EventPropAttrWithProp;
import ru.NorneNia.BabyLife.App.dbModels.PropAttrValue;
import ru.NorneNia.BabyLife.App.dbModels.PropValue;
import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeAttr;
import ru.NorneNia.BabyLife.App.dbModels.ValueEntry;
import ru.NorneNia.BabyLife.App.events.CardItem;
import ru.NorneNia.BabyLife.App.events.Checklist;
import ru.NorneNia.BabyLife.App.events.DetailItem;
import ru.NorneNia.BabyLife.App.events.EventItem;
import ru.NorneNia.BabyLife.App.events.EventTimer;
import ru.NorneNia.BabyLife.App.events.LinkItem;
import ru.NorneNia.BabyLife.App.events.PeriodRange;
import ru.NorneNia.BabyLife.App.events.SleepItem;
import ru.NorneNia.BabyLife.App.events.SpannedItem;
import ru.NorneNia.BabyLife.App.events.StandardGroup;
import ru.NorneNia.BabyLife.App.events.StandardValue;
import ru.NorneNia.BabyLife.App.events.StandardsItem;
import ru.NorneNia.BabyLife.App.events.TextBuffer;
import ru.NorneNia.BabyLife.App.events.TitleItem;

/**
 * Builds report items, histogram data and statistics for sleep and events.
 */
public class ReportBuilder {
	// One cell of the statistics table.
	private class Stat
	{
		/**
		 * Text shown in the statistics table cell; for the average row it is rewritten by
		 * computeAverages.
		 */
		private String label;
		/**
		 * Count added up across dates for averages; entryCount only grows for cells where this is
		 * above zero.
		 */
		private double amountTotal;
		private double valueTotal;
		/**
		 * Duration in milliseconds, used for the average of the sleep columns.
		 */
		private long durationTotal;
		/**
		 * Number of dates that contributed to an average; 0 means the average cell keeps a null
		 * label.
		 */
		private int entryCount;
		private String note;

		/**
		 * Empty cell, used by computeAverages as the start value of an average that has no cell
		 * yet.
		 */
		Stat()
		{
			this.label = "";
			this.amountTotal = 0.0;
			this.entryCount = 0;
			this.valueTotal = 0.0;
			this.durationTotal = 0;
			this.note = "";
		}

		/**
		 * Cell for a count and numeric value, as used by tag and event rows.
		 */
		Stat(String label, double amountTotal, double valueTotal)
		{
			this.label = label;
			this.amountTotal = amountTotal;
			this.valueTotal = valueTotal;
			this.durationTotal = 0;
			this.entryCount = 0;
			this.note = "";
		}

		/**
		 * Cell for a count and a duration, as used by the sleep columns.
		 */
		Stat(String label, double amountTotal, long durationTotal)
		{
			this.label = label;
			this.amountTotal = amountTotal;
			this.durationTotal = durationTotal;
			this.valueTotal = 0.0;
			this.entryCount = 0;
			this.note = "";
		}

		void setNote(String note) {
			this.note = note;
		}
	}

	// Report items.
	private List<ItemBinder> items;

	// Night, day and awake time of the current day.
	private long nightMillis = 0;
	private long dayMillis = 0;
	private long noSleepMillis = 0;

	// Night, day and awake time of the whole period.
	private long nightMillisTotal = 0;
	private long dayMillisTotal = 0;
	private long noSleepMillisTotal = 0;

	// Dates that already have a header.
	private List<String> shownDates;

	// Positions of the current day summary and of the overall summary.
	private int summaryIndex = -1;
	private int allIndex = -1;

	// Number of day sleeps for the current day and for the whole period.
	private int dayNapCount = 0;
	private int dayNapCountAll = 0;

	// Number of records found.
	private int recordCount = 0;

	// Information from the statistics items.
	private LinkedHashMap<String, Integer> statColumns;
	/**
	 * Rows keyed by the negated midnight time of their date, so the ascending TreeMap gives the
	 * newest dates first; the two special rows use negated far-future keys and therefore come
	 * before all dates.
	 */
	private TreeMap<Long, SparseArray<Stat>> statsByPeriod; 
	/**
	 * Row key for the overall totals; set by initStatColumns to a later time than avgPeriodKey, so
	 * after negation the overall row sorts before the average row.
	 */
	private long allPeriodKey;
	private long avgPeriodKey;

	// Night sleep time.
	private long nightStart = 0;
	private long nightEnd = 0;

	// Sign that a detailed view is needed.
	private boolean detailed;

	// Flag for collecting statistical data.
	private boolean statsEnabled;

	// Show dates in a numeric format.
	private boolean numericDates;

	// Compact duration text.
	private boolean compact;

	// Child's birthday.
	private long birthTime;
	// Child's sex code equals 2.
	private boolean isGirl;

	// Measured values, used for the difference from the previous measurement.
	private List<PropAttrValue> tags;

	// Which standards are shown.
	private Checklist displaySettings;

	// Start of the last record of each event type.
	private SparseArray<Long> lastTimes;

	// Measure the time since the previous record from the end of the record.
	private boolean useEndTime;

	// Processing errors
	private ErrorReporter tracer;

	// Context
	private Context context;

	// Resources
	private Resources resources;

	// Time formatting
	private AppUtils timeFormatter;

	// Standards
	private StandardsManager valueCalculator;

	// Summary texts by header title
	private HashMap<String, TextBuffer> pendingTexts;

	/**
	 * Only sets up helpers and default flags; the report fields are reset at the start of every
	 * buildReport call.
	 */
	public ReportBuilder(Context context, boolean detailedMode) {
		this.resources = context.getResources();

		this.detailed = detailedMode;

		this.context = context;

		this.tracer = new ErrorReporter(this.context);
		this.tracer.setClassName(114);
		this.tracer.setMethodName(0);

		this.timeFormatter = new AppUtils(this.context);

		this.valueCalculator = new StandardsManager(this.context);

		this.statsEnabled = false;

		this.numericDates = false;

		this.compact = false;
	}

	//region ReportHelper
	/**
	 * Add awake periods to the sleep records.
	 * @param records Incoming detailed records for a given period.
	 * @param eventEndPeriod Start of the last sleep record; only sleeps starting after it get an awake period.
	 * @return Processed detailed records.
	 */
	private List<EventDetail> prepareRecords(List<EventDetail> records, long eventEndPeriod) {
		// step records how far the method got, so describeError can report the position of a
		// failure in the rethrown RuntimeException.
		double step = 1;
		List<EventDetail> items = new ArrayList<>();
		boolean isFirst = true;

		this.tracer.setMethodName(118);

		try {
			// Sleep records are type 1; records created here get type -1, which later code treats
			// as awake time.
			for (int i = 0; i < records.size(); i++) {
				step = 2;
				EventDetail detail = records.get(i);

				step = 3;
				boolean isSleep = detail.getEventType() == 1;

				step = 4;
				// The first sleep record gets an awake period from its end until now.
				if (isSleep && isFirst) {
					if (detail.getEventEnd() != 0) {
						step = 5;
						// Awake period from the end of the first sleep in the list up to the
						// current time; not added while that sleep is still open (end 0).
						EventDetail awakeRecord = new EventDetail(detail.getKidId(), -1, detail.getEventEnd(), System.currentTimeMillis());
						items.add(awakeRecord);
					}

					isFirst = false;
				}

				step = 6;
				items.add(detail);

				step = 7;
				// Only sleeps that start after the last sleep start passed in get a gap filled;
				// with eventEndPeriod 0 every sleep qualifies.
				if (isSleep && detail.getEventStart() > eventEndPeriod){
					step = 8;
					// Next sleep record, 0 if there is none.
					int iBack = 0;
					// Searches later in the list for the next sleep; k starts at i + 1, which is
					// at least 1, so iBack stays 0 only when none is found.
					for (int k = i + 1; k < records.size(); k++) {
						if (records.get(k).getEventType() == 1) {
							iBack = k;
							break;
						}
					}

					step = 9;
					EventDetail awakeRecord;
					// Awake period from the end of that other sleep to the start of this one.
					if (iBack > 0){
						step = 10;
						awakeRecord = new EventDetail(detail.getKidId(), -1, ((EventDetail)records.get(iBack)).getEventEnd(), detail.getEventStart());
						items.add(awakeRecord);
					} else {
						step = 11;
						if (detail.getEventEnd() != 0) {
							step = 12;
							// With no other sleep to pair with, the awake period ends at this
							// sleep's start and begins at the time parseDateToMillis returns for
							// the start's formatted date-time.
							long hourEnd = AppUtils.parseDateToMillis(AppUtils.formatDate("dd.MM.yyyy HH:mm:ss",
									detail.getEventStart()), true);

							step = 13;
							awakeRecord = new EventDetail(detail.getKidId(), -1, hourEnd, detail.getEventStart());
							items.add(awakeRecord);
						}
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(this.tracer.describeError(step, e));
		}

		return items;
	}

	/**
	 * Split records that cross midnight.
	 * @param items Detailed recordings for a given period.
	 * @param startTime The beginning of the period being processed.
	 * @param endTime End of processing.
	 * @param napMode 0 keeps such records as they are, 2 splits them at midnight,
	 *                other values keep them whole but sort them by the next day.
	 *                Awake records are always split.
	 * @return Processed items.
	 */
	private List<EventDetail> splitRecordsByDay(List<EventDetail> items, long startTime, long endTime, int napMode) {
		// Output list; records of the input may be changed in place, as an open record gets its
		// end set here.
		List<EventDetail> edits = new ArrayList<>();
		double step = 1;
		EventDetail detailCopy;

		this.tracer.setMethodName(119);

		try {
			for(EventDetail detail : items) {
				step = 2;

				// Events without an end are kept untouched in the short view so they are not
				// stretched to the current time.
				if (detail.getEventType() == 2 && !this.detailed
						&& detail.getEventEnd() == 0)
					edits.add(detail);
				else{
					step = 3;

					long evStart = detail.getEventStart();

					long evEnd = detail.getEventEnd();
					// An open record is treated as ending now, and the record itself is updated so
					// later steps see the same end.
					if (evEnd == 0) {
						evEnd = System.currentTimeMillis();
						detail.setEventEnd(evEnd);
					}

					step = 4;
					// Compares only the day-of-month texts of start and end; a record with equal
					// texts is kept when its start lies in [startTime, endTime).
					if (AppUtils.formatDate("d", evStart).equals(AppUtils.formatDate("d", evEnd))) {
						step = 5;
						if (evStart >= startTime && evStart < endTime)
							edits.add(detail);
					}else {
						step = 6;

						// Awake records are always cut at midnight; sleep records only when
						// napMode is 2.
						if(detail.getEventType() == -1 || napMode == 2){
							step = 7;
							// Midnight of the following day: the start plus 24 hours, formatted
							// without time and parsed back.
							long nextDayTime = AppUtils.parseDateToMillis(AppUtils.formatDate("dd.MM.yyyy",
									evStart + (24 * 60 * 60 * 1000)), true);

							// First part runs from the start to one second before midnight, for
							// example 22:00 to 23:59:59 for a sleep of 22:00 to 06:00; it is kept
							// only if its start is in range.
							if (evStart >= startTime && evStart < endTime) {
								step = 8;
								detailCopy = new EventDetail(detail.getDetailType(), detail.getKidId(),
										detail.getEventType(), evStart, nextDayTime - 1000,
										detail.getNote(), detail.getEventPropId(), detail.getDetailNote());

								step = 9;
								detailCopy.setRange(evStart, evEnd);

								step = 9.1;
								edits.add(detailCopy);
							}

							step = 10;
							// Second part runs from midnight to the end, 00:00 to 06:00 in the
							// example; both parts keep the whole span through setRange, which
							// addSleepItem uses for the total-time note.
							if (nextDayTime >= startTime && nextDayTime < endTime) {
								detailCopy = new EventDetail(detail.getDetailType(), detail.getKidId(),
										detail.getEventType(), nextDayTime, evEnd,
										detail.getNote(), detail.getEventPropId(), detail.getDetailNote());

								step = 11;
								detailCopy.setRange(evStart, evEnd);

								step = 11.1;
								edits.add(detailCopy);
							}
						}else if (napMode == 0) {
							// napMode 0 keeps the record whole without checking it against the
							// range.
							step = 12;
							edits.add(detail);
						}else {
							step = 13;
							// Any other napMode keeps the record whole but places it on the next
							// day through its sync time.
							long nextDayTime = AppUtils.parseDateToMillis(AppUtils.formatDate("dd.MM.yyyy",
									evStart + (24 * 60 * 60 * 1000)), true);

							step = 14;
							detailCopy = new EventDetail(detail.getDetailType(), detail.getKidId(),
									detail.getEventType(), evStart, evEnd,
									detail.getNote(), detail.getEventPropId(), detail.getDetailNote());

							// The sort in buildReport and buildHistogram and the date header in
							// addDateHeader use the sync time instead of the start when it is not
							// 0.
							detailCopy.setSyncTime(nextDayTime);

							step = 15;
							edits.add(detailCopy);
						}
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(this.tracer.describeError(step, e));
		}

		return edits;
	}

	/**
	 * Prepare text information about time and value before creating a label for a sleep record.
	 * @param duration Duration.
	 * @param typeIndex Value standards type.
	 * @param tag Format string resource.
	 * @param age Child's age.
	 * @return Element text, background and range type.
	 */
	@TargetApi(Build.VERSION_CODES.N)
	private StandardValue buildDurationText(long duration, int typeIndex, int tag, int age){
		this.tracer.setMethodName(168);

		StandardValue val = new StandardValue();
		double step = 1;

		try {
			// Whole minutes, rounded down; a duration under one minute gives 0 and so never gets a
			// standards icon.
			int durationMinutes = (int)(duration / 60000);
			step = 2;

			boolean format = true;
			// Compact and numeric modes show the bare duration without the wording from the tag
			// resource.
			if (this.compact || this.numericDates)
				format = false;

			String tempText = this.timeFormatter.formatMillisDuration(duration, format);

			step = 3;
			if (format)
				tempText = String.format(this.resources.getString(tag), tempText);

			Spanned durationText;

			step = 4;
			// The flags overload of Html.fromHtml exists only from Android 7 on; older versions
			// use the single-argument form.
			if (AppUtils.isAndroid7OrLater())
				durationText = Html.fromHtml(tempText, Html.FROM_HTML_MODE_LEGACY);
			else
				durationText = Html.fromHtml(tempText);

			step = 5;
			// A standards background only when the type has standards (awake passes -1), the
			// birthday is known, the duration is at least a minute and sleep standards are
			// switched on.
			if (typeIndex > 0 && this.birthTime > 0 &&
					durationMinutes > 0 && this.displaySettings.getSleep()) {
				step = 6;
				int temp = this.valueCalculator.getValueIcon(typeIndex, age, durationMinutes);

				step = 7;
				val.setTextAndBackground(durationText, temp);

				step = 8;
				val.setTypeCountValue(typeIndex, age, durationMinutes);
			} else{
				step = 9;
				val.setText(durationText);
			}
		} catch (Exception e) {
			throw new RuntimeException(this.tracer.describeError(step, e));
		}

		return val;
	}

	/**
	 * Add a separate header indicating "All".
	 * @param firstDay Day of the first record.
	 */
	private void addAllHeaderIfMissing(long firstDay) {
		this.tracer.setMethodName(124);

		double step = 1;

		try {
			// Only one overall header per build; allIndex is reset to -1 in buildReport.
			if (this.allIndex == -1) {
				step = 2;
				SpannedItem allHeader = new SpannedItem(this.resources.getString(R.string.main_tab_all_result_title));

				allHeader.setTime(firstDay);

				step = 3;
				this.items.add(allHeader);
				// The index is valid only until buildReport sorts items, which is why
				// updateAllHeader runs before that sort.
				this.allIndex = this.items.size() - 1;
			}
		} catch (Exception e) {
			throw new RuntimeException(this.tracer.describeError(step, e));
		}
	}

	/**
	 * Add a header for each date.
	 * @param syncTime Time the record is sorted by, 0 if not set.
	 * @param eventStart Event start.
	 * @param eventEnd Event end.
	 */
	private void addDateHeader(long syncTime, long eventStart, long eventEnd) {
		this.tracer.setMethodName(120);
		double step = 1;
		LinkItem linkItem;

		try {
			String[] monthNames = this.resources.getStringArray(R.array.month_list);

			// Records re-dated by splitRecordsByDay are grouped under their sync day.
			long time = syncTime;
			if (time == 0) time = eventStart;
			step = 3;
			// Age in months at the record time; stored as the summary item's position and read
			// back as age by updateSummaryItem.
			int months = this.timeFormatter.getMonthsBetween(this.birthTime, time);

			step = 4;
			String temp = AppUtils.formatDate("dd.MM.yyyy", time);
			step = 5;
			long dayTime = AppUtils.parseDateToMillis(temp, true);
			step = 6;
			if (this.numericDates)
				temp = AppUtils.formatDate("dd.MM.yyyy", dayTime);
			else
				temp = AppUtils.formatDayMonth(dayTime, monthNames).toUpperCase();

			// The formatted date text is the dedup key, so the first record of each day creates
			// the header and later records of that day add nothing.
			step = 7;
			// Each date gets only one header.
			if (AppUtils.hasText(temp) && !this.shownDates.contains(temp)) {
				step = 8;
				String header = "";

				// Age text is only used by the short-view link item.
				if (this.birthTime > 0) {
					header = AppUtils.formatDateDifference(this.context, this.birthTime,
							eventStart, false) + " (" +
							AppUtils.formatWeeksBetween(this.context,
									this.birthTime, eventStart, false) + ")";
				}

				step = 9;
				this.shownDates.add(temp);

				step = 10;
				// Detailed view: the previous day's summary is finished before a new one starts,
				// which relies on records arriving grouped by day, newest first.
				if (this.detailed) {
					step = 11;
					// Writes the totals gathered so far into the old summary item while
					// summaryIndex still points at it.
					updateSummaryItem();

					step = 12;
					String textA = (!this.numericDates)
							? String.format(this.resources.getString(R.string.main_tab_result_title), temp)
							: temp;

					StandardsItem summaryItem = new StandardsItem(textA);
					summaryItem.setItemId(eventStart);
					summaryItem.setPosition(months);

					step = 13;
					// From here the day counters gather the totals for the new date.
					this.items.add(summaryItem);
					this.summaryIndex = this.items.size() - 1;
					this.nightMillis = 0;
					this.dayMillis = 0;
					this.noSleepMillis = 0;
					this.dayNapCount = 0;
				} else {
					step = 14;
					linkItem = new LinkItem(temp, header);
					linkItem.setItemId(eventStart);

					step = 15;
					this.items.add(linkItem);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(this.tracer.describeError(step, e));
		}
	}

	/**
	 * Add a value that needs to be calculated for the entire period and displayed in the details.
	 * @param title Column title.
	 * @param itemId Row key.
	 * @param typeName Cell text.
	 * @param count Quantity.
	 * @param value Value (if not null).
	 * @param duration Duration (if not null).
	 * @param note Tag description.
	 */
	private void accumulateStat(String title, long itemId, String typeName, int count, Double value, Long duration, String note) {
		double step = 0;

		try {
			//region Стандартная статистика. Сохраняем, чтоб высчитать средние данные
			if (this.statsEnabled) {
				step = 1;
				//region Выясняем невидимый индекс для колонки таблицы
				Integer ind = this.statColumns.get(title);
				// Column indexes start at 1 and follow first use; after initStatColumns the five
				// sleep columns take 1 to 5 and tag titles come after.
				if (ind == null) {
					ind = this.statColumns.size() + 1;
					this.statColumns.put(title, ind);
				}
				//endregion

				//region Готовим ячейку под дату + тип рекорда
				step = 2;
				// Rows are stored under the negated key, for the newest-first order of the
				// TreeMap.
				SparseArray<Stat> dayStats = this.statsByPeriod.get(-itemId);
				if (dayStats == null) {
					step = 3;
					dayStats = new SparseArray<Stat>();
				}
				//endregion

				//region Сохраняем в ней списком наш рекорд
				Stat s;
				// Callers pass either a value or a duration; with a value the Stat keeps count and
				// value, otherwise count and duration.
				if (value != null) {
					step = 5;
					s = new Stat(typeName, count, value.doubleValue());
				} else {
					step = 6;
					s = new Stat(typeName, count, duration.longValue());
				}

				if (AppUtils.hasText(note)) {
					step = 7;
					s.setNote(note);
				}

				step = 8;
				// A second call for the same column and row replaces the earlier cell.
				dayStats.put(ind, s);
				//endregion

				//region Сохраняем сам рекорд
				step = 9;
				this.statsByPeriod.put(-itemId, dayStats);
				//endregion
			}
			//endregion
		} catch (Exception ex) {
			this.tracer.setMethodName(187);
			throw new RuntimeException(this.tracer.describeError(step, ex));
		}
	}

	/**
	 * Combine elements for a given date into a single element.
	 * @param title Date.
	 * @param tag Tag type, for splitting into columns.
	 * @param pPropAttr Statistics.
	 * @param key Item identifier.
	 */
	private void appendPendingText(String title, String tag, String pPropAttr, long key) {
		double step = 1;

		try {
			// One buffer per header title; updateSummaryItem, updateAllHeader or the end of
			// buildReport consume it.
			TextBuffer buffer = this.pendingTexts.get(title);

			if (buffer == null) {
				buffer = new TextBuffer();
			}

			step = 2;
			// Lines are separated by the str_br resource, and the whole text is later parsed as
			// HTML.
			if (buffer.getBuilder().length() > 0)
				buffer.getBuilder().append(this.resources.getString(R.string.str_br));

			step = 3;
			buffer.getBuilder().append(String.format(this.resources.getString(R.string.main_tab_result_statistic), tag, pPropAttr));

			// The key of the last call wins and becomes the item id of a standalone summary item
			// made from this buffer.
			buffer.setTime(key);

			step = 4;
			this.pendingTexts.put(title, buffer);
		} catch (Exception ex) {
			this.tracer.setMethodName(195);
			throw new RuntimeException(this.tracer.describeError(step, ex));
		}
	}

	/**
	 * Add a line to the expanded item with the event range.
	 * @param sb Target collection.
	 * @param label Title.
	 * @param start Beginning.
	 * @param end End if it exists.
	 * @param text Additional description.
	 */
	private void appendTimeLine(StringBuilder sb, String label, long start, long end, String text) {
		// Gives a line like "label 10:15 - 11:40 (text)"; the end part is left out when end is 0
		// and the bracket part when text is empty.
		String tempE = "";
		if (end != 0) tempE = " - " + AppUtils.formatDate("HH:mm", end);

		String tempT = "";
		if (AppUtils.hasText(text)) tempT = " (" + text + ")";

		sb.append(label).append(" ").append(AppUtils.formatDate("HH:mm", start)).append(tempE).append(tempT);
	}

	/**
	 * Add record details: title, note and tag list.
	 * @param sb Target collection.
	 * @param title Record title.
	 * @param note Entry note.
	 * @param tags List of tags.
	 */
	private void appendDetails(StringBuilder sb, String title, String note, List<EventPropAttrWithProp> tags) {
		//Title
		if (AppUtils.hasText(title))
			sb.append('\n').append(title);

		//Note
		if (AppUtils.hasText(note)) {
			sb.append('\n').append(note);
		}

		//tags
		if (tags.isEmpty() == false) {
			// Tags go on one line separated by "; ".
			sb.append('\n');
			for (int i = 0; i < tags.size(); i++) {
				if (i > 0) sb.append("; ");
				sb.append(tags.get(i).getDisplayText());
			}
		}
	}

	/**
	 * Add a sleep or awake item.
	 * @param detail Sleep or awake record.
	 */
	private void addSleepItem(EventDetail detail) {
		double step = 1;
		String note = null;
		String note2 = null;

		try {
			long start = detail.getEventStart();
			long end = detail.getEventEnd();

			String durationLabel = this.timeFormatter.formatTimeSpan(start, end, true);

			// Absolute value, so a record with start and end swapped still gives a positive
			// duration.
			long duration = Math.abs(start - end);

			step = 2;
			// A part cut at midnight carries the whole original span; the note shows it and the
			// standards check uses the whole duration instead of the part.
			if (detail.getRangeStart() != 0 && detail.getRangeEnd() != 0) {
				step = 3;
				note = this.timeFormatter.formatTimeSpan(detail.getRangeStart(), detail.getRangeEnd(), true);

				step = 4;
				note2 = String.format(this.resources.getString(R.string.main_tab_sleep_all_time), note);

				step = 5;
				duration = Math.abs(detail.getRangeStart() - detail.getRangeEnd());
			}

			step = 5;
			String format = "HH:mm";
			// Dividing by 86400000 gives the UTC day number; when start and end fall on different
			// days both times show the date too.
			if (start / 86400000 != end / 86400000)
				format = "dd.MM HH:mm";
			String startText = AppUtils.formatDate(format, start);
			String finishText = AppUtils.formatDate(format, end);

			step = 6;
			// With a finish time and no note, start and finish merge into one period text and the
			// separate finish text is dropped.
			if (AppUtils.hasText(finishText) && AppUtils.hasText(detail.getNote()) == false) {
				step = 6.1;
				startText = String.format(this.resources.getString(R.string.main_tab_sleep_period), startText, finishText);
				finishText = null;
			}

			step = 7;
			// EventTimer classifies the record against the night window; accumulateTotals counts
			// the same flags as awake (skipped), day sleep (done) and night sleep (pending).
			EventTimer eventTimer = EventTimer.fromRecord(detail, this.nightStart, this.nightEnd);

			int standardType = -1;
			int age = 0;
			int valueIcon = 0;

			step = 8;
			int minutes = (int) (duration / 60000);
			if (this.birthTime > 0 && minutes > 0 && this.displaySettings.getSleep()) {
				step = 10;
				age = this.timeFormatter.getMonthsBetween(this.birthTime, start);
				// Standards type follows the classification: 3 for done, 4 for pending, 1 for
				// skipped; otherwise it stays -1 and no icon is looked up.
				if (eventTimer.isSkipped() == false && eventTimer.isDone())
					standardType = 3;
				else if (eventTimer.isSkipped() == false && eventTimer.isPending())
					standardType = 4;
				else if (eventTimer.isSkipped())
					standardType = 1;

				step = 11;
				if (standardType != -1) {
					valueIcon = this.valueCalculator.getValueIcon(standardType, age, minutes);
				}
			}

			step = 12;
			// Real sleeps become SleepItem; awake records (type -1) become CardItem with the same
			// texts in different slots.
			if(detail.getEventType() == 1){
				step = 13;
				SleepItem sleepItem = new SleepItem(detail);

				step = 14;
				sleepItem.setDayNight(eventTimer.isDone() ? 1 : 0);

				step = 15;
				sleepItem.setTitle(durationLabel);

				if (AppUtils.hasText(note2)) {
					sleepItem.setSubtitle(note2);
				}

				if (AppUtils.hasText(startText)) {
					sleepItem.setNote4(startText);
				}

				if (AppUtils.hasText(finishText)) {
					sleepItem.setExtra(finishText);
				}

				if (valueIcon != 0) {
					step = 16;
					sleepItem.setBackgroundResId(valueIcon);
					sleepItem.setDuration(standardType, age, minutes);
				}

				step = 17;
				// Tags are fetched from the database for each record, by its detail type.
				List<Integer> detailTypes = Collections.singletonList(detail.getDetailType());

				List<EventPropAttrWithProp> tags = BabyLifeApp.getInstance().getDatabase().getPropertyTypeDao().getByIds(detailTypes);

				step = 18;
				sleepItem.setTags(tags);

				step = 19;
				this.items.add(sleepItem);
			}else{
				step = 20;
				CardItem sleepItem = new CardItem(detail);

				step = 21;
				sleepItem.setTitle(durationLabel);

				if (AppUtils.hasText(note2)) sleepItem.setNote3(note2);

				if (AppUtils.hasText(startText)) sleepItem.setSubtitle(startText);

				if (AppUtils.hasText(finishText)) sleepItem.setCaption(finishText);

				if (valueIcon != 0) {
					step = 22;
					sleepItem.setBackgroundRes(valueIcon);
					sleepItem.setValues(standardType, age, minutes);
				}

				step = 23;
				this.items.add(sleepItem);
			}

		} catch (Exception e) {
			this.tracer.setMethodName(121);
			throw new RuntimeException(this.tracer.describeError(step, e));
		}
	}

	/**
	 * Add an event item.
	 * @param detail Event record.
	 * @param icon Icon.
	 */
	private void addRecordItem(EventDetail detail, int icon) {
		double step = 1;
		this.tracer.setMethodName(123);

		try {
			// Used as the reference when no later record of the same type has been processed yet.
			long now = System.currentTimeMillis();

			long start = detail.getEventStart();
			long end = detail.getEventEnd();
			int type = detail.getEventPropId();

			String title = null;
			String tempE;
			String period = null;
			String format = "HH:mm";

			step = 2;
			// The duration title only exists for records with both start and end.
			if (end != 0 && start != 0) {
				title = this.timeFormatter.formatTimeSpan(start, end, true);

				if (start / 86400000 != end / 86400000)
					format = "dd.MM HH:mm";
			}

			step = 3;
			String desc = AppUtils.formatDate(format, start);

			if (end != 0) {
				step = 4;
				tempE = AppUtils.formatDate(format, end);
			} else{
				tempE = null;
			}

			// Same merge as for sleep items: start and end become one period text when the record
			// has no note.
			if (AppUtils.hasText(tempE) && AppUtils.hasText(detail.getNote()) == false) {
				step = 5;
				desc = String.format(this.resources.getString(R.string.main_tab_sleep_period), desc, tempE);
				tempE = null;
			}

			step = 6;
			// Records come newest first, so the stored time is the start of the next later record
			// of this type; the first record of a type is measured to now.
			long lastTime = this.lastTimes.get(type, now);

			step = 6.1;
			// With the end-time setting on, the gap is measured from this record's end, for
			// example end 10:30 and next start 13:00 gives 2:30.
			period = this.timeFormatter.formatTimeSpan((this.useEndTime && end != 0 ? end : start), lastTime, false);

			step = 6.2;
			// Stored after use so the next, older record of this type measures its gap to this
			// start.
			this.lastTimes.put(type, start);

			step = 7;
			String tempBottom = "";
			int index = -1;
			Double amount = 0d;
			int valueIcon = 0;
			int age = 0;

			// Standards only apply when the birthday is known and the event type has a measurement
			// label.
			if (this.birthTime > 0 && start != 0 && this.valueCalculator.hasMeasureLabel(type)) {
				step = 8;
				index = this.valueCalculator.getStandardId(type, !this.isGirl);

				boolean display = false;

				// The index pairs for height, weight, chest and head are checked against the
				// matching switch; tooth types are checked by code.
				if (this.displaySettings.allChecked())
					display = true;
				else if (this.displaySettings.getTooth() && this.valueCalculator.isToothCode(type))
					display = true;
				else if (this.displaySettings.getHeight() && (index == 7 || index == 8))
					display = true;
				else if (this.displaySettings.getWeight() && (index == 9 || index == 10))
					display = true;
				else if (this.displaySettings.getChest() && (index == 17 || index == 18))
					display = true;
				else if (this.displaySettings.getHead() && (index == 19 || index == 20))
					display = true;

				if (display) {
					age = this.timeFormatter.getMonthsBetween(this.birthTime, start);

					step = 9;
					amount = detail.getCost();
					// No amount means no icon, no value text and no difference.
					if (amount != null) {
						step = 11;
						valueIcon = this.valueCalculator.getValueIcon(index, age, amount);

						step = 12;
						tempBottom = this.valueCalculator.formatStandardText(type, amount.doubleValue());

						step = 12.1;
						// Looks for this record in the measured-values list, then takes the entry
						// after it as the previous measurement of the same type.
						for (int i = 0; i < this.tags.size(); i++) {
							PropAttrValue oldAv = this.tags.get(i);

							//If the type of event and the record coincide, compare with the next value of the same type
							if (type == oldAv.getAttrTypeId() && detail.getDetailType() == oldAv.getAttrId()) {
								if (i + 1 < this.tags.size()) {
									step = 12.2;
									oldAv = this.tags.get(i + 1);

									// The difference is only shown when that next entry has the
									// same type and an amount.
									if (type == oldAv.getAttrTypeId() && oldAv.getAmount() != null) {
										step = 12.3;
										// Signed difference, for example 7.2 against 6.9 gives
										// 0.3, formatted with the type's standard text and the
										// diff resource.
										double n = amount - oldAv.getAmount();

										String newAmount = this.valueCalculator.formatStandardText(type, n, true, true);

										newAmount = String.format(this.resources.getString(R.string.main_tab_standard_diff), newAmount);

										tempBottom += " " + newAmount;
										break;
									}
									step = 12.2;
								}
							}
						}
					}
				}
			}

			step = 13;
			// Every text slot is only filled when it has text, so the item keeps its defaults for
			// missing parts.
			DetailItem recordItem = new DetailItem(detail);

			step = 14;
			recordItem.setIconRes(icon);

			step = 15;
			if (AppUtils.hasText(period)) {
				recordItem.setSubtitle(period);
			}

			step = 16;
			if (AppUtils.hasText(title)) {
				recordItem.setNote2(title);
			}

			step = 17;
			if (AppUtils.hasText(desc)) {
				recordItem.setFooter(desc);
			}

			step = 18;
			if (AppUtils.hasText(tempE)) {
				recordItem.setCaption(tempE);
			}

			// If the event has standards, set its background and values.
			step = 19;
			if (valueIcon != 0) {
				recordItem.setBackgroundRes(valueIcon);
				recordItem.setValues(index, age, amount);
			}

			step = 20;
			if (AppUtils.hasText(tempBottom)) {
				recordItem.setTitle(tempBottom);
			}

			step = 21;
			List<Integer> detailTypes = Collections.singletonList(detail.getDetailType());

			List<EventPropAttrWithProp> tags = BabyLifeApp.getInstance().getDatabase().getPropertyTypeDao().getByIds(detailTypes);

			step = 22;
			recordItem.setTags(tags);

			step = 23;
			this.items.add(recordItem);

		} catch (Exception e) {
			throw new RuntimeException(this.tracer.describeError(step, e));
		}
	}
	//endregion

	/**
	 * Get report items.
	 * @return List of report items.
	 */
	public List<ItemBinder> getItems() {
		// Null before the first buildReport call.
		return this.items;
	}

	/**
	 * Determine the default period.
	 * @param savePosition Reset to the default period when a new day has started.
	 * @param isDefault Always reset to the default period.
	 * @param clearFilters Flag to clear filters.
	 */
	public void applyDefaultPeriod(boolean savePosition, boolean isDefault, boolean clearFilters) {
		this.tracer.setMethodName(169);
		double step = 1;

		try {
			// Last time of the current period; compared at the end to decide whether listeners
			// must refresh.
			long originalTime = AppState.getLastTime();
			long time1, time2;

			boolean defaultPeriod = false;

			// A new day counts only when today's midnight is after the saved first time and the
			// period still ends at that saved time, so a period the user moved away is kept.
			if (savePosition) {
				step = 3;
				String todayText = AppUtils.formatCurrentDate("dd.MM.yyyy");
				step = 4;
				long todayTime = AppUtils.parseDateToMillis(todayText, true);
				step = 5;
				long firstTime = AppState.getFirstTime();
				if (todayTime > firstTime &&
						firstTime == originalTime)
					defaultPeriod = true;
			}

			// isDefault forces the reset even when no new day started.
			if (defaultPeriod || isDefault) {
				step = 9;
				// Default period from the settings.
				PeriodRange periodRange = new PeriodRange(AppUtils.getIntSetting(this.context, "defaultPeriod"));

				step = 10;
				// The period kind comes from the "defaultPeriod" setting; resolveRange turns it
				// into concrete start and end times.
				periodRange.resolveRange();
				time1 = periodRange.getStart();
				time2 = periodRange.getEnd();

				step = 11;
				AppState.setSecondTime(time1);

				step = 12;
				AppState.setLastTime(time2);

				// Selected and ignored ids are only cleared on request.
				if (clearFilters) {
					AppState.clearSelectedIds();
					AppState.clearIgnoredIds();
				}

				step = 13;
				// Stores today as first time, so the new-day test above stays false until the next
				// day.
				saveLastDate();

				step = 14;
				// Listeners are notified by local broadcast only when the end of the period
				// changed.
				if (originalTime != time2) {
					Intent intent = new Intent("ru.NorneNia.BabyLife.ChangeFilterData");
					LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(this.tracer.describeError(step, e));
		}
	}

	/**
	 * The number of records found.
	 * @return Quantity.
	 */
	public int getRecordCount() {
		return this.recordCount;
	}

	/**
	 * Build the report items for the selected period.
	 * @param kidID Child id.
	 * @param startTime The beginning of the desired range.
	 * @param endTime End of query range.
	 * @param dateFormat Date filter condition.
	 * @param tagFormat Tag filter.
	 */
	@TargetApi(Build.VERSION_CODES.N)
	public void buildReport(int kidID, long startTime, long endTime, String dateFormat, String tagFormat) {
		double step = 1;

		try {
			// Fresh lists on every call; items returned earlier by getItems are not changed by
			// later builds.
			items = new ArrayList<>();
			shownDates = new ArrayList<>();

			AppDatabase db = BabyLifeApp.getInstance().getDatabase();

			//region Stats
			step = 1.1;
			//Prepare statistics if allowed
			if(this.statsEnabled) {
				// Statistics from a previous build are dropped here; without this call the stats
				// structures stay null.
				initStatColumns();
			}
			step = 2;
			this.nightMillis = 0;
			this.dayMillis = 0;
			this.noSleepMillis = 0;

			this.nightMillisTotal = 0;
			this.dayMillisTotal = 0;
			this.noSleepMillisTotal = 0;

			// The header indexes must be -1 before the loop so the first date and overall headers
			// are created anew.
			this.summaryIndex = -1;
			this.allIndex = -1;

			this.dayNapCount = 0;
			this.dayNapCountAll = 0;

			this.recordCount = 0;

			// Filled by addTagResults and addTagStats before the loop, then consumed by the
			// summary headers.
			this.pendingTexts = new HashMap<String, TextBuffer>();

			this.lastTimes = new SparseArray<Long>();
			//endregion

			//The child's sex selects the standards.
			step = 2.1;
			KidDao kidDao = db.getPropertyTypeAttrDao();
			step = 2.2;
			EventEntry kid = kidDao.getById(kidID);
			step = 2.3;
			// The kid row keeps the birthday in its event date; 0 or less turns off all age-based
			// standards.
			this.birthTime = kid.getEventDate();
			step = 2.4;
			// Sex code 2 selects the girl standards in addRecordItem.
			this.isGirl = kid.getEventType() == 2;

			step = 3;
			EventDao2 settingDao = db.getSettingDao();

			PropertyTypeAttrDao alarmDao = db.getAlarmDao();

			//Last sleep record.
			step = 4;
			// Start of the last sleep, used by prepareRecords to decide which sleeps get an awake
			// gap; 0 when there is none.
			EventBase lastEvent = settingDao.getMeasurementByEvent(kidID);
			long eventEnd = 0;
			if (lastEvent != null) eventEnd = lastEvent.getEventStart();

			step = 5;
			SettingsDao prefDao = db.getKidSleepDao();
			step = 6;
			// Selects how splitRecordsByDay treats sleeps crossing midnight.
			int napMode = prefDao.getIntSetting("show_night_sleep");
			// Setting value 1 measures event gaps from the record end.
			this.useEndTime = (prefDao.getIntSetting("event_time_end_start") == 1);

			//Night time
			step = 7;
			String temp = prefDao.getSettingString("time_night_start");
			step = 8;
			// Fixed default night start, replaced by the stored setting when it has text.
			this.nightStart = 1571155249000L;
			if (AppUtils.hasText(temp))
				this.nightStart = Long.parseLong(temp);

			step = 9;
			temp = prefDao.getSettingString("time_night_end");
			step = 10;
			this.nightEnd = 1571112049000L;
			if(AppUtils.hasText(temp))
				this.nightEnd = Long.parseLong(temp);

			step = 10.1;
			this.displaySettings = this.valueCalculator.loadSwitchStandards();

			step = 11;
			String query = EventSql.buildEventListQuery(kidID, startTime, endTime, dateFormat, tagFormat);

			//Query all records for the period.
			step = 12;
			// Records of the period with the date and tag filters applied; recordCount is their
			// number before awake records are added or records are split.
			List<EventDetail> records = settingDao.queryEvents(new SimpleSQLiteQuery(query));
			this.recordCount = records.size();

			step = 13;
			// The detailed view first builds the per-day count texts and statistics cells from the
			// raw records.
			if (this.detailed)
				addTagResults(settingDao, kidID, startTime, endTime, dateFormat, tagFormat, records);

			//Extract types of tags from records
			step = 13.1;
			List<Integer> detailTypes = new ArrayList<Integer>();
			for (EventDetail r : records) detailTypes.add(r.getDetailType());

			step = 13.2;
			if (this.detailed) {
				step = 13.3;
				// Tag statistics need the detail types of all raw records.
				addTagStats(detailTypes, endTime);
			}

			step = 13.4;
			// Measured values up to the period end, used by addRecordItem for differences.
			this.tags = settingDao.getDayStats(kidID, endTime);

			//Add awake periods
			step = 14;
			// Order matters: awake gaps are added before the midnight split so that split also
			// cuts them.
			records = prepareRecords(records, eventEnd);

			//Divide records crossing midnight (if necessary).
			step = 15;
			records = splitRecordsByDay(records, startTime, endTime, napMode);

			step = 16;
			// Newest first by sync time, or by start when no sync time is set; the date headers,
			// the gaps in addRecordItem and the totals rely on this order.
			Collections.sort(records, new Comparator<EventDetail>() {
				@Override
				public int compare(EventDetail edit1, EventDetail edit2) {
					final Long sEd1 = (edit1.getSyncTime() == 0) ? edit1.getEventStart() : edit1.getSyncTime();
					final Long sEd2 = (edit2.getSyncTime() == 0) ? edit2.getEventStart() : edit2.getSyncTime();
					return sEd2.compareTo(sEd1);
				}
			});

			//Fill in report items.
			int addedCount = 0;
			step = 17;
			for (EventDetail record : records) {
				step = 18;
				long start = record.getEventStart();

				//When processing a sleep entry, we add elements: date and sleep.
				step = 19;
				// Sleep and awake records both create the date header; in the detailed view they
				// only add to totals and get no item of their own.
				if (record.getEventType() == 1 || record.getEventType() == -1){
					step = 20;
					// The overall header uses endTime as its time, so it sorts above all days in
					// the final newest-first sort.
					if (this.detailed)
						addAllHeaderIfMissing(endTime);

					step = 21;
					addDateHeader(record.getSyncTime(), start, record.getEventEnd());

					step = 22;
					if (this.detailed) {
						step = 23;
						accumulateTotals(record);
					} else {
						step = 24;
						addSleepItem(record);
					}

					addedCount++;
				}

				//If this is standard event, add an element for it.
				step = 25;
				// Events only get items in the short view.
				if (!this.detailed && record.getEventType() == 2) {
					step = 26;
					addDateHeader(record.getSyncTime(), start, record.getEventEnd());

					step = 27;
					// Attribute kind 3 of the event type holds the icon resource; a missing
					// attribute leaves icon 0.
					PropertyTypeAttr pta =
							alarmDao.getAttr(record.getEventPropId(), 3);

					step = 28;
					int icon = 0;
					if (pta != null) icon = pta.getValueInt();

					step = 29;
					addRecordItem(record, icon);

					addedCount++;
					step = 29;
				}
			}

			step = 30;
			// The no-records title appears when nothing was added, unless the detailed view still
			// has summary texts to show.
			if (addedCount == 0 && (!this.detailed || this.pendingTexts.size() == 0)) {
				step = 31;
				String temp1 = AppUtils.formatDate("dd.MM.yyyy", startTime);
				step = 32;
				// endTime is the exclusive next midnight, so one day is taken off: start 1 March
				// and end 8 March show 01.03 to 07.03.
				String temp2 = AppUtils.formatDate("dd.MM.yyyy", endTime - (24 * 60 * 60 * 1000));

				step = 33;
				temp = String.format(this.resources.getString(R.string.main_tab_event_no_found_title),
						temp1, temp2);

				step = 34;
				this.items.add(new TitleItem(temp));
			} else {
				// The last day summary and the overall header are finished before any leftover
				// texts become items, because both take their own texts out of pendingTexts.
				if (this.detailed) {
					step = 35;
					updateSummaryItem();

					step = 36;
					updateAllHeader();

					step = 37;
					// Remaining texts had no header with the same title, so each becomes its own
					// summary item at its stored time.
					if (this.pendingTexts.size() > 0) {
						step = 38;
						for (String key : this.pendingTexts.keySet()) {
							step = 39;
							TextBuffer buffer = this.pendingTexts.get(key);

							if (buffer != null) {
								step = 40;
								String cont = buffer.getBuilder().toString();

								step = 41;
								Spanned text;
								if (AppUtils.isAndroid7OrLater())
									text = Html.fromHtml(cont, Html.FROM_HTML_MODE_LEGACY);
								else
									text = Html.fromHtml(cont);

								step = 42;
								StandardsItem pendingItem = new StandardsItem(key, text);
								pendingItem.setItemId(buffer.getTime());

								step = 43;
								this.items.add(pendingItem);
							}
						}
					}
				}
			}

			//Sort final result
			step = 45;
			// Final order by stable id, newest first; header indexes are not valid after this.
			Collections.sort(this.items, new Comparator<ItemBinder>() {
				@Override
				public int compare(ItemBinder delta1, ItemBinder delta2) {
					final Long sEd1 = delta1.getStableId();
					final Long sEd2 = delta2.getStableId();
					return sEd2.compareTo(sEd1);
				}
			});

			//Join the texts of the records into their link items
			joinTextItems();
		} catch (Exception e) {
			// The tracer gets the method and the call's arguments before the error text is built.
			this.tracer.setMethodName(115);
			this.tracer.setDetails(kidID, startTime, endTime, dateFormat);
			throw new RuntimeException(this.tracer.describeError(step, e));
		}
	}

	/**
	 * Set the flag for collecting statistical data.
	 * @param value Value for the option.
	 */
	public void setStatsEnabled(boolean value){
		// Must be set before buildReport for getStatsTable to have data.
		this.statsEnabled = value;
	}

	/**
	 * Statistics table collected while statistics were enabled with setStatsEnabled.
	 * @return Rows of the table. Row 0 holds the column titles, the first cell of every other row its date.
	 */
	public SparseArray<List<String>> getStatsTable(){
		// Requires a build with statistics enabled; otherwise the statistics fields are null.
		SparseArray<List<String>> rez = new SparseArray<List<String>>();
		double step = 1;

		try {
			//Delete blank columns
			pruneStatColumns();

			// The average row is added after pruning, so pruning only looks at real rows;
			// computeAverages fills it.
			step = 1.1;
			//Add the row of average values.
			if (this.statsByPeriod.size() > 0)
				this.statsByPeriod.put(-this.avgPeriodKey, new SparseArray<Stat>());

			//Create average data
			computeAverages();

			//Columns and dates are already sorted.
			step = 2;
			Set<String> columnKeys = this.statColumns.keySet();

			step = 3;
			Set<Long> periodKeys = this.statsByPeriod.keySet();

			step = 4;
			//region Первая строка : заголовки колонок
			List<String> list = new ArrayList<String>();
			// Empty first cell above the date column.
			list.add("");
			list.addAll(columnKeys);

			rez.put(0, list);
			//endregion

			//region Создаем строки дат
			int rezindex = 1;
			step = 5;
			// TreeMap order: overall row, average row, then dates newest first.
			for (Long time : periodKeys) {
				step = 6;
				// Keys are stored negated; the absolute value gives back the time.
				long gmtTime = Math.abs(time.longValue());

				//Now we collect a row for the table
				list = new ArrayList<String>();

				//Add the date
				String date;
				// The special rows are matched by their exact key values.
				if(gmtTime == this.allPeriodKey){
					date = this.resources.getString(R.string.main_tab_all_result_title2);
				}else if(gmtTime == this.avgPeriodKey){
					date = this.resources.getString(R.string.main_tab_all_avg_title);
				}else {
					date = AppUtils.formatDate("dd.MM", gmtTime);
				}
				list.add(date);

				//Now search for elements of this date
				step = 7;
				SparseArray<Stat> dayStats = this.statsByPeriod.get(time);

				step = 8;
				if(dayStats != null) {
					// Cells follow the column order; a missing cell adds null so columns stay
					// aligned.
					for (String columnName : columnKeys) {
						step = 9;
						Integer currIndex = this.statColumns.get(columnName);

						if (currIndex != null) {
							step = 10;
							int ind = currIndex.intValue();
							String temp = null;
							Stat s = dayStats.get(ind, null);
							if (s != null)
								temp = s.label;

							list.add(temp);
						}
					}
				}

				step = 11;
				rez.put(rezindex, list);
				rezindex++;
			}
			//endregion
		} catch (Exception e) {
			this.tracer.setMethodName(186);
			throw new RuntimeException(this.tracer.describeError(step, e));
		}

		return rez;
	}

	/**
	 * Установка флага для показа дат в числовом формате.
	 * @param value Значение опции.
	 */
	public void setNumericDates(boolean value){
		// Numeric dates also stop the wording around durations in buildDurationText.
		this.numericDates = value;
	}

	/**
	 * Сохранение текущей даты как первого времени.
	 */
	public void saveLastDate() {
		this.tracer.setMethodName(170);

		double step = 1;

		try {
			// Today's midnight, the value applyDefaultPeriod compares with to detect a new day.
			String todayText = AppUtils.formatCurrentDate("dd.MM.yyyy");

			step = 2;
			long todayTime = AppUtils.parseDateToMillis(todayText, true);

			step = 3;
			AppState.setFirstTime(todayTime);
		} catch (Exception e) {
			throw new RuntimeException(this.tracer.describeError(step, e));
		}
	}

	/**
	 * Установка сжатого представления данных.
	 * @param value Значение опции.
	 */
	public void setCompact(boolean value){
		// Compact mode shows bare durations in the summary standards.
		this.compact = value;
	}

	/**
	 * Строит гистограмму
	 *
	 * @param kidId id ребенка
	 * @param startTime Начальная дата
	 * @param endTime Конечная дата
	 * @param dateFormat Фильтр по дате
	 * @param propAttrsFormat Фильтр по типам событий
	 * @return Список данных для построения гистограммы
	 */
	public List<EventItem> buildHistogram(int kidId, long startTime, long endTime, String dateFormat, String propAttrsFormat) {
		// Unlike buildReport, this method does not touch the report fields.
		List<EventItem> items = new ArrayList<>();
		double step = 1;

		this.tracer.setMethodName(116);

		try {
			AppDatabase db = BabyLifeApp.getInstance().getDatabase();
			step = 2;

			EventDao2 settingDao = db.getSettingDao();
			step = 3;
			EventBase lastEvent = settingDao.getMeasurementByEvent(kidId);
			long eventEnd = 0;
			if (lastEvent != null) eventEnd = lastEvent.getEventStart();
			step = 4;

			String query = EventSql.buildEventListQuery(kidId, startTime, endTime, dateFormat, propAttrsFormat);
			step = 5;
			List<EventDetail> detailList = settingDao.queryEvents(new SimpleSQLiteQuery(query));
			step = 6;
			detailList = prepareRecords(detailList, eventEnd);
			step = 7;
			// napMode 2 always cuts sleeps at midnight, so each bar stays within one day.
			detailList = splitRecordsByDay(detailList, startTime, endTime, 2);
			step = 8;
			// Oldest first, the reverse of the report order.
			Collections.sort(detailList, new Comparator<EventDetail>() {
				@Override
				public int compare(EventDetail edit1, EventDetail edit2) {
					final Long sEd1 = (edit1.getSyncTime() == 0) ? edit1.getEventStart() : edit1.getSyncTime();
					final Long sEd2 = (edit2.getSyncTime() == 0) ? edit2.getEventStart() : edit2.getSyncTime();
					return sEd1.compareTo(sEd2);
				}
			});

			step = 9;
			PropertyTypeAttrDao alarmDao = db.getAlarmDao();
			step = 10;
			for (EventDetail detail : detailList) {
				step = 11;
				// Sleeps use a fixed title; other records use their detail note and are skipped
				// when it is empty.
				String itemTitle = (detail.getEventType() == 1) ? this.resources.getString(R.string.histogram_sleep) : detail.getDetailNote();
				if (AppUtils.hasText(itemTitle)) {
					int icon = 0;
					step = 12;
					// Icon for sleep and events
					if (detail.getEventType() == 2 || detail.getEventType() == 1) {
						step = 13;
						// Attribute kind 1 holds the histogram icon; sleeps look it up under id
						// -100.
						PropertyTypeAttr pta = alarmDao.getAttr(detail.getEventType() == 2 ? detail.getEventPropId() : -100, 1);
						if (pta != null) {
							step = 14;
							icon = pta.getValueInt();
						}
					}
					step = 15;
					items.add(new EventItem(detail.getDetailType(), detail.getEventStart(), detail.getEventEnd(), itemTitle, icon));
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(this.tracer.describeError(step, e));
		}

		return items;
	}

	/**
	 * Refresh the time texts of an event item.
	 * @param adapterItems Adapter items.
	 * @param index Position of the item.
	 */
	public void formatSleepTimes(List<ItemBinder> adapterItems, int index) {
		this.tracer.setMethodName(175);
		double step = 1;

		try {
			// Item type 3 is the DetailItem made by addRecordItem; other item types are left
			// unchanged.
			if(adapterItems.get(index).getItemType() == 3){
				DetailItem item = (DetailItem)adapterItems.get(index);
				long startTime = item.getEventStart();
				long endTime = item.getEventEnd();

				step = 1.1;
				String format = "HH:mm";
				// Same day test and text merge as in addRecordItem, so refreshed texts match the
				// ones from the build.
				if (endTime != 0 && startTime != 0 &&
						startTime / 86400000 != endTime / 86400000)
					format = "dd.MM HH:mm";

				step = 2;
				String temp2 = AppUtils.formatDate(format, startTime);

				String temp3 = null;

				if (endTime != 0) {
					step = 3;
					temp3 = AppUtils.formatDate(format, endTime);
				}

				// With an end and no note, start and end show as one period text.
				if (AppUtils.hasText(temp3) && AppUtils.hasText(item.getNote()) == false) {
					step = 4;
					temp2 = String.format(this.resources.getString(R.string.main_tab_sleep_period), temp2, temp3);
					temp3 = null;
				}

				step = 5;
				String temp1 = "";
				if(endTime != 0 && startTime != 0)
					temp1 = this.timeFormatter.formatTimeSpan(startTime, endTime, true);

				step = 6;
				if (AppUtils.hasText(temp1)) item.setNote2(temp1);
				if (AppUtils.hasText(temp2)) item.setFooter(temp2);
				if (AppUtils.hasText(temp3)) item.setCaption(temp3);
			}
		} catch (Exception e) {
			throw new RuntimeException(this.tracer.describeError(step, e));
		}
	}

	/**
	 * Set the detailed report mode.
	 * @param value Detailed report mode.
	 */
	public void setDetailed(boolean value){
		this.detailed = value;
	}

	//region остальные методы для внутреннего использования
	/**
	 * Add per-day and overall counts of the selected events.
	 * @param settingDao Event DAO.
	 * @param kidID Child identifier.
	 * @param startTime The beginning of the desired range.
	 * @param endTime The end of the desired range.
	 * @param dateFormat Selected date.
	 * @param tagFormat Selected tags.
	 * @param records Records of the period.
	 */
	private void addTagResults(EventDao2 settingDao, int kidID, long startTime, long endTime, String dateFormat, String tagFormat, List<EventDetail> records){
		double step = 1;

		try {
			// Measured values per day and event name, keyed by "dd.MM.yyyy" plus detail note.
			Map<String,StringBuilder> standards = new HashMap<>();
			for (EventDetail detail : records) {
				step = 2;
				// Only event types with a measurement label give values here.
				if (this.valueCalculator.hasMeasureLabel(detail.getEventPropId())) {
					step = 3;
					String rootDate = AppUtils.formatDate("dd.MM.yyyy", detail.getEventStart()) + detail.getDetailNote();

					step = 4;
					Double amount = detail.getCost();
					String newtext = null;

					if (amount != null)
						newtext = this.valueCalculator.formatStandardText(detail.getEventPropId(), amount.doubleValue(), true, false);

					step = 5;
					if (AppUtils.hasText(newtext)) {
						StringBuilder sb = null;
						if (standards.containsKey(rootDate))
							sb = standards.get(rootDate);

						if (sb == null)
							sb = new StringBuilder();

						if (sb.length() > 0)
							sb.append("; ");

						// Several values of the same day and name join with "; ".
						standards.put(rootDate, sb.append(newtext));
					}
				}
			}

			step = 6;
			// Summary query returning counts per date and name, plus a row named "all" for the
			// whole period.
			String query = EventSql.buildEventSummaryQuery(kidID, startTime, endTime, dateFormat, tagFormat);

			step = 7;
			List<ValueEntry> summary = settingDao.queryEventStats(new SimpleSQLiteQuery(query));

			step = 8;
			String[] monthNames = this.resources.getStringArray(R.array.month_list);

			step = 9;
			for (ValueEntry record : summary) {
				step = 10;
				long summaryTime;
				long statTime;
				String labelKey;
				String summaryText;

				// The "all" row goes to the overall header and the overall statistics row.
				if (record.getValue().equals("all")) {
					step = 11;
					summaryText = this.resources.getString(R.string.main_tab_all_result_title);
					labelKey = this.resources.getString(R.string.main_tab_all_result_title);
					statTime = this.allPeriodKey;
					summaryTime = endTime;
				} else {
					step = 12;
					// The date from the query is reformatted and parsed, then used for the header
					// title and time.
					String date = AppUtils.reformatIsoDate(record.getValue());
					step = 13;
					summaryTime = AppUtils.parseDateToMillis(date, true);
					// Same key shape as the map above, so the day's measured values can be found.
					labelKey = date + record.getName();

					if (this.numericDates) {
						summaryText = AppUtils.formatDate("dd.MM.yyyy", summaryTime);
					} else {
						String monthText = AppUtils.formatDayMonth(summaryTime, monthNames).toUpperCase();
						summaryText = String.format(this.resources.getString(R.string.main_tab_result_title), monthText);
					}

					// Statistics row key at the day's midnight, the same key updateSummaryItem
					// uses for the sleep columns of that day.
					statTime = AppUtils.parseDateToMillis(AppUtils.formatDate("dd.MM.yyyy", summaryTime), true);
				}

				step = 11;
				// Count text with the plural form for the count.
				String resultText = this.resources.getQuantityString(R.plurals.count_raz,
						record.getCount(), record.getCount());

				//Measured values of the day
				if (standards.containsKey(labelKey)) {
					resultText += " (" + standards.get(labelKey) + ")";
				}

				step = 12;
				// A weight from the query is added to the text through the tag text resource.
				Double amount = record.getWeight();
				if (amount != null) {
					resultText = String.format(this.resources.getString(R.string.main_tab_result_tag_text),
							resultText, AppUtils.formatNumber(amount.doubleValue()));
				}

				step = 13;
				// Same title text as the date header of that day, so updateSummaryItem takes it
				// into the day summary.
				appendPendingText(summaryText, record.getName(), resultText, summaryTime);

				step = 14;
				// Value 0 sends the count into amountTotal; computeAverages then averages over
				// days with a count above zero.
				accumulateStat(record.getName(), statTime, resultText, record.getCount(), 0d, null, null);
			}
		} catch (Exception e) {
			this.tracer.setMethodName(117);
			throw new RuntimeException(this.tracer.describeError(step, e));
		}
	}

	/**
	 * Add per-day statistics of the tags of the given records.
	 * @param types Types of used records.
	 * @param endTime Time of the overall summary.
	 */
	private void addTagStats(List<Integer> types, long endTime){
		double step = 1.1;

		try {
			// No query means no tags to count, and the method returns without adding anything.
			String format = EventSql.buildEventDetailQuery(types);
			if (!AppUtils.hasText(format))
				return;

			step = 1.2;
			List<PropValue> records = BabyLifeApp.getInstance().getDatabase().getPropertyTypeDao().getByQuery(new SimpleSQLiteQuery(format));

			step = 2;
			String[] monthNames = this.resources.getStringArray(R.array.month_list);

			step = 3;
			for (PropValue record : records) {
				step = 4;
				long summaryTime;
				long statTime;
				String topText;

				// Here the date or "all" comes in the record's name field.
				if (record.getName().equals("all")) {
					step = 5;
					topText = this.resources.getString(R.string.main_tab_all_result_title);
					statTime = this.allPeriodKey;
					summaryTime = endTime;
				} else {
					step = 6;
					String date = AppUtils.reformatIsoDate(record.getName());
					step = 7;
					summaryTime = AppUtils.parseDateToMillis(date, true);

					step = 8;
					if (this.numericDates) {
						topText = AppUtils.formatDate("dd.MM.yyyy", summaryTime);
					} else {
						String monthText = AppUtils.formatDayMonth(summaryTime, monthNames).toUpperCase();
						topText = String.format(this.resources.getString(R.string.main_tab_result_title), monthText);
					}

					statTime = AppUtils.parseDateToMillis(
							AppUtils.formatDate("dd.MM.yyyy", summaryTime),
							true);
				}

				//Numeric tags also show their value.
				step = 9;
				String temp = null;

				// Sort order 2 marks numeric tags, which also show their value and unit.
				if (record.getSortOrder() == 2)
					temp = String.format(this.resources.getString(R.string.main_tab_result_tag_value),
							String.valueOf(AppUtils.formatNumber(record.getValueNum())), record.getValueText());

				step = 10;
				// The count of this query comes in the prop id field.
				String resultText = this.resources.getQuantityString(R.plurals.count_raz,
						record.getPropId(), record.getPropId());

				if (temp != null) {
					resultText = String.format(this.resources.getString(R.string.main_tab_result_tag),
							temp, resultText);
				}

				step = 11;
				// Column and tag title come from the value string.
				appendPendingText(topText, record.getValueStr(), resultText, summaryTime);

				step = 12;
				// The tag's numeric value goes into valueTotal and its unit into the note, so the
				// average row can show an average value with unit.
				accumulateStat(record.getValueStr(), statTime, resultText, record.getPropId(), record.getValueNum(), null, record.getValueText());
			}
		} catch (Exception e) {
			this.tracer.setMethodName(194);
			throw new RuntimeException(this.tracer.describeError(step, e));
		}
	}

	/**
	 * Add a record to the day and overall totals.
	 * @param detail Individual sleep record.
	 */
	private void accumulateTotals(EventDetail detail) {
		this.tracer.setMethodName(122);
		double step = 1;

		try {
			// Uses the same night window as addSleepItem.
			EventTimer eventTimer = EventTimer.fromRecord(detail, this.nightStart, this.nightEnd);

			step = 2;
			// Each flag is tested on its own, so a record adds to every bucket whose flag is set.
			if (eventTimer.isSkipped()) {
				this.noSleepMillis += eventTimer.getDuration();
				this.noSleepMillisTotal += eventTimer.getDuration();
			}

			step = 3;
			if (eventTimer.isDone()) {
				this.dayMillis += eventTimer.getDuration();
				this.dayMillisTotal += eventTimer.getDuration();

				this.dayNapCount++;
				this.dayNapCountAll++;
			}

			step = 4;
			if (eventTimer.isPending()) {
				this.nightMillis += eventTimer.getDuration();
				this.nightMillisTotal += eventTimer.getDuration();
			}
		} catch (Exception e) {
			throw new RuntimeException(this.tracer.describeError(step, e));
		}
	}

	/**
	 * Create a columns collection.
	 */
	private void initStatColumns(){
		double step = 1;
		try {
			// Insertion order of the LinkedHashMap is the column order of the table.
			this.statColumns = new LinkedHashMap<String, Integer>();
			//Add sleep columns
			this.statColumns.put("\u041e\u0431\u0449\u0438\u0439 \u0441\u043e\u043d", this.statColumns.size() + 1);
			// Each sleep column gets the next 1-based index, giving 1 to 5 for the five fixed
			// titles.
			this.statColumns.put("\u0411\u043e\u0434\u0440\u0441\u0442\u0432\u043e\u0432\u0430\u043d\u0438\u0435", this.statColumns.size() + 1);

			this.statColumns.put("\u041d\u043e\u0447\u043d\u043e\u0439 \u0441\u043e\u043d", this.statColumns.size() + 1);
			this.statColumns.put("\u0414\u043d\u0435\u0432\u043d\u043e\u0439 \u0441\u043e\u043d", this.statColumns.size() + 1);
			this.statColumns.put("\u0414\u043d\u0435\u0432\u043d\u044b\u0445 \u0441\u043d\u043e\u0432", this.statColumns.size() + 1);

			//Prepare a dataset for statistics grouped by date and type of column
			step = 2;
			// Rebuilt on every report, so rows from earlier builds are gone.
			this.statsByPeriod = new TreeMap<Long, SparseArray<Stat>>();

			//Keys of the overall and average rows, later than any date
			this.allPeriodKey = System.currentTimeMillis() + 86400000000L;
			// Both special keys lie well after now, with the overall key later, so neither can
			// equal a real date key.
			this.avgPeriodKey = System.currentTimeMillis() + 77760000000L;
		} catch (Exception e) {
			this.tracer.setMethodName(148);
			throw new RuntimeException(this.tracer.describeError(step, e));
		}
	}

	/**
	 * Delete empty sleep columns from the report table.
	 */
	private void pruneStatColumns(){
		double step = 1;
		try {
			// Checks the five fixed sleep columns only; tag columns are never removed.
			Set<Long> dKeys = this.statsByPeriod.keySet();

			step = 2;
			HashMap<String, Boolean> emptyColumns = new HashMap<String, Boolean>();
			emptyColumns.put("\u041e\u0431\u0449\u0438\u0439 \u0441\u043e\u043d", true);
			emptyColumns.put("\u0411\u043e\u0434\u0440\u0441\u0442\u0432\u043e\u0432\u0430\u043d\u0438\u0435", true);

			emptyColumns.put("\u041d\u043e\u0447\u043d\u043e\u0439 \u0441\u043e\u043d", true);
			emptyColumns.put("\u0414\u043d\u0435\u0432\u043d\u043e\u0439 \u0441\u043e\u043d", true);
			emptyColumns.put("\u0414\u043d\u0435\u0432\u043d\u044b\u0445 \u0441\u043d\u043e\u0432", true);

			step = 3;
			// A column stays when at least one row has a cell with non-empty text.
			for(long date : dKeys) {
				step = 4;
				SparseArray<Stat> dayStats = this.statsByPeriod.get(date);
				if (dayStats != null) {
					step = 5;
					for(String f : emptyColumns.keySet()) {
						Integer ind = this.statColumns.get(f);
						if(ind != null) {
							step = 6;
							Stat s = dayStats.get(ind.intValue(), null);

							String desc = null;
							if(s != null) desc = s.label;

							if(AppUtils.hasText(desc)) emptyColumns.put(f, false);
						}
					}
				}
			}

			//Second round, remove columns
			step = 7;
			// Second pass, so the map is not changed while the rows are checked.
			for(String f : emptyColumns.keySet()){
				if(Boolean.TRUE.equals(emptyColumns.get(f)))
					this.statColumns.remove(f);
			}
		} catch (Exception e) {
			this.tracer.setMethodName(84);
			throw new RuntimeException(this.tracer.describeError(step, e));
		}
	}

	/**
	 * Update the summary header.
	 */
	@TargetApi(Build.VERSION_CODES.N)
	private void updateAllHeader() {
		double step = 1;
		this.tracer.setMethodName(126);

		try {
			// Does nothing when no sleep record created the overall header.
			if (this.allIndex != -1) {
				step = 2;

				String temp1 = this.timeFormatter.formatMillisDuration(this.nightMillisTotal + this.dayMillisTotal, true);

				step = 3;
				String temp2 = this.timeFormatter.formatMillisDuration(this.nightMillisTotal, true);

				step = 4;
				String temp3 = this.timeFormatter.formatMillisDuration(this.dayMillisTotal, true);

				step = 5;
				String temp4 = this.timeFormatter.formatMillisDuration(this.noSleepMillisTotal, true);

				step = 6;
				String temp = String.format(this.resources.getString(R.string.main_tab_result_info),
						temp1, temp2, temp3, String.valueOf(this.dayNapCountAll),
						temp4);

				step = 7;
				// Cast only holds because allIndex points at the SpannedItem from
				// addAllHeaderIfMissing and items are not sorted yet.
				SpannedItem allHeader = (SpannedItem) this.items.get(this.allIndex);

				temp1 = allHeader.getText();

				step = 8;
				// The "all" texts of addTagResults and addTagStats use the same title as this
				// header, so they end up in it and are removed from the leftovers.
				TextBuffer buffer = this.pendingTexts.get(temp1);

				if (buffer != null) {
					step = 9;
					temp += this.resources.getString(R.string.str_br) + buffer.getBuilder().toString();

					this.pendingTexts.remove(temp1);
				}

				step = 10;
				Spanned summaryText;
				if (AppUtils.isAndroid7OrLater())
					summaryText = Html.fromHtml(temp, Html.FROM_HTML_MODE_LEGACY);
				else
					summaryText = Html.fromHtml(temp);

				//And a statistics row.
				step = 11;
				// Overall sleep totals go to the overall statistics row under the fixed column
				// titles.
				if (this.statsEnabled) {
					step = 11.1;
					long key = this.allPeriodKey;
					accumulateStat("\u0414\u043d\u0435\u0432\u043d\u044b\u0445 \u0441\u043d\u043e\u0432", key,
							this.resources.getQuantityString(R.plurals.count_raz, this.dayNapCountAll, this.dayNapCountAll),
							this.dayNapCountAll, 0d, null, null);

					step = 11.2;
					accumulateStat("\u041e\u0431\u0449\u0438\u0439 \u0441\u043e\u043d", key,
							this.timeFormatter.formatMillisDuration(this.nightMillisTotal + this.dayMillisTotal, false),
							1, null, (this.nightMillisTotal + this.dayMillisTotal), null);
					step = 11.3;
					accumulateStat("\u041d\u043e\u0447\u043d\u043e\u0439 \u0441\u043e\u043d", key,
							this.timeFormatter.formatMillisDuration(this.nightMillisTotal, false),
							1, null, this.nightMillisTotal, null);
					step = 11.4;
					accumulateStat("\u0414\u043d\u0435\u0432\u043d\u043e\u0439 \u0441\u043e\u043d", key,
							this.timeFormatter.formatMillisDuration(this.dayMillisTotal, false),
							1, null, this.dayMillisTotal, null);
					step = 11.5;
					accumulateStat("\u0411\u043e\u0434\u0440\u0441\u0442\u0432\u043e\u0432\u0430\u043d\u0438\u0435", key,
							this.timeFormatter.formatMillisDuration(this.noSleepMillisTotal, false),
							1, null, this.noSleepMillisTotal, null);
				}

				step = 12;
				allHeader.setSpanned(summaryText);
			}
		} catch (Exception e) {
			throw new RuntimeException(this.tracer.describeError(step, e));
		}
	}

	/**
	 * Collect the texts of the records that follow each link item into that item.
	 */
	private void joinTextItems() {
		double step = 1;

		try {
			// Runs after the final sort, so each link item is followed by the items of its day.
			List<EventPropAttrWithProp> itemTags = new ArrayList<EventPropAttrWithProp>();
			String title = null;
			StringBuilder sbDet = new StringBuilder();
			int linkIndex = -1;

			step = 1;
			// Items before the first link item are gathered into a text that no link receives.
			for (int i = 0; i < this.items.size(); i++) {
				ItemBinder item = this.items.get(i);
				int type = item.getItemType();

				// Item types: 1 awake, 2 sleep, 3 event, 4 link; 0, 5 and 6 stop the join.
				if(type == 0
						|| type == 5
						|| type == 6){
					// A summary, title or standards type ends the join for the rest of the list.
					break;
				}else if(type == 4){
					step = 3;
					// A new link item first closes the text of the previous one.
					if(linkIndex >= 0 && sbDet.length() > 0){
						LinkItem linkItem = (LinkItem)this.items.get(linkIndex);
						linkItem.setLink(sbDet.toString());
					}

					step = 4;
					LinkItem linkItem = (LinkItem)item;
					// The new text starts with the link's title and text, for example "12 MARCH. 3
					// months (13 weeks)".
					sbDet = new StringBuilder(linkItem.getTitle());
					sbDet.append(". ");
					sbDet.append(linkItem.getText());
					sbDet.append('\n');

					linkIndex = i;
				}else{
					step = 2;
				}

				// Reset for every item, so details of one item never carry into the next.
				String description = null;
				String itemTitle = null;
				itemTags = new ArrayList<EventPropAttrWithProp>();

				//Collect information
				step = 5;
				// Sleep line: the sleep title with its type, when known, followed by the time
				// range and the duration title.
				if(type == 2) {
					SleepItem sleepItem = (SleepItem)item;
					description = sleepItem.getSubtitle();

					itemTags = sleepItem.getTags();

					String sleepType = sleepItem.getDetailNote();
					step = 6;
					if(AppUtils.hasText(sleepType))
						title = String.format(this.resources.getString(R.string.main_tab_sleep_title_and_type), sleepType);
					else
						title = this.resources.getString(R.string.main_tab_sleep_title);

					//Period
					step = 7;
					appendTimeLine(sbDet, title, sleepItem.getEventStart(), sleepItem.getEventEnd(), sleepItem.getTitle());
				}

				step = 9;
				// Awake line: only label, time range and duration.
				if(type == 1){
					CardItem awakeItem = (CardItem)item;

					//Only period, because there is no sleep
					step = 10;
					appendTimeLine(sbDet, this.resources.getString(R.string.main_tab_no_sleep_title),
							awakeItem.getEventStart(), awakeItem.getEventEnd(), awakeItem.getTitle());
				}

				step = 11;
				// Event line: the detail note as label, with the gap text in brackets.
				if(type == 3){
					DetailItem recordItem = (DetailItem)item;

					description = recordItem.getNote();
					itemTitle = recordItem.getTitle();
					itemTags = recordItem.getTags();

					//Add event range
					step = 12;
					appendTimeLine(sbDet, recordItem.getDetailNote(), recordItem.getEventStart(), recordItem.getEventEnd(), recordItem.getSubtitle());
				}

				step = 13;
				// Empty values and empty tag lists add nothing, so a link item itself adds no
				// details.
				appendDetails(sbDet, itemTitle, description, itemTags);

				//The last item closes the text of the current link.
				step = 30;
				// The last item hands the collected text to the current link; other items are
				// followed by a blank line.
				if(i == this.items.size() - 1){
					if(linkIndex >= 0 && sbDet.length() > 0){
						LinkItem linkItem = (LinkItem)this.items.get(linkIndex);
						linkItem.setLink(sbDet.toString());
					}
				}else {
					sbDet.append('\n').append('\n');
				}
			}
		} catch (Exception e) {
			this.tracer.setMethodName(244);
			throw new RuntimeException(this.tracer.describeError(step, e));
		}
	}

	/**
	 * Update the summary of the current day if there is one.
	 */
	@TargetApi(Build.VERSION_CODES.N)
	private void updateSummaryItem() {
		this.tracer.setMethodName(125);
		double step = 1;

		try {
			// No day summary has been created yet, so there is nothing to finish.
			if (this.summaryIndex == -1) return;

			step = 2;
			String temp = this.timeFormatter.formatMillisDuration(this.noSleepMillis, true);

			String temp4 = String.format(this.resources.getString(R.string.main_tab_result_no_sleep), temp);

			step = 3;
			// Cast holds because summaryIndex is only set to a StandardsItem created in
			// addDateHeader, before the final sort.
			StandardsItem summaryItem = (StandardsItem) this.items.get(this.summaryIndex);

			String text = summaryItem.getTitle();
			int age = summaryItem.getPosition();

			step = 4;
			// Texts of addTagResults and addTagStats for this day share the title, so they are
			// added to the description and removed from the leftovers.
			TextBuffer buffer = this.pendingTexts.get(text);

			if (buffer != null) {
				step = 5;
				temp4 += this.resources.getString(R.string.str_br) + buffer.getBuilder().toString();

				this.pendingTexts.remove(text);
			}

			step = 6;
			Spanned description;
			if (AppUtils.isAndroid7OrLater())
				description = Html.fromHtml(temp4, Html.FROM_HTML_MODE_LEGACY);
			else
				description = Html.fromHtml(temp4);

			step = 7;
			summaryItem.setDescription(description);

			step = 8;
			// Totals use standard types 5 (all sleep), 4 (night), 6 (day) and -1 (awake, so no
			// icon).
			StandardGroup sleepStandards = new StandardGroup();
			sleepStandards.setFirst(buildDurationText(this.nightMillis + this.dayMillis, 5, R.string.main_tab_result_all_sleep, age));

			step = 9;
			sleepStandards.setFourth(buildDurationText(this.nightMillis, 4, R.string.main_tab_result_night_sleep, age));

			step = 10;
			sleepStandards.setThird(buildDurationText(this.dayMillis, 6, R.string.main_tab_result_day_sleep, age));

			step = 10.1;
			sleepStandards.setFifth(buildDurationText(this.noSleepMillis, -1, R.string.main_tab_result_no_sleep, age));

			step = 11;
			// Numeric mode uses the short count text; otherwise the count goes into the day-sleep
			// wording.
			String textA;
			if (this.numericDates)
				textA = this.resources.getQuantityString(R.plurals.count_raz,
						this.dayNapCount, this.dayNapCount);
			else
				textA = String.format(this.resources.getString(R.string.main_tab_result_count_day_sleep),
						String.valueOf(this.dayNapCount));

			step = 11.1;
			Spanned textB;
			if (AppUtils.isAndroid7OrLater())
				textB = Html.fromHtml(textA, Html.FROM_HTML_MODE_LEGACY);
			else
				textB = Html.fromHtml(textA);

			step = 12;
			int type = 0;

			// The nap-count icon is only looked up with sleep standards on; type 0 leaves the
			// default background.
			if (this.displaySettings.getSleep())
				type = this.valueCalculator.getValueIcon(2, age, this.dayNapCount);

			step = 13;
			StandardValue napCountValue = new StandardValue();
			napCountValue.setTextAndBackground(textB, type);

			step = 14;
			napCountValue.setTypeCountValue(2, age, this.dayNapCount);

			step = 15;
			sleepStandards.setSecond(napCountValue);

			// Day row key: midnight of the summary's stable id, matching the keys addTagResults
			// uses, so sleep and tag cells of a day share one row.
			if (this.statsEnabled) {
				step = 16.1;
				long time = AppUtils.parseDateToMillis(AppUtils.formatDate("dd.MM.yyyy", this.items.get(this.summaryIndex).getStableId()), true);

				accumulateStat(
						"\u0414\u043d\u0435\u0432\u043d\u044b\u0445 \u0441\u043d\u043e\u0432",
						time,
						this.resources.getQuantityString(R.plurals.count_raz, this.dayNapCount, this.dayNapCount),
						this.dayNapCount, 0d, null, null);

				step = 16.2;
				accumulateStat("\u041e\u0431\u0449\u0438\u0439 \u0441\u043e\u043d", time,
						this.timeFormatter.formatMillisDuration(this.nightMillis + this.dayMillis, false),
						1, null, (this.nightMillis + this.dayMillis), null);
				step = 16.3;
				accumulateStat("\u041d\u043e\u0447\u043d\u043e\u0439 \u0441\u043e\u043d", time,
						this.timeFormatter.formatMillisDuration(this.nightMillis, false),
						1, null, this.nightMillis, null);
				step = 16.4;
				accumulateStat("\u0414\u043d\u0435\u0432\u043d\u043e\u0439 \u0441\u043e\u043d", time,
						this.timeFormatter.formatMillisDuration(this.dayMillis, false),
						1, null, this.dayMillis, null);
				step = 16.5;
				accumulateStat("\u0411\u043e\u0434\u0440\u0441\u0442\u0432\u043e\u0432\u0430\u043d\u0438\u0435", time,
						this.timeFormatter.formatMillisDuration(this.noSleepMillis, false),
						1, null, this.noSleepMillis, null);
			}

			step = 16;
			// Standards are set last, after all texts were built.
			StandardsItem summaryStandardsItem = (StandardsItem) this.items.get(this.summaryIndex);
			summaryStandardsItem.setStandards(sleepStandards);
		} catch (Exception e) {
			throw new RuntimeException(this.tracer.describeError(step, e));
		}
	}

	/**
	 * Fill the row of average values per date.
	 */
	private void computeAverages(){
		double step = 1;
		try {
			//Sum each column over the dates, then average over the dates that have a value.
			Set<Long> dKeys = this.statsByPeriod.keySet();

			// Column set after pruning, so removed sleep columns get no average.
			step = 2;
			Set<String> columns = this.statColumns.keySet();

			// The average row only exists when getStatsTable added it, that is when there was at
			// least one row.
			SparseArray<Stat> avg = this.statsByPeriod.get(-this.avgPeriodKey);
			if(avg != null) {
				for (long key : dKeys) {
					step = 3;
					SparseArray<Stat> datesRes = this.statsByPeriod.get(key);

					// The overall and average rows are left out, so only real dates count.
					if (key == -this.avgPeriodKey || key == -this.allPeriodKey || datesRes == null)
						continue;

					step = 4;
					for (String title : columns) {
						step = 5;
						Integer ind = this.statColumns.get(title);
						if(ind != null) {
							step = 6;
							Stat s = datesRes.get(ind.intValue(), null);
							// The default is a fresh empty Stat, which is stored only once a real
							// cell was added to it.
							Stat avgStat = avg.get(ind.intValue(), new Stat());

							step = 7;
							if(s != null){
								avgStat.valueTotal += s.valueTotal;
								avgStat.amountTotal += s.amountTotal;
								avgStat.durationTotal += s.durationTotal;

								// Only cells with a count above zero count as a date; for example
								// naps of 2, 4 and 0 give entryCount 2 and an average of 3.
								if(s.amountTotal > 0) avgStat.entryCount++;

								// The note of the last contributing date is kept, used as unit
								// text for values.
								avgStat.note = s.note;

								avg.put(ind.intValue(), avgStat);
							}
						}
					}
				}

				step = 8;
				for (String title : columns) {
					step = 9;
					Integer ind = this.statColumns.get(title);
					if(ind != null){
						step = 10;
						// The four duration columns show an average duration; all other columns
						// show average counts.
						boolean isDuration = title.equals("\u041e\u0431\u0449\u0438\u0439 \u0441\u043e\u043d")
								|| title.equals("\u0411\u043e\u0434\u0440\u0441\u0442\u0432\u043e\u0432\u0430\u043d\u0438\u0435")
								|| title.equals("\u041d\u043e\u0447\u043d\u043e\u0439 \u0441\u043e\u043d")
								|| title.equals("\u0414\u043d\u0435\u0432\u043d\u043e\u0439 \u0441\u043e\u043d");

						step = 11;
						Stat s = avg.get(ind.intValue(), null);
						String label = null;

						if(s.entryCount > 0){
							if(isDuration){
								step = 12;
								// Sleep cells pass count 1, so this is the total duration divided
								// by the number of dates with data.
								label = this.timeFormatter.formatMillisDuration(s.durationTotal / s.entryCount, false);
							}else {
								step = 13;
								// Tag columns average both the count and the numeric value over
								// the dates that had the tag.
								double valueAvg = s.valueTotal / (double)s.entryCount;
								double amountAvg = s.amountTotal / (double)s.entryCount;

								step = 14;
								label = String.format(this.resources.getString(R.string.main_tab_result_avg),
										AppUtils.formatNumber(amountAvg));

								// A positive average value adds value, unit and count through the
								// avg-amount resource; otherwise only the average count is shown.
								if(valueAvg > 0) {
									step = 15;
									String note = "";

									if(AppUtils.hasText(s.note)){
										note = " " + s.note;
									}

									label = String.format(this.resources.getString(R.string.main_tab_result_avg_amount),
											AppUtils.formatNumber(valueAvg),
											note,
											label);
								}
							}
						}

						step = 16;
						s.label = label;
					}
				}
			}
		} catch (Exception e) {
			this.tracer.setMethodName(84);
			throw new RuntimeException(this.tracer.describeError(step, e));
		}
	}
	//endregion
}
