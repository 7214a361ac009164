/*
 * Contract for list items that expose a boxed, possibly null, id and an integer view type.
 */
package ru.NorneNia.BabyLife.App.l;

public interface IdentifiableItem {
    Long getItemId();
    int getItemType();
}
