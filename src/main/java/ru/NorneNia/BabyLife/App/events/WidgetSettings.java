package ru.NorneNia.BabyLife.App.events;

/**
 * The display settings of one widget instance, as read by WidgetApp under keys ending in "_"
 * plus the widget id.
 */
public class WidgetSettings {
    private int     widgetId;
    private int     kidId;
    private boolean addEvent;
    private boolean editSleep;
    private boolean addSleep;
    private boolean buttonsFirst;
    private boolean showStart;

    public WidgetSettings(int widgetId, int kidId, boolean addEvent, boolean editSleep,
                          boolean addSleep, boolean buttonsFirst, boolean showStart) {
        this.widgetId = widgetId;
        this.kidId = kidId;
        this.addEvent = addEvent;
        this.editSleep = editSleep;
        this.addSleep = addSleep;
        this.buttonsFirst = buttonsFirst;
        this.showStart = showStart;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public int getKidId() {
        return kidId;
    }
}
