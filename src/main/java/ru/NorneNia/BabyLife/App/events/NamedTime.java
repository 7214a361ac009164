/*
 * Immutable pair of a name and a marker time, both set once by the constructor and read through
 * getters; the class is typed as a MarkerListener.
 */
package ru.NorneNia.BabyLife.App.events;

import ru.NorneNia.BabyLife.App.l.MarkerListener;

public class NamedTime implements MarkerListener {
    private String  name;
    private long    time;

    public NamedTime(String name, long markerTime) {
        this.name = name;
        this.time = markerTime;
    }

    public long getTime() {
        return time;
    }

    public String getName() {
        return name;
    }
}
