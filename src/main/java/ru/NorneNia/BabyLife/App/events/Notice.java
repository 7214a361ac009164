/*
 * Holds a numeric code and a text for a notice; enabled is set to true and has no setter, so every
 * instance reports enabled.
 */
package ru.NorneNia.BabyLife.App.events;

public class Notice {
    private String text;
    private int code;
    private boolean enabled;

    public Notice(int code, String text) {
        this.text = text;
        this.code = code;
        this.enabled = true;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
