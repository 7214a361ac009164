/*
 * Response for a comment list: status, error and dbg come from DtoObjectResult, info is untyped,
 * and result holds the DtoComments entries.
 */
package ru.NorneNia.BabyLife.App.serverdto;

import java.util.List;

public class DtoCommentsResult extends DtoObjectResult {
    private Object info;
    private List<DtoComments> result;

    public Object getInfo() {
        return info;
    }

    public List<DtoComments> getResult() {
        return result;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    public void setResult(List<DtoComments> result) {
        this.result = result;
    }
}
