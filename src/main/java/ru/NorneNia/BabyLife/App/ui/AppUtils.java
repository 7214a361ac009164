package ru.NorneNia.BabyLife.App.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.NorneNia.BabyLife.App.AppState;
import ru.NorneNia.BabyLife.App.R;

/** Вспомогательные методы */
public final class AppUtils {

    //region Fields

    /** Класс для работы с ресурсами */
    private Resources resources;

    /** Журнал ошибок */
    private ErrorReporter tracker;

    //endregion

    //region Public methods

    /**
     *  Конструктор класса
     * @param context Контекст
     */
    public AppUtils(Context context) {
        // Only formatMillisDuration, formatTimeSpan and getMonthsBetween use this instance state.
        // Each sets its own method code on the tracker before working, so the codes set here are
        // overwritten on first use.
        this.resources = context.getResources();
        this.tracker = new ErrorReporter(context);
        this.tracker.setClassName(52);
        this.tracker.setMethodName(0);
    }

    /**
     *  Функция для нахождения значения функции по заданным точкам
     * @param x Аргумент
     * @param x0 Нижняя граница аргумента
     * @param x1 Верхняя граница аргумента
     * @param f_x0 Нижняя граница значения
     * @param f_x1 Верхняя граница значения
     * @return значение функции
     */
    public static double interpolate(float x, double x0, double x1, double f_x0, double f_x1) {
        // Linear interpolation through (x0, f_x0) and (x1, f_x1). For example, x = 5, x0 = 0, x1 =
        // 10, f_x0 = 2, f_x1 = 4 gives 2 + 2 * 0.5 = 3. An x outside [x0, x1] extrapolates, and x1
        // == x0 yields NaN or an infinity rather than an exception.
        return f_x0 + (f_x1 - f_x0) * ((x - x0) / (x1 - x0));
    }

    /**
     *  Функция вычисления количества месяцев между двумя датами
     * @param fromDate Дата начала
     * @param toDate Дата окончания
     * @return Количество месяцев между датами
     */
    public int getMonthsBetween(long fromDate, long toDate) {
        // Counts whole months only. For example, 20.11.2019 to 05.02.2020 gives 2: the day borrow
        // makes the end month January, the year borrow adds 12, so 12 + (1 - 11) + 0 = 2.
        tracker.setMethodName(53);
        try {
            int toDay = Integer.valueOf(formatDate("dd", toDate));
            int toMonth = Integer.valueOf(formatDate("MM", toDate));
            int toYear = Integer.valueOf(formatDate("yyyy", toDate));
            int fromDay = Integer.valueOf(formatDate("dd", fromDate));
            int fromMonth = Integer.valueOf(formatDate("MM", fromDate));
            int fromYear = Integer.valueOf(formatDate("yyyy", fromDate));

            int monthBorrow = 0;

            // A last month that is not complete does not count, so the end month steps back when
            // the end day is before the start day.
            if (toDay < fromDay) {
                toMonth--;
            }

            if (toMonth < fromMonth) {
                monthBorrow += 12;
                toYear--;
            }

            int months = monthBorrow + (toMonth - fromMonth) + (toYear - fromYear) * 12;
            return months;
        } catch (Exception e) {
            // Any parse or format failure is rethrown unchecked with the tracker's description at
            // stage 1.0.
            throw new RuntimeException(tracker.describeError(1.0, e));
        }
    }

    /**
     *  Функция для нахождения значения функции по заданным точкам
     * @param x Аргумент
     * @param x0 Нижняя граница аргумента
     * @param x1 Верхняя граница аргумента
     * @param f_x0 Нижняя граница значения
     * @param f_x1 Верхняя граница значения
     * @return значение функции
     */
    public static double interpolate(long x, double x0, double x1, double f_x0, double f_x1) {
        // Same formula as the float overload. x is widened to double before the division.
        return f_x0 + (f_x1 - f_x0) * ((x - x0) / (x1 - x0));
    }

    /**
     * Функция для получения цвета атрибута темы приложения по его номеру
     * @param context Контекст
     * @param attribute Идентификатор атрибута
     * @return Цвет атрибута
     */
    public static int resolveThemeAttr(Context context, int attribute) {
        TypedValue typedValue = new TypedValue();
        // Passing true resolves references, so data holds the final value. If the theme lacks the
        // attribute, data keeps its initial 0.
        context.getTheme().resolveAttribute(attribute, typedValue, true);
        return typedValue.data;
    }

    /**
     *  Функция для конвертации логического значения в целочисленное
     * @param value Логическое значение
     * @return Целочисленное значение (если значение true - 1, если false - 0)
     */
    public static int boolToInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     *  Функция добавления к дате указанного количества временных единиц
     * @param time Исходная дата
     * @param minutes Добавляемое количество минут
     * @param hours Добавляемое количество часов
     * @param days Добавляемое количество дней
     * @param months Добавляемое количество месяцев
     * @return Полученоая дата (в формате Unix-timestamp)
     */
    public static long addToTime(long time, int minutes, int hours, int days, int months) {
        // The calendar is lenient and each get() normalizes the previous set(), so overflow
        // carries into higher fields. Negative amounts subtract. Months are applied last: 31
        // January plus one month gives 3 March in a non-leap year.
        Calendar cal = Calendar.getInstance();

        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + hours);
        cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + minutes);
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) + days);
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + months);

        return cal.getTimeInMillis();
    }

    /**
     *  Функция разбора даты
     * @param date Входная дата в формате "дд.мм.гггг чч:мм:сс"
     * @param dateOnly Флаг, показывающий разбирать только дату или дату и время
     * @return Разобранная дата в формате Unix-timestamp
     */
    public static long parseDateToMillis(String date, boolean dateOnly) {
        // Reads fixed character positions of "dd.MM.yyyy HH:mm:ss". For example, in "05.03.2021
        // 14:07:09" the year is chars 6-9 and the hour is chars 11-12. Input shorter than 10
        // characters, or with a time part shorter than 19, throws StringIndexOutOfBoundsException.
        int hh = 0;
        int mm = 0;
        int ss = 0;
        if (date.length() > 10 && !dateOnly) {
            hh = Integer.parseInt(date.substring(11, 13));
            mm = Integer.parseInt(date.substring(14, 16));
            ss = Integer.parseInt(date.substring(17, 19));
        }

        // GregorianCalendar months are zero-based, hence the minus 1. The result is in the default
        // time zone, with milliseconds set to 0.
        return new GregorianCalendar(Integer.parseInt(date.substring(6, 10)),
                Integer.parseInt(date.substring(3, 5)) - 1,
                Integer.parseInt(date.substring(0, 2)),
                hh,
                mm,
                ss).getTimeInMillis();
    }

    /**
     *  Функция конвертации дробного числа в строку
     * @param value Значение
     * @return Строковое значение числа
     */
    public static String formatNumber(double value) {
        // Only non-zero whole numbers lose their decimals: 3.0 gives "3", while 0.0 gives "0.00".
        // 2.5 gives "2.50", with the locale's decimal separator. Values beyond int range saturate
        // in the cast, so they always get two decimals.
        int intValue = (int)value;
        if ((value - intValue) == 0 && intValue != 0) {
            return String.valueOf(intValue);
        }
        return String.format(Locale.getDefault(), "%.2f", value);
    }

    /**
     *  Функция для получения текстового представления разницы между датами
     * @param context Контекст
     * @param from Дата начала
     * @param to Дата окончания
     * @param full Флаг полного или сокращенного написания
     * @return Разница между датами (годы, месяцы и дни) в правильном числе
     */
    public static String formatDateDifference(Context context, long from, long to, boolean full) {
        // Splits the span into years, months and days with borrowing. For example, 20.01.2021 to
        // 05.03.2021: the end day 5 is before 20, so February (28 days) is borrowed, giving 1
        // month and 28 - 15 = 13 days.
        try {
            Resources resources = context.getResources();
            int toDay = Integer.valueOf(AppUtils.formatDate("dd", to));
            int toMonth = Integer.valueOf(AppUtils.formatDate("MM", to));
            int toYear = Integer.valueOf(AppUtils.formatDate("yyyy", to));
            int fromDay = Integer.valueOf(AppUtils.formatDate("dd", from));
            int fromMonth = Integer.valueOf(AppUtils.formatDate("MM", from));
            int fromYear = Integer.valueOf(AppUtils.formatDate("yyyy", from));

            // Месяцы из 30 и из 31 дня
            List<Integer> monthSource4 = new ArrayList<>();
            monthSource4.add(4);
            monthSource4.add(6);
            monthSource4.add(9);
            monthSource4.add(11);
            List<Integer> monthSource3 = new ArrayList<>();
            monthSource3.add(1);
            monthSource3.add(3);
            monthSource3.add(5);
            monthSource3.add(7);
            monthSource3.add(8);
            monthSource3.add(10);
            monthSource3.add(12);

            // The days borrowed are the length of the month before the end month. For February
            // this uses the Gregorian leap-year rule applied to the end year.
            int dayBorrow = 0;
            if (toDay < fromDay) {
                int xMonth = toMonth - 1;
                // An end date in January borrows from December.
                if (xMonth == 0) {
                    xMonth = 12;
                }
                if (monthSource4.indexOf(xMonth) >= 0) {
                    dayBorrow = 30;
                } else {
                    if (monthSource3.indexOf(xMonth) >= 0) {
                        dayBorrow = 31;
                    } else {
                        if ((toYear % 4 == 0 && toYear % 100 != 0) || toYear % 400 == 0) {
                            dayBorrow = 29;
                        } else {
                            dayBorrow = 28;
                        }
                    }
                }
                toMonth--;
            }

            int monthBorrow = 0;
            if (toMonth < fromMonth) {
                monthBorrow += 12;
                toYear--;
            }

            int days = dayBorrow + (toDay - fromDay);
            int months = monthBorrow + (toMonth - fromMonth);
            int years = toYear - fromYear;

            String formattedIntervalYears = "";
            // Years and months are left out when zero. Days are always appended, even 0.
            if (years > 0) {
                if (full) {
                    formattedIntervalYears = resources.getQuantityString(R.plurals.count_year, years, years);
                } else {
                    formattedIntervalYears = resources.getQuantityString(R.plurals.count_mini_year, years, years);
                }
            }

            if (months > 0) {
                String prefixMm = "";
                if (hasText(formattedIntervalYears)) {
                    prefixMm = ", ";
                }
                if (full) {
                    formattedIntervalYears += prefixMm + resources.getQuantityString(R.plurals.count_month, months, months);
                } else {
                    formattedIntervalYears += prefixMm + String.format(resources.getString(R.string.mini_mm), String.valueOf(months));
                }
            }

            String prefixDd = "";
            if (hasText(formattedIntervalYears)) {
                // The localized "and" joins the days to whatever precedes them, while ", "
                // separates years from months.
                prefixDd = " " + resources.getString(R.string.tab_kid_difference_and) + " ";
            }

            if (full) {
                formattedIntervalYears += prefixDd + resources.getQuantityString(R.plurals.count_day, days, days);
            } else {
                formattedIntervalYears += prefixDd + String.format(resources.getString(R.string.mini_day), String.valueOf(days));
            }

            return formattedIntervalYears;
        } catch (Exception e) {
            // Any failure, including a missing resource, yields an empty string instead of an
            // exception.
            return "";
        }
    }

    /**
     *  Функция для получения строкового значения параметра
     * @param context Контекст
     * @param settingName Наименование параметра
     * @param defaultValue Значение параметра по умолчанию
     * @return Строковое значение параметра
     */
    public static String getStringSetting(Context context, String settingName, String defaultValue) {
        // Every setting accessor in this class reads and writes the same private file
        // "BabyLifeSettings". A different name would address a separate store.
        SharedPreferences sharedPreferences = context.getSharedPreferences("BabyLifeSettings", Context.MODE_PRIVATE);
        return sharedPreferences.getString(settingName, defaultValue);
    }

    /**
     *  Функция преобразования стека вызовов в строку
     * @param ex Исключение с заданным стеком
     * @return Строка со стеком вызовов
     */
    public static String stackTraceToString(Exception ex) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(stream);
        ex.printStackTrace(ps);
        // Closing flushes the PrintStream into the byte buffer before it is read. toString decodes
        // with the platform default charset.
        ps.close();
        return stream.toString();
    }

    /**
     * Функция форматирования текущей даты по заданному шаблону
     * @param pattern Шаблон для форматирования
     * @return Отформатированная дата
     */
    public static String formatCurrentDate(String pattern) {
        return formatDate(pattern, System.currentTimeMillis());
    }

    /**
     *  Функция обрезки текста до заданной длины с заменой переводов строк на пробелы
     * @param text Исходный текст
     * @param maxLength Максимальная длина
     * @return Обрезанный текст
     */
    public static String truncate(String text, int maxLength) {
        // Only "\n" is replaced, so "\r" stays. Text no longer than maxLength is returned as is.
        // Otherwise the result is maxLength characters plus "...".
        String singleLine = Pattern.compile("\n").matcher(text).replaceAll(" ");
        if (singleLine.length() <= maxLength) {
            return singleLine;
        }
        return singleLine.substring(0, maxLength) + "...";
    }

    /**
     *  Функция форматирования даты в виде "день месяц"
     * @param time Форматируемая дата
     * @param monthNames Наименования месяцев
     * @return Отформатированная дата
     */
    public static String formatDayMonth(long time, String[] monthNames) {
        String date = formatDate("dd.MM.yyyy", time);
        // monthNames is indexed from 0 and needs 12 entries in calendar order. For example,
        // 07.09.2021 gives "07 " + monthNames[8].
        int month = Integer.valueOf(date.substring(3, 5));
        return date.substring(0, 2) + " " + monthNames[month - 1];
    }

    /**
     *  Функция форматирования даты по заданному шаблону
     * @param pattern Шаблон для форматирования
     * @param timeMillis Форматируемая дата
     * @return Отформатированная дата
     */
    public static String formatDate(String pattern, long timeMillis) {
        SimpleDateFormat simpleDateFormat;
        // Only the listed patterns are honoured. Any other pattern silently falls back to
        // "dd.MM.yyyy", so a new pattern must be added here. Each call makes its own
        // SimpleDateFormat, so no formatter instance is shared between threads.
        if (pattern.equals("dd.MM.yyyy") || pattern.equals("dd.MM.yyyy HH:mm")
                || pattern.equals("dd.MM HH:mm") || pattern.equals("dd.MM.yyyy HH:mm:ss")
                || pattern.equals("yyyy_MM_dd_HHmmss") || pattern.equals("dd")
                || pattern.equals("MM") || pattern.equals("dd.MM") || pattern.equals("yyyy")
                || pattern.equals("HH:mm") || pattern.equals("d") || pattern.equals("yyyyMMdd")
                || pattern.equals("MM.yyyy")) {
            simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        } else {
            simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        }

        return simpleDateFormat.format(new Date(timeMillis));
    }

    /**
     *  Функция для возврата указанной строки, если передан пустой параметр
     * @param value Проверяемая строка
     * @param newValue Подставляемая строка, если передана пустая или нулевая строка
     * @return Проверяемая строка, если она не пуста или нулевая, в противном случае - новая строка
     */
    public static String orIfEmpty(String value, String newValue) {
        // The literal string "null" counts as empty here too, through hasText.
        return !hasText(value) ? newValue : value;
    }

    public static int getIntSetting(Context context, String settingName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("BabyLifeSettings", Context.MODE_PRIVATE);
        // A missing key reads as 0.
        return sharedPreferences.getInt(settingName, 0);
    }

    public static String replaceRegex(String text, String regex, String replace) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        return matcher.replaceAll(replace);
    }

    public static void showSnackbar(Context context, View view, String message, int result) {
        int infoBackground = ContextCompat.getColor(context, R.color.color_ok_text_info_background);
        int infoText = ContextCompat.getColor(context, R.color.color_ok_text_info_text);

        // A result of 0 selects the error colours. Any other value keeps the success colours.
        if (result == 0) {
            infoBackground = ContextCompat.getColor(context, R.color.color_err_text_info_background);
            infoText = ContextCompat.getColor(context, R.color.color_err_text_info_text);
        }

        // context must be an Activity, or the cast throws. The Snackbar attaches to the activity's
        // content view.
        Snackbar snackbar = Snackbar.make(((Activity)context).findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        View x = snackbar.getView();
        x.setBackgroundColor(infoBackground);
        TextView textView = x.findViewById(R.id.snackbar_text);
        textView.setTextColor(infoText);

        snackbar.show();
    }

    public static String getDateAfterDays(int days) {
        long time = addToTime(System.currentTimeMillis(), 0, 0, days, 0);
        return formatDate("dd.MM.yyyy", time);
    }

    public static String getDateAfterMonths(int months) {
        long time = addToTime(System.currentTimeMillis(), 0, 0, 0, months);
        return formatDate("dd.MM.yyyy", time);
    }

    public static long getMonthEndMillis(int monthDay) {
        // A day of 31 or more is clamped to the last day of the current month, e.g. 31 becomes 30
        // in April. Smaller days are used as given, and the lenient calendar carries 30 in
        // February into March. The value is zero-padded because parseDateToMillis reads fixed
        // positions, and the result is local midnight.
        monthDay = monthDay >= 31 ? Calendar.getInstance().getActualMaximum(Calendar.DATE) : monthDay;
        return parseDateToMillis((monthDay < 10 ? ("0" + monthDay) : String.valueOf(monthDay)) + "." + formatCurrentDate("MM.yyyy"), true);
    }

    public static String reformatIsoDate(String isoDate) {
        // Expects "yyyy-MM-dd..." with at least 10 characters. For example, "2021-09-07" gives
        // "07.09.2021". Null, empty and "null" give "".
        return hasText(isoDate) ? isoDate.substring(8, 10) + "." + isoDate.substring(5, 7) + "." + isoDate.substring(0, 4) : "";
    }

    public static void putIntSetting(Context context, String settingName, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("BabyLifeSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(settingName, value);
        // apply() writes to disk asynchronously. The in-memory value is visible to later reads at
        // once.
        editor.apply();
    }

    public static boolean getBooleanSetting(Context context, String settingName) {
        return getBooleanSetting(context, settingName, false);
    }

    public static boolean getBooleanSetting(Context context, String settingName, boolean defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("BabyLifeSettings", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(settingName, defaultValue);
    }

    public static boolean isAndroid10OrLater() {
        return android.os.Build.VERSION.SDK_INT >= 29;
    }

    public static void writeLogFile(Context context, String stack) {
        try {
            String folderName = String.format("log-%s", formatCurrentDate("dd.MM.yyyy"));
            String currentDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/log/";
            currentDir += String.format(context.getResources().getString(R.string.dbg_folder_data), context.getPackageName());

            File directory = new File(currentDir);
            // mkdirs() also returns false when the directory already exists, so only a directory
            // that is still absent stops the write.
            if (!directory.mkdirs()) {
                if (!directory.exists()) {
                    return;
                }
            }

            // One file per day, named "log-dd.MM.yyyy", and each line is appended with a
            // timestamp. All exceptions are swallowed, so logging never fails the caller.
            File log = new File(currentDir, folderName);
            FileWriter fileWriter = null;
            try {
                fileWriter = new FileWriter(log, true);
                fileWriter.write(formatCurrentDate("dd.MM.yyyy HH:mm:ss") + ": " + stack + "\n");
            } catch (IOException ex) {
                // Ошибка
            } finally {
                if (fileWriter != null) {
                    fileWriter.close();
                }
            }
        } catch (Exception ignored) {

        }
    }

    public static String codePointToString(int section) {
        // Code points above U+FFFF become a surrogate pair, a two-char string. An invalid code
        // point throws IllegalArgumentException.
        return new String(Character.toChars(section));
    }

    public static String formatWeeksBetween(Context context, long from, long to, boolean full) {
        try {
            // Uses fixed 24-hour days and truncating division, so 20 days gives 2 weeks. A span
            // with to before from gives a negative count.
            int diffDays = (int)((to - from) / 86400000L);

            int weeks = diffDays / 7;

            Resources resources = context.getResources();
            return full ? resources.getQuantityString(R.plurals.count_week, weeks, weeks) : resources.getQuantityString(R.plurals.count_mini_week, weeks, weeks);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     *  Функция для записи значения параметра
     * @param context Контекст
     * @param settingName Наименование параметра
     * @param value Значение параметра
     */
    public static void putStringSetting(Context context, String settingName, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("BabyLifeSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(settingName, value);
        editor.apply();
    }

    public static void putBooleanSetting(Context context, String settingName, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("BabyLifeSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(settingName, value);
        editor.apply();
    }

    /**
     *  Функция проверки на операционную систему Android 5
     * @return Результат проверки
     */
    public static boolean isAndroid5OrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    @TargetApi(24)
    public static Spanned fromHtmlText(String html) {
        // The flag overload exists from API 24. Older releases use the single-argument form, and
        // @TargetApi keeps lint from flagging the newer call.
        if (isAndroid7OrLater()) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    public static String formatAge(Context context, long from) {
        return formatDateDifference(context, from, System.currentTimeMillis(), true);
    }

    public static boolean hasText(String text) {
        if (text == null) {
            return false;
        }
        // null, empty and the literal "null" all count as no text.
        return !(TextUtils.isEmpty(text) || "null".equals(text) || "".equals(text));
    }

    public String formatMillisDuration(long millis, boolean full) {
        tracker.setMethodName(53);
        // Этап вычисления, передаваемый в журнал ошибок
        double stage = 2.0;
        try {
            // 86,400,000 ms per day fits in int. For example, 93,780,000 ms gives 1 day, 2 hours
            // and 3 minutes, and seconds are dropped.
            int days = (int)(millis / (1000 * 60 * 60 * 24));
            stage = 3.0;
            int hours = (int)((millis % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60));
            stage = 4.0;
            int minutes = (int)(((millis % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) / (1000 * 60));
            stage = 5.0;

            String formattedResult = "";
            // Days appear only when positive. Hours and minutes are always shown, even at 0.
            if (days > 0) {
                if (full) {
                    formattedResult = formattedResult + resources.getQuantityString(R.plurals.count_day, days, days);
                } else {
                    formattedResult = formattedResult + String.format(resources.getString(R.string.mini_day), String.valueOf(days));
                }
            }
            stage = 6.0;

            String prefix = "";
            if (hasText(formattedResult)) {
                prefix = " ";
            }

            if (full) {
                formattedResult = formattedResult + prefix + resources.getQuantityString(R.plurals.count_hours, hours, hours);
            } else {
                formattedResult = formattedResult + prefix + String.format(resources.getString(R.string.mini_hh), String.valueOf(hours));
            }
            stage = 7.0;

            prefix = "";
            if (hasText(formattedResult)) {
                prefix = " ";
            }

            if (full) {
                formattedResult = formattedResult + prefix + resources.getQuantityString(R.plurals.count_minutes, minutes, minutes);
            } else {
                formattedResult = formattedResult + prefix + String.format(resources.getString(R.string.mini_mm), String.valueOf(minutes));
            }

            return formattedResult;
        } catch (Exception e) {
            throw new RuntimeException(tracker.describeError(stage, e));
        }
    }

    public String formatTimeSpan(long dateStart, long dateEnd, boolean full) {
        tracker.setMethodName(53);
        double stage = 1.1;
        try {
            // abs makes the argument order irrelevant. A failure inside formatMillisDuration
            // arrives already wrapped and is wrapped again at stage 1.2.
            long diffMillis = Math.abs(dateStart - dateEnd);
            stage = 1.2;
            return formatMillisDuration(diffMillis, full);
        } catch (Exception e) {
            throw new RuntimeException(tracker.describeError(stage, e));
        }
    }

    /**
     * Функция проверки на операционную систему Android 6
     * @return Результат проверки
     */
    public static boolean isAndroid6OrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }

    public static boolean isAndroid7OrLater() {
        return android.os.Build.VERSION.SDK_INT >= 24;
    }

    public static boolean isAndroid9OrLater() {
        return android.os.Build.VERSION.SDK_INT >= 28;
    }

    public static boolean isAndroid8OrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O;
    }

    /**
     *  Функция проверки на наличие подключения к сети интернет
     * @param context Интерфейс, специфичный для Android, вводящий абстракции, зависящие от устройства
     * @return Имеется подключение к сети
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isAvailable = false;
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // A connection still being set up also counts as available. With no
            // ConnectivityManager the result is false.
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                isAvailable = true;
            }
        }

        return isAvailable;
    }

    public static int randomColor() {
        Random rnd = new Random();
        return -rnd.nextInt(16752737) + 14593;
    }

    public static int getThemeAttr(int attr) {
        // Resolves against the theme of AppState.getContext(), not of any caller's context.
        return resolveThemeAttr(AppState.getContext(), attr);
    }

    public static int getForumIconId(Context context, int index) {
        // Looks up a drawable named "forum_icon_" + index, e.g. "forum_icon_3". getIdentifier
        // returns 0 when no such drawable exists.
        return context.getResources().getIdentifier("forum_icon_" + index, "drawable", context.getPackageName());
    }

    public static int getEventIconId(Context context, int index) {
        // Looks up a drawable named "event_" + index. getIdentifier returns 0 when it is absent.
        return context.getResources().getIdentifier("event_" + index, "drawable", context.getPackageName());
    }

    public static void removeSetting(Context context, String settingName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("BabyLifeSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(settingName);
        editor.apply();
    }

    //endregion
}
