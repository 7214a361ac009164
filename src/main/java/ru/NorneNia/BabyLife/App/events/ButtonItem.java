package ru.NorneNia.BabyLife.App.events;

import ru.NorneNia.BabyLife.App.l.MarkerListener;

/**
 * A button row of the widget list: label, icon resource and the options code a click puts in the
 * "appWidgetOptions" extra (0 for the preview buttons, which are not clicked).
 */
public class ButtonItem implements MarkerListener {
    private String  label;
    private int     iconResId;
    private int     options;

    public ButtonItem(String label, int iconResId) {
        this(label, iconResId, 0);
    }

    public ButtonItem(String label, int iconResId, int options) {
        this.label = label;
        this.iconResId = iconResId;
        this.options = options;
    }

    public String getLabel() {
        return label;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getOptions() {
        return options;
    }
}
