/*
 * Mutable bean for an info item with id, date, title, comment, label, kind and level. It has only
 * the default constructor, so every field starts at 0 or null until its setter runs.
 */
package ru.NorneNia.BabyLife.App.dbModels;

@SuppressWarnings("UnusedDeclaration")
public class EventInfo {
    private String title, comment, label;
    /**
     * kind and level are plain ints with no range check.
     */
    private int infoId, kind, level;
    private long infoDate;

    public long getInfoDate() {
        return infoDate;
    }
    public void setInfoId(int infoId) { this.infoId = infoId; }
    public void setInfoDate(long infoDate) {
        this.infoDate = infoDate;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public int getInfoId() {
        return infoId;
    }
    public void setKind(int kind) { this.kind = kind; }
    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return title;
    }
    public void setLevel(int level) { this.level = level; }
    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getKind() {
        return kind;
    }
    public int getLevel() {
        return level;
    }
    public String getLabel() {
        return label;
    }
    public String getComment() {
        return comment;
    }
}
