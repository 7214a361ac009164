/*
 * Response for topics: the shared status fields, an untyped info, and a list of DtoTopics entries.
 */
package ru.NorneNia.BabyLife.App.serverdto;

import java.util.List;

public class DtoTopicsResult extends DtoObjectResult {
    private Object info;
    private List<DtoTopics> result;

    public Object getInfo() {
        return info;
    }

    public List<DtoTopics> getResult() {
        return result;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    public void setResult(List<DtoTopics> result) {
        this.result = result;
    }
}
