/*
 * Pairs a StringBuilder, created once and handed out by getBuilder so that callers append to it
 * directly, with a timestamp that starts at 0.
 */
package ru.NorneNia.BabyLife.App.events;

public final class TextBuffer {
    private StringBuilder builder;
    private long time;

    public TextBuffer() {
        builder = new StringBuilder();
        time = 0;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public StringBuilder getBuilder() {
        return builder;
    }
}
