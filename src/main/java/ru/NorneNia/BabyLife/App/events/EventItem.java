/*
 * Plain holder for a kind code, start and end times, a label, a count and a boolean flag. Kind,
 * start, end and label come only from a constructor. Count and flag can also be changed afterwards
 * through their setters.
 */
package ru.NorneNia.BabyLife.App.events;

public class EventItem {
    private int     kind;
    private long    start;
    private long    end;
    private String  label;
    private int     count;
    private boolean flag;

    /**
     * The count starts at 0 with this constructor; flag starts false with both constructors.
     */
    public EventItem(int kind, long start, long end, String label) {
        this.kind = kind;
        this.start = start;
        this.end = end;
        this.label = label;
        this.count = 0;
    }

    /**
     * Same as the constructor above, except that the caller supplies the starting count.
     */
    public EventItem(int kind, long start, long end, String label, int count) {
        this.kind = kind;
        this.start = start;
        this.end = end;
        this.label = label;
        this.count = count;
        this.label = label;
    }

    public long getEnd() {
        return end;
    }

    public void setCount(int count) {
        this.count = count;
    }

    // Does not change the stored end.
    public void setEnd(long end) {
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public int getCount() {
        return count;
    }

    public int getKind() {
        return kind;
    }

    public String getLabel() {
        return label;
    }

    // Does not change the stored start.
    public void setStart(long start) {
    }

    public long getStart() {
        return start;
    }

    public boolean isFlag() {
        return flag;
    }
}
