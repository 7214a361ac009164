/*
 * Mutable entry of a name, a string value, a count and an optional weight.
 */
package ru.NorneNia.BabyLife.App.dbModels;

public class ValueEntry {
    private String value, name;
    /**
     * weight is a boxed Double and stays null until setWeight is called, whereas count starts at
     * 0.
     */
    private Double weight;
    private int count;

    public int getCount() {
        return count;
    }
    public void setCount(int count) { this.count = count; }
    public void setWeight(Double weight) { this.weight = weight; }
    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
    public Double getWeight() { return weight; }
}
