/*
 * Callback for a chosen menu item paired with a primitive int id.
 */
package ru.NorneNia.BabyLife.App.l;

import android.view.MenuItem;

public interface MenuItemListener {
    void onMenuItemSelected(MenuItem item, int id);
}
