/*
 * Contract for a section header that supplies its title, layout and view type, and binds itself
 * into a RecyclerView holder with an error reporter and an action listener.
 */
package ru.NorneNia.BabyLife.App.l;

import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public interface TitledItemBinder {
    String getTitle();
    int getHeaderRes();
    void bindHeader(
            RecyclerView.ViewHolder holder,
            ErrorReporter errorResolver,
            ViewActionListener listener
    );
    int getItemType();
}
