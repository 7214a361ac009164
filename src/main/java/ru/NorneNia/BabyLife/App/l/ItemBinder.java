/*
 * Contract for a list row with a stable id and a view type that fills a RecyclerView holder, using
 * the given error reporter and callback.
 */
package ru.NorneNia.BabyLife.App.l;

import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public interface ItemBinder {
    long getStableId();
    int getItemType();
    void bindViewHolder(
            RecyclerView.ViewHolder holder,
            ErrorReporter errorResolver,
            ItemCallback callback
    );
}
