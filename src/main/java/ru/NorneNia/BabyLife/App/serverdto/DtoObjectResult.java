/*
 * Base of the response envelopes here, holding a status byte, an error string and a dbg string.
 * Each subclass adds its own info and result fields.
 */
package ru.NorneNia.BabyLife.App.serverdto;

public class DtoObjectResult {
    private byte status;
    private String error;
    private String dbg;

    public String getDbg() {
        return dbg;
    }

    public String getError() {
        return error;
    }

    public byte getStatus() {
        return status;
    }

    public void setDbg(String dbg) {
        this.dbg = dbg;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setStatus(byte status) {
        this.status = status;
    }
}
