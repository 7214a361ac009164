/*
 * Response carrying one DtoUserProfile result with the shared status fields.
 */
package ru.NorneNia.BabyLife.App.serverdto;

public class DtoUserProfileResult extends DtoObjectResult {
    private Object info;
    private DtoUserProfile result;

    public Object getInfo() {
        return info;
    }

    public DtoUserProfile getResult() {
        return result;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    public void setResult(DtoUserProfile result) {
        this.result = result;
    }
}
