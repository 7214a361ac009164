/*
 * Response for user lists: the shared status fields, an untyped info, and a list of DtoUsers
 * entries.
 */
package ru.NorneNia.BabyLife.App.serverdto;

import java.util.List;

public class DtoUsersResult extends DtoObjectResult {
    private Object info;
    private List<DtoUsers> result;

    public Object getInfo() {
        return info;
    }

    public List<DtoUsers> getResult() {
        return result;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    public void setResult(List<DtoUsers> result) {
        this.result = result;
    }
}
