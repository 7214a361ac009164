/*
 * Host-side hooks a bound row calls back into for its context, position, layout, grid span and
 * title.
 */
package ru.NorneNia.BabyLife.App.l;

import android.content.Context;
import android.view.View;

public interface ItemCallback {
    Context getContext();
    int getPosition();
    int getLayoutRes();
    void bindView(View v);
    int getSpanCount();
    void setTitle(String s);
}
