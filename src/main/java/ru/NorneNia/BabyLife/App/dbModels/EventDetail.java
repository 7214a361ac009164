/*
 * Extends EventBase with a detail type, a detail note, a sync time and a start/end range. Its
 * constructors build one from scratch, copy another detail, or convert an EventSummary.
 */
package ru.NorneNia.BabyLife.App.dbModels;

@SuppressWarnings("UnusedDeclaration")
public class EventDetail extends EventBase {
    private int detailType;
    private String detailNote;
    private long syncTime, rangeStart, rangeEnd;

    public EventDetail(int kidId, int eventType, long eventStart, long eventEnd) {
        super(kidId, eventType, eventStart, eventEnd, "");
        // The note starts empty, while detailNote stays null and rangeStart and rangeEnd stay 0.
        this.detailType = 0;
        this.syncTime = 0;
    }
    /**
     * Copy constructor: copies every base field except cost, which stays null, plus every detail
     * field.
     */
    public EventDetail(EventDetail sourceDetail) {
        super(sourceDetail.getKidId(), sourceDetail.getEventType(), sourceDetail.getEventStart(),
                sourceDetail.getEventEnd(), sourceDetail.getNote(),
                sourceDetail.getEventPropId());
        this.detailType = sourceDetail.getDetailType();
        this.detailNote = sourceDetail.getDetailNote();
        this.syncTime = sourceDetail.syncTime;
        this.rangeStart = sourceDetail.rangeStart;
        this.rangeEnd = sourceDetail.rangeEnd;
    }
    public EventDetail(int detailType, int kidId, int eventType, long eventStart,
                       long eventEnd, String note, int eventPropId, String detailNote) {
        super(kidId, eventType, eventStart, eventEnd, note, eventPropId);
        this.detailType = detailType;
        this.detailNote = detailNote;
        this.syncTime = 0;
    }
    /**
     * Stores the summary's eventId as detailType. syncTime, detailNote and the range keep their
     * defaults, and cost is not carried over.
     */
    public EventDetail(EventSummary event) {
        super(event.getKidId(), event.getEventType(), event.getEventStart(), event.getEventEnd(),
            event.getNote(), event.getEventPropId());
        this.detailType = event.getEventId();
    }
    /**
     * syncTime is already 0 by default, so the assignment only makes that start value explicit.
     */
    public EventDetail() {
        this.syncTime = 0;
    }

    /**
     * Sets both ends together; nothing checks that rangeStart comes before rangeEnd.
     */
    public void setRange(long rangeStart, long rangeEnd) {
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }
    public void setDetailNote(String detailNote) {
        this.detailNote = detailNote;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }
    public void setDetailType(int detailType) {
        this.detailType = detailType;
    }

    public long getSyncTime() {
        return syncTime;
    }
    public int getDetailType() {
        return detailType;
    }

    public String getDetailNote() {
        return detailNote;
    }
    public long getRangeEnd() {
        return rangeEnd;
    }
    public long getRangeStart() {
        return rangeStart;
    }
}
