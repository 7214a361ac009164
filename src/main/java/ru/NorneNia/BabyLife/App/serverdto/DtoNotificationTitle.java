/*
 * Heading entry placed among notifications in a list, holding only its title text.
 */
package ru.NorneNia.BabyLife.App.serverdto;

import ru.NorneNia.BabyLife.App.l.ItemTypeProvider;

public class DtoNotificationTitle implements ItemTypeProvider {
    private String title;

    public DtoNotificationTitle(String title) {
        this.title = title;
    }

    /**
     * Returns 1; DtoNotification returns 2.
     */
    @Override
    public int getItemType() {
        return 1;
    }

    public String getTitle() {
        return title;
    }
}
