/*
 * Adds no code, so it only gets ThemedActivity's theme setup.
 */
package ru.NorneNia.BabyLife.App.activities;

public class ActivityNull extends ThemedActivity {
}
