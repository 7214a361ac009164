package ru.NorneNia.BabyLife.App.serverdto;

import ru.NorneNia.BabyLife.App.l.IdentifiableItem;

/**
 * One user row of a statistic: name, the statistic's text for the user, avatar URL and date.
 */
public class DtoUsers implements IdentifiableItem {
    private Long id;
    private String name;
    private String userInfo;
    private String photoUrl;
    private long date;

    public Long getId() {
        return id;
    }

    @Override
    public Long getItemId() {
        return id;
    }

    @Override
    public int getItemType() {
        // Every row of the users list has the same type.
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public long getDate() {
        return date;
    }
}
