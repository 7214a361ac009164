/*
 * Binds a fixed plain-text title and a prebuilt Spanned to the title and info views of an
 * AllResultViewHolder, as item type 5. The stable id is the time given through setTime. The
 * Spanned is supplied by the caller through setSpanned rather than built here.
 */
package ru.NorneNia.BabyLife.App.events;

import android.text.Spanned;

import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.holders.CardViewHolderFactory;
import ru.NorneNia.BabyLife.App.l.ItemBinder;
import ru.NorneNia.BabyLife.App.l.ItemCallback;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class SpannedItem implements ItemBinder {
    private String text;
    private Spanned spanned;
    private long time;

    public SpannedItem(String text) {
        this.text = text;
    }

    @Override
    public long getStableId() {
        // The stable id is 0 until setTime is called, so items left unset share the same id.
        return time;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, ErrorReporter reporter, final ItemCallback callback) {
        final CardViewHolderFactory.AllResultViewHolder vholder = (CardViewHolderFactory.AllResultViewHolder) holder;

        vholder.title.setText(text);
        // The info view receives null if setSpanned was never called.
        vholder.info.setText(spanned);
    }

    @Override
    public int getItemType() {
        return 5;
    }

    public void setSpanned(Spanned spanned) {
        this.spanned = spanned;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getText() {
        return text;
    }
}
