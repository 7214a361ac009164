/*
 * Base row for a list of properties: binds a title, an optional detail line and a clickable card
 * into a PropViewHolder. The id doubles as the header resource returned by getHeaderRes. The type
 * given at construction becomes the item type; FavoriteItem and IconItem set it to 3 and 4 and
 * override bindHeader for their own holders.
 */
package ru.NorneNia.BabyLife.App.events;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.holders.PropListViewHolderFactory.PropViewHolder;
import ru.NorneNia.BabyLife.App.l.TitledItemBinder;
import ru.NorneNia.BabyLife.App.l.ViewActionListener;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class ValueItem implements TitledItemBinder {

    private int id;
    private String label;
    private String detail;
    private int type;


    /**
     * type is returned as the item type, so it must match the view holder the adapter creates, or
     * the cast in bindHeader fails.
     */
    public ValueItem(int id, int type, String title, String detail) {
        this.id = id;
        this.type = type;
        this.label = title;
        this.detail = detail;
    }

    @Override
    public int getHeaderRes() {
        return id;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, ErrorReporter errorReporter, ViewActionListener listener) {
        PropViewHolder viewHolder = (PropViewHolder) holder;
        double itemType = getItemType();
        // errorPos is the step fraction plus the item type; for example, an item of type 5 that
        // fails while attaching the click listener reports 5.3.
        double errorPos = 0.1 + itemType;
        try {
            viewHolder.title.setText(label);
            errorPos = 0.2 + itemType;
            if (AppUtils.hasText(this.detail)) {
                viewHolder.description.setText(this.detail);
                viewHolder.description.setVisibility(View.VISIBLE);
            } else {
                viewHolder.description.setVisibility(View.GONE);
            }
            viewHolder.card.setTag(R.id.tag_value_position, listener.getPosition());

            errorPos = 0.3 + itemType;
            viewHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v);
                }
            });
        } catch (Exception e) {
            errorReporter.reportError(10, errorPos, e);
        }
    }

    @Override
    public String getTitle() {
        return label;
    }
    
    public String getDetail() {
        return detail;
    }

    public int getType() {
        return type;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
