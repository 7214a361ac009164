/*
 * Response for statistics: the shared status fields, an untyped info, and a list of DtoStatistic
 * entries.
 */
package ru.NorneNia.BabyLife.App.serverdto;

import java.util.List;

public class DtoStatisticResult extends DtoObjectResult {
    private Object info;
    private List<DtoStatistic> result;

    public Object getInfo() {
        return info;
    }

    public List<DtoStatistic> getResult() {
        return result;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    public void setResult(List<DtoStatistic> result) {
        this.result = result;
    }
}
