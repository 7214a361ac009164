/*
 * Holds a list of forum sections plus a flag for new notifications, which travels under the JSON
 * key notif rather than its field name.
 */
package ru.NorneNia.BabyLife.App.serverdto.v1;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.NorneNia.BabyLife.App.serverdto.DtoSections;

public class DtoForumSections {

    private List<DtoSections> sections;
    /**
     * Read and written under the key notif; a missing key leaves it false.
     */
    @SerializedName("notif")
    private boolean newNotification;

    public List<DtoSections> getSections() {
        return sections;
    }

    public boolean isNewNotification() {
        return newNotification;
    }

    public void setNewNotification(boolean newNotification) {
        this.newNotification = newNotification;
    }

    public void setSections(List<DtoSections> sections) {
        this.sections = sections;
    }
}
