/*
 * Keeps one flag across activity recreation: whether the menu was created. The constructor
 * restores it from the saved bundle, and saveState writes it back under the same key. A null
 * bundle leaves it false.
 */
package ru.NorneNia.BabyLife.App.k;

import android.content.Context;
import android.os.Bundle;

public class MenuState {
    private boolean menuCreated;

    public MenuState(Context context, Bundle savedInstanceState) {
        restoreState(savedInstanceState);
    }

    public boolean getMenuCreated() { return menuCreated; }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) { menuCreated = savedInstanceState.getBoolean("menuCreated"); }
    }

    public void saveState(Bundle outState) { outState.putBoolean("menuCreated", menuCreated); }
}
