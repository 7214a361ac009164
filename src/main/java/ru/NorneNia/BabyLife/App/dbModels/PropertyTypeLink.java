/*
 * Links a main property type to a child property type by their ids, and has its own record id.
 */
package ru.NorneNia.BabyLife.App.dbModels;

@SuppressWarnings("UnusedDeclaration")
public class PropertyTypeLink {
    private int id, mainPropId, childPropId;

    /**
     * id stays 0 until setId is called. The two property ids have no setters, so they are fixed
     * once the object is built.
     */
    public PropertyTypeLink(int mainPropId, int childPropId) {
        this.mainPropId = mainPropId;
        this.childPropId = childPropId;
    }

    public int getChildPropId() {
        return childPropId;
    }

    public void setId(int id) { this.id = id; }
    public int getId() {
        return id;
    }

    public int getMainPropId() {
        return mainPropId;
    }

    /**
     * Lists all three ids.
     */
    @Override
    public String toString() {
        return "PropertyTypeLink{" +
                "id=" + id +
                ", mainPropId=" + mainPropId +
                ", childPropId=" + childPropId +
                '}';
    }
}
