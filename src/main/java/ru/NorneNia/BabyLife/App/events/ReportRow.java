package ru.NorneNia.BabyLife.App.events;

/**
 * One row of the report's calendar table: date, event, start, end, total and note. A cell the
 * caller has no value for stays null.
 */
public class ReportRow {
    private String date;
    private String event;
    private String start;
    private String end;
    private String total;
    private String note;

    public ReportRow(String date, String event, String start, String end, String total, String note) {
        this.date = date;
        this.event = event;
        this.start = start;
        this.end = end;
        this.total = total;
        this.note = note;
    }

    /**
     * The six cells in the order of the calendar table's header.
     */
    public String[] getCells() {
        return new String[]{date, event, start, end, total, note};
    }
}
