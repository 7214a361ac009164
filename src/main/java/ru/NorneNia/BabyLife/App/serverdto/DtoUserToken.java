/*
 * Server-side user session data, with a static slot that holds one current instance for the whole
 * process. Gson fills id, name, notification flag, photo, rights and token.
 */
package ru.NorneNia.BabyLife.App.serverdto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DtoUserToken {
    /**
     * Null until setInstance is called; getInstance returns whatever was last stored, including
     * null.
     */
    private static DtoUserToken instance;
    private Long id;
    private String name;
    /**
     * Read from the JSON key notif.
     */
    @SerializedName("notif")
    private boolean newNotification;
    private String photo;
    private List<Long> rights;
    private String token;

    public static DtoUserToken getInstance() {
        return instance;
    }

    public static void setInstance(DtoUserToken instance) {
        DtoUserToken.instance = instance;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public List<Long> getRights() {
        return rights;
    }

    public String getToken() {
        return token;
    }

    public boolean isNewNotification() {
        return newNotification;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewNotification(boolean newNotification) {
        this.newNotification = newNotification;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setRights(List<Long> rights) {
        this.rights = rights;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
