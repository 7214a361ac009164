/*
 * Holds one displayed norm value: formatted text, an optional highlight background, and the type,
 * month count and number that StandardsItem copies into view tags for its click handler.
 */
package ru.NorneNia.BabyLife.App.events;

import android.text.Spanned;

public final class StandardValue {
    private Spanned text;
    /**
     * Zero means no highlight.
     */
    private int backgroundResId;

    private double value;
    private int type, countMonth;

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public void setTypeCountValue(int type, int countMonth, double value) {
        this.type = type;
        this.countMonth = countMonth;
        this.value = value;
    }

    public void setText(Spanned text) {
        this.text = text;
    }
    public void setTextAndBackground(Spanned text, int backgroundResId) {
        this.text = text;
        this.backgroundResId = backgroundResId;
    }

    public int getCountMonth() {
        return countMonth;
    }

    public int getType() {
        return type;
    }

    public double getValue() {
        return value;
    }

    /**
     * Needs text to be set; calling it before setText leaves text null and throws.
     */
    public String getTextString() {
        return text.toString();
    }

    public Spanned getText() {
        return text;
    }

}
