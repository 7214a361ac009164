/*
 * Response whose result is a single string, alongside the shared status fields.
 */
package ru.NorneNia.BabyLife.App.serverdto;

public class DtoStringResult extends DtoObjectResult {
    private Object info;
    private String result;

    public Object getInfo() {
        return info;
    }

    public String getResult() {
        return result;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
