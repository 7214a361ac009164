/*
 * User profile as received from the server, mapped field by field by JSON key. Two flags and the
 * modules string use the short keys c1, c2 and m. Email, photo and modules have only getters, so
 * only deserialization fills them.
 */
package ru.NorneNia.BabyLife.App.serverdto.v1;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DtoUserInfo {

    @SerializedName("id")
    private Long id;
    @SerializedName("email")
    private String email;
    @SerializedName("name")
    private String name;
    @SerializedName("photo")
    private String photo;
    /**
     * Key c1; an absent key leaves this false.
     */
    @SerializedName("c1")
    private boolean multipleDevices;
    /**
     * Key c2; an absent key leaves this false.
     */
    @SerializedName("c2")
    private boolean existNewRow;
    /**
     * Right ids as numbers; null if the key is absent.
     */
    @SerializedName("rights")
    private List<Long> rights;
    /**
     * Modules arrive as one string, not a list.
     */
    @SerializedName("m")
    private String modules;

    public Long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getModules() {
        return modules;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public boolean isMultipleDevices() {
        return multipleDevices;
    }

    public boolean isExistNewRow() {
        return existNewRow;
    }

    public List<Long> getRights() {
        return rights;
    }

    public void setExistNewRow(boolean existNewRow) {
        this.existNewRow = existNewRow;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMultipleDevices(boolean multipleDevices) {
        this.multipleDevices = multipleDevices;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRights(List<Long> rights) {
        this.rights = rights;
    }
}
