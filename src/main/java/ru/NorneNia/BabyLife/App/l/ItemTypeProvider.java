/*
 * Single-method contract that supplies an integer item type to callers.
 */
package ru.NorneNia.BabyLife.App.l;

public interface ItemTypeProvider {
    int getItemType();
}
