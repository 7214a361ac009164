/*
 * Holds the fields common to an event: kid id, event type, property id, start and end times, note
 * and an optional cost, each with a getter and setter. EventSummary and EventDetail extend it.
 */
package ru.NorneNia.BabyLife.App.dbModels;

@SuppressWarnings("UnusedDeclaration")
public class EventBase {
    private String note;
    private int kidId, eventType, eventPropId;
    private long eventStart, eventEnd;
    /**
     * cost is a boxed Double and stays null unless setCost is called; no constructor sets it.
     */
    private Double cost;

    public EventBase(int kidId, int eventType, int eventPropId, long eventStart, long eventEnd, String note) {
        this.kidId = kidId;
        this.eventType = eventType;
        this.eventPropId = eventPropId;
        this.eventStart = eventStart;
        this.eventEnd = eventEnd;
        this.note = note;
    }
    /**
     * eventPropId stays 0 here. The two six-argument constructors differ only in where eventPropId
     * sits in the argument list.
     */
    public EventBase(int kidId, int eventType, long eventStart, long eventEnd, String note) {
        this.kidId = kidId;
        this.eventType = eventType;
        this.eventStart = eventStart;
        this.eventEnd = eventEnd;
        this.note = note;
    }
    public EventBase(int kidId, int eventType, long eventStart, long eventEnd, String note, int eventPropId) {
        this.kidId = kidId;
        this.eventType = eventType;
        this.eventStart = eventStart;
        this.eventEnd = eventEnd;
        this.note = note;
        this.eventPropId = eventPropId;
    }
    /**
     * Leaves every field at its default: ints and longs 0, note and cost null.
     */
    public EventBase() {;}

    public void setKidId(int kidId) { this.kidId = kidId; }
    public void setEventEnd(long eventEnd) {
        this.eventEnd = eventEnd;
    }
    public void setNote(String note) {
        this.note = note;
    }
    public void setCost(Double cost) {
        this.cost = cost;
    }

    public String getNote() {
        return note;
    }
    public void setEventPropId(int eventPropId) {
        this.eventPropId = eventPropId;
    }
    public void setEventStart(long eventStart) {
        this.eventStart = eventStart;
    }

    public long getEventEnd() {
        return eventEnd;
    }
    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getKidId() { return kidId; }
    public int getEventPropId() {
        return eventPropId;
    }
    public long getEventStart() {
        return eventStart;
    }
    public int getEventType() {
        return eventType;
    }
    public Double getCost() {
        return cost;
    }
}
