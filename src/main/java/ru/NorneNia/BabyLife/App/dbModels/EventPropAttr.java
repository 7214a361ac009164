/*
 * Holds one property attribute value attached to an event: its own id, the event id, the property
 * id, a date, a string value, and valueInt, which is a double.
 */
package ru.NorneNia.BabyLife.App.dbModels;

public class EventPropAttr {
    private int eventAttrId, eventId, propId;
    private double valueInt;
    private long attrDate;
    private String valueStr;

    public EventPropAttr(int eventAttrId, int eventId, long attrDate, int propId, String valueStr, double valueInt) {
        this.eventAttrId = eventAttrId;
        this.eventId = eventId;
        this.attrDate = attrDate;
        this.propId = propId;
        this.valueStr = valueStr;
        this.valueInt = valueInt;
    }

    /**
     * Stamps attrDate with the current time in milliseconds since the epoch and zeroes the numeric
     * value. eventAttrId stays 0 until setEventAttrId is called.
     */
    public EventPropAttr(int eventId, int propId, String valueStr) {
        this.eventId = eventId;
        this.propId = propId;
        this.valueStr = valueStr;
        this.attrDate = System.currentTimeMillis();
        this.valueInt = 0;
    }

    /**
     * Also stamps attrDate with the current time. valueStr is left null here, whereas the string
     * constructor leaves valueInt at 0.
     */
    public EventPropAttr(int eventId, int propId, double valueInt) {
        this.eventId = eventId;
        this.propId = propId;
        this.valueInt = valueInt;
        this.attrDate = System.currentTimeMillis();
    }

    public long getAttrDate() {
        return attrDate;
    }

    public void setValueInt(double valueInt) {
        this.valueInt = valueInt;
    }
    public void setEventAttrId(int eventAttrId) {
        this.eventAttrId = eventAttrId;
    }
    public void setAttrDate(long attrDate) {
        this.attrDate = attrDate;
    }

    public int getEventAttrId() {
        return eventAttrId;
    }
    public int getEventId() {
        return eventId;
    }
    public int getPropId() {
        return propId;
    }
    public double getValueInt() {
        return valueInt;
    }
    public String getValueStr() {
        return valueStr;
    }

    /**
     * Lists every field with valueStr in quotes, so a null value shows as 'null'.
     */
    @Override
    public String toString() {
        return "EventPropAttr{" +
                "eventAttrId=" + eventAttrId +
                ", eventId=" + eventId +
                ", attrDate=" + attrDate +
                ", propId=" + propId +
                ", valueStr='" + valueStr + '\'' +
                ", valueInt=" + valueInt +
                '}';
    }
}
