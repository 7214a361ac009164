/*
 * Mutable holder of a name, label, time, count and size. The constructor sets both strings to ""
 * and the numbers to 0, so the getters return those defaults until the matching setter is called.
 * No field is derived from another; each setter changes only its own field.
 */
package ru.NorneNia.BabyLife.App.events;

public final class Record {
    private String name;
    private String label;
    private long   time;
    private int    count;
    private int    size;

    public Record() {
        name = "";
        label = "";
        time = 0;
        count = 0;
        size = 0;
    }

    public long getTime() {
        return time;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public String getLabel() {
        return label;
    }
}
