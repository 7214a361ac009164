/*
 * Computes a start and end time in milliseconds for the period kind chosen at construction.
 * resolveRange must be called before getStart and getEnd, which return 0 until then. Calling
 * resolveRange again recomputes both values from the current date.
 */
package ru.NorneNia.BabyLife.App.events;

import ru.NorneNia.BabyLife.App.AppState;
import ru.NorneNia.BabyLife.App.ui.AppUtils;

public class PeriodRange {
    private long        start;
    private long        end;
    private final int   kind;

    public PeriodRange(int kind) {
        this.kind = kind;
    }

    public long getEnd() {
        return end;
    }

    public long getStart() {
        return start;
    }

    public void resolveRange() {
        String sdate = null;

        // Kind 1 sets the times directly from getMonthEndMillis(1) and getMonthEndMillis(31).
        // Kinds 2 and 3 set sdate one and two months back. The default case sets sdate six days
        // back, so kind 0 or any unknown kind gets the seven dates ending today. Kind 4 starts at
        // AppState.getOffset(); if that is 0, it falls back to today's date string for the start.
        switch (kind) {
            case 1:     start = AppUtils.getMonthEndMillis(1);
                        end = AppUtils.getMonthEndMillis(31);
                        break;
            case 2:     sdate = AppUtils.getDateAfterMonths(-1);
                        break;
            case 3:     sdate = AppUtils.getDateAfterMonths(-2);
                        break;
            case 4:     start = AppState.getOffset();
                        end = AppUtils.parseDateToMillis(AppUtils.formatCurrentDate("dd.MM.yyyy"), true);
                        if (start == 0) sdate = AppUtils.formatCurrentDate("dd.MM.yyyy");
                        break;
            default:    sdate = AppUtils.getDateAfterDays(-6);
        }

        String edate = AppUtils.formatCurrentDate("dd.MM.yyyy");

        // sdate stays null only for kind 1, and for kind 4 with a non-zero offset; both keep the
        // times they set directly. In every other case the start and end are parsed from date
        // strings, with the end always today.
        if (sdate != null) {
            start = AppUtils.parseDateToMillis(sdate, true);
            end = AppUtils.parseDateToMillis(edate, true);
        }
    }

}
