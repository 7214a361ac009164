/*
 * Mutable property value with a name, two strings valueStr and valueText, a number valueNum, a
 * property id and a sort order. Only the default constructor exists, so every field starts at null
 * or 0.
 */
package ru.NorneNia.BabyLife.App.dbModels;

public class PropValue {
    private String name, valueStr, valueText;
    private double valueNum;
    /**
     * sortOrder is stored as given; nothing here sorts by it.
     */
    private int propId, sortOrder;

    public String getName() {
        return name;
    }
    public void setValueNum(double valueNum) { this.valueNum = valueNum; }
    public void setPropId(int propId) { this.propId = propId; }

    public void setName(String name) {
        this.name = name;
    }
    public int getPropId() { return propId; }
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
    public void setValueStr(String valueStr) { this.valueStr = valueStr; }
    public String getValueStr() {
        return valueStr;
    }
    public void setValueText(String valueText) { this.valueText = valueText; }

    public double getValueNum() {
        return valueNum;
    }
    public String getValueText() { return valueText; }
    public int getSortOrder() {
        return sortOrder;
    }
}
