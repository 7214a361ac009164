/*
 * Holds one attribute of a property type: its own id, the property id, the attribute type id, and
 * a string value and an int value.
 */
package ru.NorneNia.BabyLife.App.dbModels;

@SuppressWarnings("UnusedDeclaration")
public class PropertyTypeAttr {
    private int attrId;
    private int propId;
    private int attrTypeId;
    private String valueStr;
    private int valueInt;

    /**
     * valueStr starts empty rather than null in both constructors. attrId stays 0 until setAttrId
     * is called.
     */
    public PropertyTypeAttr(int propId, int attrTypeId, int valueInt) {
        this.propId = propId;
        this.attrTypeId = attrTypeId;
        this.valueStr = "";
        this.valueInt = valueInt;
    }
    /**
     * Same as the three-argument constructor with valueInt 0.
     */
    public PropertyTypeAttr(int propId, int attrTypeId) {
        this.propId = propId;
        this.attrTypeId = attrTypeId;
        this.valueStr = "";
        this.valueInt = 0;
    }

    public int getAttrId() {
        return attrId;
    }
    public void setAttrId(int attrId) {
        this.attrId = attrId;
    }

    public void setValueStr(String valueStr) { this.valueStr = valueStr; }

    public int getAttrTypeId() {
        return attrTypeId;
    }

    public void setValueInt(int valueInt) {this.valueInt = valueInt; }

    public int getPropId() {
        return propId;
    }

    public int getValueInt() {
        return valueInt;
    }

    public String getValueStr() {
        return valueStr;
    }

    /**
     * Quotes valueStr, so with the constructors' default it prints as ''.
     */
    @Override
    public String toString() {
        return "PropertyTypeAttr{" +
                "attrId=" + attrId +
                ", propId=" + propId +
                ", attrTypeId=" + attrTypeId +
                ", valueStr='" + valueStr + '\'' +
                ", valueInt=" + valueInt +
                '}';
    }
}
