/*
 * Shows one measured value against the stored standard ranges. The kid id, month count and value
 * come from the host activity's intent extras and are read once when the view is created. Each
 * onResume then fills the labels from string resources and StandardsManager and rebuilds the table
 * of ranges from the database. The standard type looked up for kidId decides how the value and the
 * range bounds are formatted, and whether ranges are queried by value or by month. The standard
 * group decides the percentile labels and a trailing row.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.cache.StandardsManager;
import ru.NorneNia.BabyLife.App.dao.StandardDao;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.Standard;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class StandardValueFragment extends Fragment implements View.OnClickListener {

  private Activity activity;
  private Context context;
  private View rootView;
  private ErrorReporter tracer;
  private LayoutInflater inflater;

  /**
   * When an extra is missing, both ints default to -1 and value to 0.0; with no extras at all the
   * fields keep Java's zero defaults.
   */
  private int kidId;
  private int monthCount;
  private double value;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_standard_value, null);
    context = rootView.getContext();
    // The arguments are read from the activity's intent rather than fragment arguments, so the
    // view's context must be an Activity or this cast throws.
    activity = (Activity) this.context;
    this.inflater = inflater;
    tracer = new ErrorReporter(context);
    tracer.setClassName(167);
    tracer.setMethodName(0);
    readArgsAndBind();
    return rootView;
  }

  private void readArgsAndBind() {
    tracer.setMethodName(1);
    double stageNum = 1;
    try {
      final Button btn = rootView.findViewById(R.id.card_button_close);
      stageNum = 2;
      final String ARG_KID_ID = tracer.resolveText(165);
      final String ARG_MONTH_COUNT = tracer.resolveText(166);
      final String ARG_VALUE = tracer.resolveText(33);
      stageNum = 3;
      Bundle args = activity.getIntent().getExtras();
      if (args != null) {
        kidId = args.getInt(ARG_KID_ID, -1);
        monthCount = args.getInt(ARG_MONTH_COUNT, -1);
        value = args.getDouble(ARG_VALUE, 0.0);
      }
      btn.setOnClickListener(this);
    } catch (Exception e) {
      tracer.emailReport(stageNum, e);
    }
  }

  @Override
  public void onClick(View v) {
    tracer.setMethodName(27);
    double stageNum = 1;
    try {
      if (v.getId() == R.id.card_button_close) {
        stageNum = 2;
        // Finishes the whole host activity, not only this fragment.
        activity.finish();
      }
    } catch (Exception e) {
      tracer.emailReport(stageNum, e);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Refills everything on each resume, which is why the table is emptied before rows are added.
    fillStandardView();
  }

  /**
   * FROM_HTML_MODE_LEGACY exists only from API 24, so each fromHtml call checks the version and
   * falls back to the one-argument form below it.
   */
  @TargetApi(24)
  private void fillStandardView() {
    tracer.setMethodName(55);
    double stageNum = 1;
    try {
      String text;

      text = String.format(getString(R.string.standard_count_month), String.valueOf(monthCount));
      Spanned spTextCount;
      if (AppUtils.isAndroid7OrLater())
        spTextCount = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
      else
        spTextCount = Html.fromHtml(text);
      TextView textCountView = rootView.findViewById(R.id.standard_count_month_id);
      textCountView.setText(spTextCount);

      stageNum = 3;
      text = getString(R.string.standard_info_comment);
      Spanned spTextCount1;
      if (AppUtils.isAndroid7OrLater())
        spTextCount1 = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
      else
        spTextCount1 = Html.fromHtml(text);
      TextView tvCount1 = rootView.findViewById(R.id.standard_info_comment_id);
      tvCount1.setText(spTextCount1);

      stageNum = 4;
      StandardsManager standard = new StandardsManager(context);
      AppUtils appUtils = new AppUtils(context);

      stageNum = 4.1;
      text = String.format(getString(R.string.standard_name), standard.getSleepLabel(kidId));
      Spanned spText2;
      if (AppUtils.isAndroid7OrLater())
        spText2 = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
      else
        spText2 = Html.fromHtml(text);
      TextView tvText2 = rootView.findViewById(R.id.standard_name_id);
      tvText2.setText(spText2);

      stageNum = 5;

      String month;
      // Type 1 is minutes shown as a duration, 2 and 3 use the standard_value_sm and
      // standard_value_kg formats, 4 a whole number, 5 a teeth label, and any other type the raw
      // double.
      int standardType = standard.getStandardType(kidId);
      switch (standardType) {
        case 2:
          stageNum = 6.3;
          month = String.format(getString(R.string.standard_value_sm), String.valueOf(value));
          break;

        case 3:
          stageNum = 6.4;
          month = String.format(getString(R.string.standard_value_kg), String.valueOf(value));
          break;

        case 4:
          stageNum = 6.5;
          // The cast truncates toward zero, so 3.9 is shown as 3.
          month = String.valueOf((int)value);
          break;

        case 1:
          stageNum = 6.1;

          // The cast happens before the multiplication, so fractions of a minute are dropped: 90.7
          // becomes 90 minutes, that is 5,400,000 ms.
          long timeMillis = (long)value * 60000;
          stageNum = 6.2;
          month = appUtils.formatMillisDuration(timeMillis, false);
          break;

        case 5:
          stageNum = 6.6;
          month = standard.getTeethLabel(2, (int)value);
          break;

        default:
          stageNum = 6.7;
          month = String.valueOf(value);
      }

      stageNum = 7;
      text = String.format(getString(R.string.standard_value), month);
      Spanned spText3;
      if (AppUtils.isAndroid7OrLater())
        spText3 = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
      else
        spText3 = Html.fromHtml(text);
      TextView tvText3 = rootView.findViewById(R.id.standard_value_id);
      tvText3.setText(spText3);

      stageNum = 8;
      TableLayout tlMain = rootView.findViewById(R.id.standard_table_value_id);
      // Emptied first because onResume runs again on every return to this screen and would
      // otherwise append duplicate rows.
      tlMain.removeAllViews();

      stageNum = 9;

      final AppDatabase db = BabyLifeApp.getInstance().getDatabase();
      stageNum = 10;

      List<Standard> standardList;
      final StandardDao standardDao = db.getEventDao();
      // Type 5 looks up ranges by the value itself; every other type looks them up by month count.
      if (standardType == 5) {
        stageNum = 11.1;
        standardList = standardDao.findByTypeAndValue(kidId, value);
      } else {
        stageNum = 11.2;
        standardList = standardDao.findByTypeAndMonth(kidId, monthCount);
        stageNum = 11.2;
      }

      int standardGroup = standard.getStandardGroup(kidId);
      stageNum = 12;
      // When nothing is found only the not-found row is shown, and the trailing row for groups 1
      // and 3 is skipped.
      if (standardList.size() == 0) {
        stageNum = 12.1;
        View trValues = inflater.inflate(R.layout.tablerow_stanndard_no_found, null);
        stageNum = 12.2;
        tlMain.addView(trValues);
      } else {
        stageNum = 13;
        double start, end;
        String strValueStart, strValueEnd;
        for (Standard oItem : standardList) {
          stageNum = 13.1;
          boolean addNewRow = true;
          // A row is inflated for every standard, even when type 5 later decides not to add it.
          View trValues = inflater.inflate(R.layout.tablerow_stanndard_value, null);
          stageNum = 13.2;
          final LinearLayout llValue = trValues.findViewById(R.id.standard_value_color);
          final TextView tvLabel = trValues.findViewById(R.id.standard_value_color_text);
          final TextView tvStart = trValues.findViewById(R.id.standard_value_from);
          final TextView tvEnd = trValues.findViewById(R.id.standard_value_to);

          stageNum = 13.3;
          // The colour strip depends on the entry's value type.
          llValue.setBackgroundResource(standard.getPercentileIcon(oItem.getValueType()));
          stageNum = 13.4;
          start = oItem.getValueStart();
          end = oItem.getValueEnd();
          // Bounds follow the value's own formatting, except for type 5, whose bounds are the
          // entry's start and end months; types 2, 3 and any other type show the plain double.
          if (standardType == 1) {
            stageNum = 13.6;
            strValueStart = appUtils.formatMillisDuration((long)start * 60000, false);
            stageNum = 13.8;
            strValueEnd = appUtils.formatMillisDuration((long)end * 60000, false);
          } else if (standardType == 4) {
            stageNum = 13.9;
            strValueStart = String.valueOf((int)start);
            strValueEnd = String.valueOf((int)end);
          } else if (standardType == 5) {
            stageNum = 13.11;
            strValueStart = String.format(getString(R.string.standard_value_month), String.valueOf(oItem.getMonStart()));
            strValueEnd = String.format(getString(R.string.standard_value_month), String.valueOf(oItem.getMonEnd()));
            // Only entries whose value type equals the measured value are kept; for value 4, rows
            // with value type 4 stay and the rest are dropped.
            addNewRow = (value == oItem.getValueType());
          } else {
            stageNum = 13.12;
            strValueStart = String.valueOf(start);
            // An end of exactly 300 is shown as "---" instead of the number.
            if (end == 300) strValueEnd = "---";
            else strValueEnd = String.valueOf(end);
          }

          stageNum = 13.13;
          tvStart.setText(strValueStart);
          tvEnd.setText(strValueEnd);
          stageNum = 13.14;
          // Only group 2 writes the percentile label into the colour cell; other groups keep the
          // layout's text.
          if (standardGroup == 2) {
            strValueStart = standard.getPercentileLabel(oItem.getValueType());
            stageNum = 13.15;
            tvLabel.setText(strValueStart);
          }
          stageNum = 13.16;
          if (addNewRow) {
            tlMain.addView(trValues);
          }
        }
        // добавим строку, когда данные по нормам ненужны или неизвестны
        stageNum = 14;
        // Only groups 1 and 3 get the extra row after the ranges; any other group adds nothing.
        switch (standardGroup) {
          case 1:
          case 3:
            View trValues = inflater.inflate(R.layout.tablerow_stanndard_no_norm, null);
            tlMain.addView(trValues);
            break;
        }
      }
    } catch (Exception e) {
      tracer.emailReport(stageNum, e);
    }
  }
}
