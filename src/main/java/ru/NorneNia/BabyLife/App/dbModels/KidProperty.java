package ru.NorneNia.BabyLife.App.dbModels;

/**
 * One kid_properties row: a property value of a kid. kidPropId stays 0 with the three-argument
 * constructor, so an insert gets a new row id.
 */
public class KidProperty {
    private int kidPropId;
    private int kidId;
    private int propId;
    private String propValue;

    public KidProperty(int kidId, int propId, String propValue) {
        this.kidId = kidId;
        this.propId = propId;
        this.propValue = propValue;
    }
    public KidProperty(int kidPropId, int kidId, int propId, String propValue) {
        this(kidId, propId, propValue);
        this.kidPropId = kidPropId;
    }

    public int getKidPropId() {
        return kidPropId;
    }
    public void setKidPropId(int kidPropId) {
        this.kidPropId = kidPropId;
    }
    public int getKidId() {
        return kidId;
    }
    public int getPropId() {
        return propId;
    }
    public String getPropValue() {
        return propValue;
    }
}
