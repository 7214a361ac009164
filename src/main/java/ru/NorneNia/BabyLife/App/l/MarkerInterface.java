/*
 * Empty interface with no methods, used as a type tag; one ModuleScanner constructor accepts it.
 */
package ru.NorneNia.BabyLife.App.l;

public interface MarkerInterface { }
