package ru.NorneNia.BabyLife.App.events;

/**
 * Holds a TextState builder and an int state that starts at 1. update writes id, title and count
 * into the builder as count, subtitle and text, then resets state to 1.
 */
public final class ItemDraft {
    private int state = 1;
    private TextState builder;

    public ItemDraft() {
        builder = new TextState();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void update(int id, String title, String count) {
        builder.setCount(id);
        builder.setSubtitle(title);
        builder.setText(count);
        state = 1;
    }

    public TextState getBuilder() {
        return builder;
    }
}
