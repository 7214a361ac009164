/*
 * Formats one millisecond timestamp, once at construction, into a day.month.year date string and a
 * 24-hour hours:minutes time string using AppUtils.formatDate. The getters return those two cached
 * strings.
 */
package ru.NorneNia.BabyLife.App.events;

import ru.NorneNia.BabyLife.App.ui.AppUtils;

public class DateTimeLabels {
    private String date;
    private String time;

    public DateTimeLabels(long start) {
        formatDateTime(start);
    }

    private void formatDateTime(long timestamp) {
        date = AppUtils.formatDate("dd.MM.yyyy", timestamp);
        time = AppUtils.formatDate("HH:mm", timestamp);
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
