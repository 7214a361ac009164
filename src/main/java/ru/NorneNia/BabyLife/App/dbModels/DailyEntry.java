package ru.NorneNia.BabyLife.App.dbModels;

/**
 * Name and type of a property_types row, shared by PropertyType and PropertyTypeDetail.
 */
public class DailyEntry {
    private String name;
    private int propTypeId;

    public DailyEntry(String name, int propTypeId) {
        this.name = name;
        this.propTypeId = propTypeId;
    }

    public String getName() {
        return name;
    }
    public int getPropTypeId() {
        return propTypeId;
    }
}
