/*
 * Holds one event entry: id, name, date and type.
 */
package ru.NorneNia.BabyLife.App.dbModels;

@SuppressWarnings("UnusedDeclaration")
public class EventEntry {
    private int eventType, eventId;
    private String eventName;
    private long eventDate;

    public EventEntry(int eventId, String eventName, long eventDate, int eventType) {
        this.eventId = eventId;
        this.eventName = eventName;
        this.eventDate = eventDate;
        this.eventType = eventType;
    }
    /**
     * eventId stays 0 until setEventId is called.
     */
    public EventEntry(String eventName, long eventDate, int eventType) {
        this.eventName = eventName;
        this.eventDate = eventDate;
        this.eventType = eventType;
    }
    /**
     * Only the id is set; the name is null, and the date and type are 0.
     */
    public EventEntry(int eventId) {
        this.eventId = eventId;
    }

    public long getEventDate() {
        return eventDate;
    }

    public void setEventId(int eventId) { this.eventId = eventId; }

    public int getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public int getEventType() { return eventType; }
}
