/*
 * Binds a two-line card with a title and a date-like text into a PeriodViewHolder, with an icon
 * that hands the stored link to the callback's setTitle when tapped.
 */
package ru.NorneNia.BabyLife.App.events;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.holders.CardViewHolderFactory;
import ru.NorneNia.BabyLife.App.l.ItemBinder;
import ru.NorneNia.BabyLife.App.l.ItemCallback;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class LinkItem implements ItemBinder {
    private String title;
    private String text;
    private String link;
    /**
     * Stays 0, and so does getStableId, until setItemId is called.
     */
    private long itemId;
    public LinkItem(String title, String date) {
        // The date argument is kept as text and shown in the age view.
        this.title = title;
        this.text = date;
    }

    @Override
    public long getStableId() {
        return this.itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, ErrorReporter errorReporter, ItemCallback itemCallback) {
        CardViewHolderFactory.PeriodViewHolder viewHolder =  (CardViewHolderFactory.PeriodViewHolder) holder;
        viewHolder.title.setText(title);
        viewHolder.age.setText(text);
        // The listener reads link when the icon is tapped, not when the row is bound, so a setLink
        // call made after binding still takes effect.
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemCallback.setTitle(link);
            }
        });
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getItemType() {
        return 4;
    }
}
