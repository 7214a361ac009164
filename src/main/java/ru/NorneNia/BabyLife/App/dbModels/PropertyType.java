/*
 * A DailyEntry that adds a property id; the name and flags are passed to the DailyEntry
 * constructor.
 */
package ru.NorneNia.BabyLife.App.dbModels;

public class PropertyType extends DailyEntry {
    private int  propId;

    public PropertyType(int propId, String propName, int flags) {
        super(propName, flags);
        this.propId = propId;
    }
    /**
     * propId stays 0 until setPropId is called.
     */
    public PropertyType(String propName, int flags) {
        super(propName, flags);
    }

    public void setPropId(int propId) {
        this.propId = propId;
    }
    public int getPropId() {
        return propId;
    }

    /**
     * Reads the name back through the inherited getName.
     */
    @Override
    public String toString() {
        return "PropertyType{" +
                "propId=" + propId +
                ", propName=" + getName() +
                '}';
    }
}
