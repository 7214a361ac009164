/*
 * Callback that is passed an integer position each time a position change is reported.
 */
package ru.NorneNia.BabyLife.App.l;

public interface PositionListener {
    void onPositionChanged(int position);
}
