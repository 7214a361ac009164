/*
 * Holds display text with an optional subtitle and count. Only the constructors set them, except
 * subtitle, which also has a setter.
 */
package ru.NorneNia.BabyLife.App.dbModels;

public class LabeledValue {
    private String text, subtitle;
    private int count;

    public LabeledValue(String text, String subtitle, int count) {
        this.text = text;
        this.subtitle = subtitle;
        this.count = count;
    }

    /**
     * subtitle stays null here.
     */
    public LabeledValue(String text, int count) {
        this.text = text;
        this.count = count;
    }

    /**
     * count stays 0 here.
     */
    public LabeledValue(String text, String subtitle) {
        this.text = text;
        this.subtitle = subtitle;
    }

    public int getCount() {
        return count;
    }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

    public String getText() {
        return text;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
