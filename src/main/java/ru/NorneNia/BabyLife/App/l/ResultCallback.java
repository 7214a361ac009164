/*
 * Callback that delivers an int result tagged with its request code and a string key.
 */
package ru.NorneNia.BabyLife.App.l;

public interface ResultCallback {
    void onResult(int requestCode, String key, int result);
}
