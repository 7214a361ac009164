/*
 * Holds one date-and-time selection for an EditText and lets the user change it through the
 * platform date and time dialogs. A factory reads the start value from the EditText tag
 * (milliseconds as text), and loadFromMillis splits it into the day, month, year, hour, minute and
 * second fields and the shared calendar. Each dialog callback writes its picked part into the
 * calendar and fills the rest from those fields. It then passes the resulting milliseconds to the
 * listener with the bound set through setBound, so setListener must come before a dialog is shown
 * for the result to arrive.
 */
package ru.NorneNia.BabyLife.App.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import ru.NorneNia.BabyLife.App.R;

/**
 * Выбор даты и времени.
 */
public class DateTimePicker {

    // ===== СОСТОЯНИЕ ВЫБОРА =====
    private Context context;
    /**
     * Shared by both dialogs: it seeds their initial values and receives each pick, so a later
     * dialog opens on the calendar's current value.
     */
    private GregorianCalendar calendar;
    /**
     * Components captured when the picker is built, with month zero-based as in Calendar; the
     * callbacks reuse them for the part their dialog does not ask for, and nothing updates them
     * afterwards.
     */
    private int day;
    private int month;
    private int year;
    private int hour;
    private int minute;
    private int second;
    private DateTimeListener listener;
    /**
     * Tells the listener which end of a range the value belongs to; DATE_START unless setBound is
     * called.
     */
    private DateField bound;


    // ===== ИНТЕРФЕЙС СОБЫТИЯ =====
    public interface DateTimeListener {

        /**
         * unixTime carries calendar milliseconds since the epoch, not seconds.
         */
        void onDateTimeSet(DateField bound, long unixTime);
    }


    // ===== ENUM ДЛЯ ОБОЗНАЧЕНИЯ ГРАНИЦЫ =====
    public enum DateField {
        DATE_START,
        DATE_END
    }


    // ===== СЛУШАТЕЛЬ ВЫБОРА ДАТЫ =====
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            // Combines the picked date with the hour, minute and second captured at creation;
            // MILLISECOND is not set, so it keeps whatever the calendar already held.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);

            // Without a listener the pick only changes the calendar.
            if (listener != null) {
                listener.onDateTimeSet(bound, calendar.getTimeInMillis());
            }
        }
    };


    // ===== СЛУШАТЕЛЬ ВЫБОРА ВРЕМЕНИ =====
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minuteVal) {

            // The date comes from the day, month and year fields captured at creation rather than
            // from the calendar, so it does not reflect a date chosen in the date dialog.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minuteVal);
            calendar.set(Calendar.SECOND, second);

            if (listener != null) {
                listener.onDateTimeSet(bound, calendar.getTimeInMillis());
            }
        }
    };


    // ===== ПРИВАТНЫЙ КОНСТРУКТОР =====
    private DateTimePicker(Context context, long unixTime) {
        this.context = context;
        this.bound = DateField.DATE_START;
        loadFromMillis(unixTime);
    }


    // ===== ФАБРИЧНЫЕ МЕТОДЫ =====
    public static DateTimePicker createFromTag(Context context, EditText editText) {

        // Zero means no stored value, and loadFromMillis then falls back to the current time; the
        // tag is read through toString, so a non-numeric tag makes Long.valueOf throw
        // NumberFormatException.
        long unixTime = 0;
        if (editText.getTag(R.id.tag_select_date) != null) {
            unixTime = Long.valueOf(editText.getTag(R.id.tag_select_date).toString());
        }

        return new DateTimePicker(context, unixTime);
    }

    public static DateTimePicker createWithDefault(Context context, EditText editText, long defaultTime) {

        long unixTime = 0;
        if (editText.getTag(R.id.tag_select_date) != null) {
            unixTime = Long.valueOf(editText.getTag(R.id.tag_select_date).toString());
        }

        // A missing tag and a tag of 0 both fall back to defaultTime; if that is 0 as well, the
        // current time is used.
        if (unixTime == 0) {
            unixTime = defaultTime;
        }

        return new DateTimePicker(context, unixTime);
    }


    // ===== ЗАГРУЗКА ДАННЫХ ИЗ МИЛЛИСЕКУНД =====
    private void loadFromMillis(long unixTime) {

        // Zero is the marker for no value, so the epoch itself can never be loaded.
        if (unixTime == 0) {
            // Используем текущее время
            calendar = new GregorianCalendar(TimeZone.getDefault());
            day = calendar.get(Calendar.DAY_OF_MONTH);
            month = calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            second = calendar.get(Calendar.SECOND);

        } else {
            // Разбираем дату и время из отформатированной строки
            String datePattern = "dd.MM.yyyy HH:mm:ss";
            String timeVal = AppUtils.formatDate(datePattern, unixTime);

            // Fixed offsets into the "dd.MM.yyyy HH:mm:ss" text: day at 0-1, month at 3-4, year at
            // 6-9, hour 11-12, minute 14-15, second 17-18; month text "03" becomes 2 because
            // Calendar months start at 0, and these offsets must change with the pattern.
            day = Integer.valueOf(timeVal.substring(0, 2));
            month = Integer.valueOf(timeVal.substring(3, 5)) - 1;
            year = Integer.valueOf(timeVal.substring(6, 10));
            hour = Integer.valueOf(timeVal.substring(11, 13));
            minute = Integer.valueOf(timeVal.substring(14, 16));
            second = Integer.valueOf(timeVal.substring(17, 19));

            // Создаём календарь с извлечённым временем
            calendar = new GregorianCalendar(year, month, day, hour, minute, second);
        }
    }


    // ===== УСТАНОВКА СЛУШАТЕЛЯ =====
    public DateTimePicker setListener(DateTimeListener listener) {
        // Returns this so calls can be chained after a factory method.
        this.listener = listener;
        return this;
    }


    // ===== УСТАНОВКА ГРАНИЦЫ =====
    public DateTimePicker setBound(DateField field) {
        this.bound = field;
        return this;
    }


    // ===== ПОКАЗ ДИАЛОГА ВЫБОРА ДАТЫ =====
    public void showDatePicker() {

        // The dialog opens on the calendar's current date, which after a pick is the last chosen
        // value.
        new DatePickerDialog(context,
                R.style.DatePickerStyleDialog,
                dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        ).show();
    }


    // ===== ПОКАЗ ДИАЛОГА ВЫБОРА ВРЕМЕНИ =====
    public void showTimePicker() {

        new TimePickerDialog(context,
                R.style.DatePickerStyleDialog,
                timeSetListener,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true // 24-часовой формат
        ).show();
    }

}
