/*
 * Describes one attribute record of an event: attribute id, event id, property id, date, a flag
 * and an optional link id.
 */
package ru.NorneNia.BabyLife.App.dbModels;

@SuppressWarnings("UnusedDeclaration")
public class EventRecord {
    /**
     * linkId is a boxed Long, so it is null until setLinkId is called; no constructor sets it.
     */
    private Long linkId;
    private int eventAttrId, eventId, attrFlag, propId;
    private long attrDate;

    public EventRecord(int attrId, int eventId, int propId, long attrDate) {
        this.eventAttrId = attrId;
        this.eventId = eventId;
        this.attrDate = attrDate;
        this.propId = propId;
        this.attrFlag = 0;
    }

    /**
     * eventAttrId stays 0 here; attrFlag starts at 0 in both constructors.
     */
    public EventRecord(int eventId, int propId, long attrDate) {
        this.eventId = eventId;
        this.attrDate = attrDate;
        this.propId = propId;
        this.attrFlag = 0;
    }

    public long getAttrDate() {
        return attrDate;
    }
    public void setAttrFlag(int attrFlag) { this.attrFlag = attrFlag; }
    public void setLinkId(Long linkId) { this.linkId = linkId; }

    public int getEventAttrId() {
        return eventAttrId;
    }
    public int getAttrFlag() {
        return attrFlag;
    }

    public Long getLinkId() {
        return linkId;
    }

    public int getEventId() {
        return eventId;
    }
    public int getPropId() { return propId; }
}
