/*
 * Pairs a label with an int id. The constructor takes only the label, so id is 0 until setId is
 * called.
 */
package ru.NorneNia.BabyLife.App.dbModels;

public class IdLabel {
    private int id;
    private String label;

    public IdLabel(String label) {
        this.label = label;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }
}
