/*
 * Binds a row of type 3 into an EventPropViewHolder, showing a title, an optional detail line, an
 * optional event icon and a favorite star. It builds on ValueItem, reusing its title, detail, id
 * and type, and adds a favorite flag and an icon resource id that callers set before binding. Taps
 * on the card go to the listener's onItemClick and taps on the star go to onItemLongClick, so the
 * listener tells the two actions apart by which callback fires.
 */
package ru.NorneNia.BabyLife.App.events;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.holders.PropListViewHolderFactory.EventPropViewHolder;
import ru.NorneNia.BabyLife.App.l.ViewActionListener;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class FavoriteItem extends ValueItem {
    private boolean favorite;
    /**
     * Zero means no title icon; any other value is turned into a drawable through
     * AppUtils.getEventIconId.
     */
    private int valueResId;
    public FavoriteItem(int id, String title, String detail) {
        super(id, 3, title, detail);
    }

    public void setValueResId(int valueResId) {
        this.valueResId = valueResId;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, ErrorReporter errorReporter, ViewActionListener listener) {
        // The cast assumes the adapter created an EventPropViewHolder for this item type.
        EventPropViewHolder viewHolder = (EventPropViewHolder) holder;
        double itemType = getItemType();
        // errorPos records the last step reached, as a step fraction plus the item type: for type
        // 3, a failure inside the icon lookup reports 3.5.
        double errorPos = 0.1 + itemType;
        try {
            viewHolder.title.setText(getTitle());
            errorPos = 0.2 + itemType;
            if (AppUtils.hasText(getDetail())) {
                viewHolder.description.setText(getDetail());
                viewHolder.description.setVisibility(View.VISIBLE);
            } else {
                viewHolder.description.setVisibility(View.GONE);
            }
            // Both the card and the star carry the adapter position under tag_value_position, so
            // whichever view is clicked, the listener can find this row from the view alone.
            viewHolder.card.setTag(R.id.tag_value_position, listener.getPosition());

            errorPos = 0.3 + itemType;
            int favorite = isFavorite() ? R.drawable.favorite : R.drawable.unfavorite;
            viewHolder.favorite.setBackgroundResource(favorite);
            viewHolder.favorite.setTag(R.id.tag_value_position, listener.getPosition());
            // the item with id -100 has no favorite toggle
            viewHolder.favorite.setVisibility(getHeaderRes() == -100 ? View.GONE : View.VISIBLE);

            errorPos = 0.4 + itemType;
            if (valueResId != 0) {
                errorPos = 0.5 + itemType;
                int icon = AppUtils.getEventIconId(listener.getContext(), valueResId);
                errorPos = 0.6 + itemType;
                viewHolder.titleIcon.setVisibility(View.VISIBLE);
                viewHolder.titleIcon.setBackgroundResource(icon);
            } else {
                viewHolder.titleIcon.setVisibility(View.GONE);
            }

            errorPos = 0.7 + itemType;
            viewHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v);
                }
            });

            errorPos = 0.8 + itemType;
            viewHolder.favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemLongClick(v);
                }
            });
        } catch (Exception e) {
            errorReporter.reportError(10, errorPos, e);
        }
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFavorite() {
        return favorite;
    }
}
