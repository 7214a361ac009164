/*
 * Adds display data taken from the property to an attribute value: a type name, a second text, a
 * mode number propValueInt and an icon id. It builds a one-line label from them.
 */
package ru.NorneNia.BabyLife.App.dbModels;

import ru.NorneNia.BabyLife.App.ui.AppUtils;

public class EventPropAttrWithProp extends EventPropAttr {
    private String typeName, propValueStr;
    private int propValueInt, iconId;

    /**
     * Only the string constructor exists, so the numeric value starts at 0 and has to be set with
     * setValueInt.
     */
    public EventPropAttrWithProp(int eventId, int propId, String valueStr) {
        super(eventId, propId, valueStr);
    }

    public void setPropValueStr(String propValueStr) { this.propValueStr = propValueStr; }
    public void setIconId(int iconId) {
        this.iconId = iconId;
    }
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
    public void setPropValueInt(int propValueInt) { this.propValueInt = propValueInt; }

    public int getIconId() {
        return iconId;
    }
    public int getPropValueInt() { return propValueInt; }
    public String getPropValueStr() { return propValueStr; }
    /**
     * propValueInt chooses the output. 0 gives typeName alone; 2 formats the numeric value with
     * AppUtils.formatNumber; any other non-zero value uses valueStr. For example, with typeName
     * Weight, propValueStr kg, mode 1 and valueStr 3.5, the text is "Weight: 3.5 kg".
     */
    public String getDisplayText() {
        String valueTuneup = (propValueInt == 2) ?
                AppUtils.formatNumber(getValueInt()) :
                getValueStr();

        String result = (propValueInt != 0) ?
                String.format("%1$s: %2$s %3$s", typeName, valueTuneup, propValueStr) :
                typeName;
        return result;
    }
    public String getTypeName() {
        return typeName;
    }

    /**
     * Prints the inherited fields through their getters, followed by this class's own fields.
     */
    @Override
    public String toString() {
        return "EventPropAttrWithProp{" +
                "eventAttrId=" + getEventAttrId() +
                ", eventId=" + getEventId() +
                ", attrDate=" + getAttrDate() +
                ", propId=" + getPropId() +
                ", valueStr='" + getValueStr() + '\'' +
                ", valueInt=" + getValueInt() +
                ", typeName='" + typeName + '\'' +
                ", propValueStr='" + propValueStr + '\'' +
                ", propValueInt=" + propValueInt +
                ", iconId=" + iconId +
                '}';
    }
}
