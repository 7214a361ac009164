package ru.NorneNia.BabyLife.App.dbModels;

/**
 * A property_type_attr row with the prop_name of its property; propName stays null until
 * setPropName.
 */
public class PropertyTypeAttrWithName extends PropertyTypeAttr {
    private String propName;

    public PropertyTypeAttrWithName(int propId, int attrTypeId) {
        super(propId, attrTypeId);
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }
    public String getPropName() {
        return propName;
    }
}
