/*
 * Adds a free-text note to a property type attribute. The note is null until setNote is called,
 * while valueStr starts empty.
 */
package ru.NorneNia.BabyLife.App.dbModels;

public class PropertyTypeAttrWithNote extends PropertyTypeAttr {
    private String note;

    public PropertyTypeAttrWithNote(int propId, int attrTypeId) {
        super(propId, attrTypeId);
    }

    public void setNote(String note) {
        this.note = note;
    }
    public String getNote() { return note;}
}
