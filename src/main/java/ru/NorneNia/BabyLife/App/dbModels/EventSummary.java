/*
 * An EventBase plus the event's own id. Its constructors build it from whatever subset of fields a
 * caller has.
 */
package ru.NorneNia.BabyLife.App.dbModels;

public class EventSummary extends EventBase {
    private int eventId;

    /**
     * Only eventId is set; the base fields stay 0 or null.
     */
    public EventSummary(int eventId) {
        this.eventId = eventId;
    }
    /**
     * eventId stays 0 here, as it does in the five- and three-argument constructors.
     */
    public EventSummary(int kidId, int eventType, int eventPropId, long eventStart, long eventEnd, String note) {
        super(kidId, eventType, eventPropId, eventStart, eventEnd, note);
    }
    public EventSummary(int eventId, int kidId, int eventType, long eventStart, long eventEnd, String note, int eventPropId) {
        super(kidId, eventType, eventStart, eventEnd, note, eventPropId);
        this.eventId = eventId;
    }
    public EventSummary(int kidId, int eventType, long eventStart, long eventEnd, String note) {
        super(kidId, eventType, eventStart, eventEnd, note);
    }
    /**
     * eventEnd is 0 and the note is empty.
     */
    public EventSummary(int kidId, int eventType, long eventStart) {
        super(kidId, eventType, eventStart, 0, "");
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }
    public int getEventId() {
        return eventId;
    }

    /**
     * Includes eventId and every base field except note and cost.
     */
    @Override
    public String toString() {
        return "{eventId=" + eventId + "eventStart=" + getEventStart() + "eventEnd=" + getEventEnd() +
                "eventKidId=" + getKidId() + "eventType=" + getEventType() +
                "eventPropId=" + getEventPropId() + "}";
    }
}
