/*
 * Response for sections, where the info object carries the user's token data instead of being
 * untyped.
 */
package ru.NorneNia.BabyLife.App.serverdto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DtoSectionsResult extends DtoObjectResult {
    /**
     * The JSON key info is read into a DtoUserToken here.
     */
    @SerializedName("info")
    private DtoUserToken userToken;
    private List<DtoSections> result;

    public List<DtoSections> getResult() {
        return result;
    }

    public DtoUserToken getUserToken() {
        return userToken;
    }

    public void setResult(List<DtoSections> result) {
        this.result = result;
    }

    public void setUserToken(DtoUserToken userToken) {
        this.userToken = userToken;
    }
}
