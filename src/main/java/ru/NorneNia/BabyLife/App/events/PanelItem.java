/*
 * Pairs a title string with the FrameLayout that holds its content; both are fixed at construction
 * and only read back.
 */
package ru.NorneNia.BabyLife.App.events;

import android.widget.FrameLayout;

public class PanelItem {
    private String          title;
    private FrameLayout     layout;

    public PanelItem(String title, FrameLayout layout) {
        this.title = title;
        this.layout = layout;
    }

    public FrameLayout getLayout() {
        return layout;
    }

    public String getTitle() {
        return title;
    }
}
