/*
 * Header row of item type 0 that fills a SleepNoFoundViewHolder. The title is always parsed as
 * HTML. The description view is shown, also parsed as HTML, only when the description has text,
 * and is hidden otherwise.
 */
package ru.NorneNia.BabyLife.App.events;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.holders.CardViewHolderFactory;
import ru.NorneNia.BabyLife.App.l.ItemBinder;
import ru.NorneNia.BabyLife.App.l.ItemCallback;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class TitleItem implements ItemBinder {
    private String title;
    private String description;

    public TitleItem(String title) {
        this.title = title;
    }

    @Override
    public long getStableId() {
        // Every TitleItem reports stable id 0, so any two headers in the same list share an id.
        return 0;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, ErrorReporter reporter, ItemCallback callback) {
        // The adapter must pass a SleepNoFoundViewHolder here; a holder of any other class throws
        // ClassCastException.
        CardViewHolderFactory.SleepNoFoundViewHolder vholder = (CardViewHolderFactory.SleepNoFoundViewHolder) holder;
        vholder.title.setText(AppUtils.fromHtmlText(title));

        if (AppUtils.hasText(description)) {
            vholder.description.setText(AppUtils.fromHtmlText(description));
            vholder.description.setVisibility(View.VISIBLE);
        } else {
            vholder.description.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
