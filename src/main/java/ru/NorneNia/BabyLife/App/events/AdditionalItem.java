package ru.NorneNia.BabyLife.App.events;

/**
 * One row of the additional tab: the id onItemClick switches on, its title and its icon resource.
 */
public class AdditionalItem {
    private int     id;
    private String  title;
    private int     iconRes;

    public AdditionalItem(int id, String title, int iconRes) {
        this.id = id;
        this.title = title;
        this.iconRes = iconRes;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
