/*
 * Mutable bundle of display text state: title, subtitle, a styled Spanned, plain text, a count, an
 * index and a few more fields. The no-argument constructor sets the strings to "", the numbers to
 * 0, the flag to false and the Spanned to null. The copy constructor lets a caller take a snapshot
 * and change it without touching the source.
 */
package ru.NorneNia.BabyLife.App.events;

import android.text.Spanned;

public final class TextState {
    private String      title;
    private String      subtitle;
    private Spanned     spanned;
    private String      text;
    private int         count;
    private int         index;
    private String      tag;
    private boolean     flag;
    private int         kind;

    public TextState() {
        title = "";
        subtitle = "";
        spanned = null;
        text = "";
        count = 0;
        index = 0;
        tag = "";
        flag = false;
        kind = 0;
    }

    /**
     * The copy is field by field, including tag, flag and kind, which have no accessors. The
     * Spanned reference is shared with the source object, not duplicated.
     */
    public TextState(TextState object) {
        title = object.title;
        subtitle = object.subtitle;
        spanned = object.spanned;
        text = object.text;
        count = object.count;
        index = object.index;
        tag = object.tag;
        flag = object.flag;
        kind = object.kind;
    }

    public String getText() {
        return text;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSpanned(Spanned spanned) {
        this.spanned = spanned;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIndex() {
        return index;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Spanned getSpanned() {
        return spanned;
    }

    public int getCount() {
        return count;
    }
}
