/*
 * Host hooks a bound header uses for its context and position, and to handle clicks and long
 * clicks.
 */
package ru.NorneNia.BabyLife.App.l;

import android.content.Context;
import android.view.View;

public interface ViewActionListener {
    Context getContext();
    int getPosition();
    void onItemClick(View v);
    void onItemLongClick(View v);
}
