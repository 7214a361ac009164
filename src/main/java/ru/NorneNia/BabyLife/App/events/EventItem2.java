package ru.NorneNia.BabyLife.App.events;

/**
 * One tile of the fast events list: its name, its icon number (see AppUtils.getEventIconId) and
 * the property id the tile logs, -1000 for the sleep start/stop tile.
 */
public class EventItem2 {
    private String  name;
    private int     icon;
    private int     id;

    public EventItem2(String name, int icon, int id) {
        this.name = name;
        this.icon = icon;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }
}
