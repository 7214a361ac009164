/*
 * Response for notifications: the shared status fields, an untyped info, and a list of
 * DtoNotification entries.
 */
package ru.NorneNia.BabyLife.App.serverdto;

import java.util.List;

public class DtoNotificationResult extends DtoObjectResult {
    private Object info;
    private List<DtoNotification> result;

    public Object getInfo() {
        return info;
    }

    public List<DtoNotification> getResult() {
        return result;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    public void setResult(List<DtoNotification> result) {
        this.result = result;
    }
}
