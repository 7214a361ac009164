/*
 * Holds six yes/no checklist flags, which Gson reads and writes under the JSON keys given in each
 * annotation.
 */
package ru.NorneNia.BabyLife.App.events;

import com.google.gson.annotations.SerializedName;

public final class Checklist {

    @SerializedName("sleep")
    private boolean sleep;
    @SerializedName("height")
    private boolean height;
    @SerializedName("weight")
    private boolean weight;
    @SerializedName("tooth")
    private boolean tooth;
    @SerializedName("chest")
    private boolean chest;
    @SerializedName("head")
    private boolean head;

    /**
     * Leaves every flag false, and Gson can use it before filling fields from JSON.
     */
    public Checklist() {
    }

    /**
     * Sets all six flags, sleep included, to the same value.
     */
    public Checklist(boolean flag) {
        this.sleep = flag;
        this.height = flag;
        this.weight = flag;
        this.tooth = flag;
        this.chest = flag;
        this.head = flag;
    }

    /**
     * Checks only the five measurement flags and leaves sleep out, so a checklist with sleep false
     * and all other flags true still counts as all checked.
     */
    public boolean allChecked() {
        return height && weight && tooth && chest && head;
    }

    public boolean getChest() {
        return chest;
    }

    public boolean getHead() {
        return head;
    }


    public boolean getHeight() {
        return height;
    }

    public boolean getSleep() {
        return sleep;
    }

    public boolean getTooth() {
        return tooth;
    }

    public boolean getWeight() {
        return weight;
    }

}
