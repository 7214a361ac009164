/*
 * Turns an EventDetail into a timer that holds start, end, absolute duration and a state of 0
 * pending, 1 done or 2 skipped. fromRecord sets the state from the event type and stores the
 * times. For a type 1 event that lies within one day, it then marks the timer done when the start
 * falls inside a time-of-day window.
 */
package ru.NorneNia.BabyLife.App.events;

import ru.NorneNia.BabyLife.App.dbModels.EventDetail;
import ru.NorneNia.BabyLife.App.ui.AppUtils;

public final class EventTimer {
    private long startTime;
    private long endTime;
    private long duration;
    private int state;

    /**
     * The window bounds arrive as statTimeTo before statTimeFrom, and only their hours and minutes
     * are used.
     */
    public static EventTimer fromRecord(EventDetail record, long statTimeTo,
                                                  long statTimeFrom) {
        EventTimer timer = new EventTimer();
        long eventStart = record.getEventStart();
        long eventEnd = record.getEventEnd();
        timer.setState(record.getEventType());
        timer.setTimes(eventStart, eventEnd);
        if (record.getEventType() == 1) {
            String statEventDate = AppUtils.formatDate("d", eventStart);
            String endEventDate = AppUtils.formatDate("d", eventEnd);
            // Taken from the calendar date 24 hours after the start, less 1000 ms; together with
            // the day-of-month match it rejects an end that falls on the same day number a month
            // later.
            long nextDay = AppUtils.parseDateToMillis(AppUtils.formatDate("dd.MM.yyyy",
                    eventStart + 1000L * 60 * 60 * 24), true) - 1000;
            // an event within a single day is done when it starts inside the given time-of-day range
            if (statEventDate.equals(endEventDate) && eventEnd < nextDay) {
                // The window is rebuilt on the event's own date and is half-open: with a 09:00 to
                // 12:00 window a start at 09:15 is done but one at 12:00 is not, and when To is
                // not later than From nothing is ever marked done.
                String dayTimeFrom = AppUtils.formatDate("dd.MM.yyyy", eventStart) + ' ' + AppUtils.formatDate("HH:mm", statTimeFrom) + ":00";
                String dayTimeTo = AppUtils.formatDate("dd.MM.yyyy", eventStart) + ' ' + AppUtils.formatDate("HH:mm", statTimeTo) + ":00";
                long timeFrom = AppUtils.parseDateToMillis(dayTimeFrom, false);
                long timeTo = AppUtils.parseDateToMillis(dayTimeTo, false);
                if (eventStart >= timeFrom && eventStart < timeTo) {
                    timer.markDone();
                }

            }
        }
        return timer;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Any type other than -1 resets the state to pending, so calling this after markDone clears
     * the done mark.
     */
    public void setState(int stat) {
        state = 0;
        if (stat == -1) {
            state = 2;
        }
    }

    /**
     * Duration is the absolute gap, so an end at 09:30 with a start at 10:00 still gives 30
     * minutes in milliseconds.
     */
    public void setTimes(long startEvent, long endEvent) {
        startTime = startEvent;
        endTime = endEvent;
        duration = Math.abs(endTime - startTime);
    }

    public boolean isDone() {
        return state == 1;
    }


    public boolean isPending() {
        return state == 0;
    }

    public boolean isSkipped() {
        return state == 2;
    }


    public void markDone() {
        state = 1;
    }
}
