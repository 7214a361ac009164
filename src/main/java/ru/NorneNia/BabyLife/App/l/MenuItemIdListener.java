/*
 * Callback for a chosen menu item paired with a boxed, possibly null, record id.
 */
package ru.NorneNia.BabyLife.App.l;

import android.view.MenuItem;

public interface MenuItemIdListener {
    void onMenuItemIdSelected(MenuItem item, Long id);
}
