/*
 * Holds an attribute id, its attribute type id and an amount.
 */
package ru.NorneNia.BabyLife.App.dbModels;

@SuppressWarnings("UnusedDeclaration")
public class PropAttrValue {
    private int attrId;
    private int attrTypeId;
    /**
     * amount is a boxed Double and stays null until setAmount is called, so callers that unbox it
     * must check for null first.
     */
    private Double amount;

    public int getAttrId() {
        return attrId;
    }
    public void setAttrId(int attrId) {
        this.attrId = attrId;
    }
    public void setAmount(Double amount) { this.amount = amount; }
    public int getAttrTypeId() {
        return attrTypeId;
    }
    public void setAttrTypeId(int attrTypeId) {
        this.attrTypeId = attrTypeId;
    }

    public Double getAmount() {
        return amount;
    }
}
