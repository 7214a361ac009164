package ru.NorneNia.BabyLife.App.dbModels;

/**
 * Name and type of a property_types row, shared by PropertyType and PropertyTypeDetail. id stays 0
 * with the name-and-type constructor.
 */
public class DailyEntry {
    private int id;
    private String name;
    private int propTypeId;

    public DailyEntry(String name, int propTypeId) {
        this.name = name;
        this.propTypeId = propTypeId;
    }
    public DailyEntry(int id, String name, int propTypeId) {
        this(name, propTypeId);
        this.id = id;
    }

    public int getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public int getPropTypeId() {
        return propTypeId;
    }
}
