/*
 * A DailyEntry with its own sort order and parent id.
 */
package ru.NorneNia.BabyLife.App.dbModels;

public class PropertyTypeDetail extends DailyEntry {
    private int sortOrder;
    private int parentId;

    /**
     * The sortOrder argument goes to the DailyEntry constructor as its second argument. This
     * class's own sortOrder field stays 0 until setSortOrder is called.
     */
    public PropertyTypeDetail(String name, int sortOrder) {
        super(name, sortOrder);
    }

    public void setPlaceholderText(String placeholderText) {
    }

    public void setPlaceholderInt(int placeholderInt) {
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
    public int getSortOrder() {
        return sortOrder;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }
    public int getParentId() {
        return parentId;
    }
}
