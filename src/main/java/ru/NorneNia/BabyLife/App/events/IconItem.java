/*
 * Binds a row of type 4 into a TagViewHolder, showing the title, an optional detail, a small type
 * badge, an optional text label and an optional event icon. Like FavoriteItem it builds on
 * ValueItem and adds fields that callers fill through setters before binding. Each optional view
 * is shown only when its value is present and hidden otherwise, so a recycled holder does not keep
 * a previous row's content. Only the card is clickable, and it forwards to the listener's
 * onItemClick.
 */
package ru.NorneNia.BabyLife.App.events;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.holders.PropListViewHolderFactory.TagViewHolder;
import ru.NorneNia.BabyLife.App.l.ViewActionListener;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class IconItem extends ValueItem {
    private String text;
    /**
     * Null and any value other than 1 or 2 leave the type badge hidden.
     */
    private Integer iconType;
    private int iconResId;
    public IconItem(int id, String title, String detail) {
        super(id, 4, title, detail);
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, ErrorReporter errorReporter, ViewActionListener listener) {
        TagViewHolder viewHolder = (TagViewHolder) holder;
        double itemType = getItemType();
        // For item type 4, a failure while resolving the icon resource reports 4.8 and one while
        // setting it reports 4.9.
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
            viewHolder.card.setTag(R.id.tag_value_position, listener.getPosition());

            errorPos = 0.3 + itemType;
            // Stays 0 unless iconType is 1 (string badge) or 2 (number badge); 0 then selects the
            // hidden branch below.
            int resource = 0;
            if (this.iconType != null) {
                int type = this.iconType;
                if (type == 1) {
                    resource = R.drawable.icon_string;
                } else if (type == 2) {
                    resource = R.drawable.icon_number;
                }
            }

            errorPos = 0.4 + itemType;
            if (resource != 0) {
                viewHolder.type.setBackgroundResource(resource);
                viewHolder.type.setVisibility(View.VISIBLE);
            } else {
                viewHolder.type.setVisibility(View.GONE);
            }

            errorPos = 0.5 + itemType;
            // An empty label hides the view, so a recycled holder does not show an old label.
            if (AppUtils.hasText(this.text)) {
                viewHolder.typeName.setText(text);
                viewHolder.typeName.setVisibility(View.VISIBLE);
            } else {
                viewHolder.typeName.setVisibility(View.GONE);
            }

            errorPos = 0.6 + itemType;
            viewHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v);
                }
            });

            errorPos = 0.7 + itemType;
            // Zero means no icon; a nonzero id is mapped to a drawable through
            // AppUtils.getEventIconId with the listener's context.
            if (iconResId != 0) {
                errorPos = 0.8 + itemType;
                int icon = AppUtils.getEventIconId(listener.getContext(), iconResId);
                errorPos = 0.9 + itemType;
                viewHolder.titleIcon.setVisibility(View.VISIBLE);
                viewHolder.titleIcon.setBackgroundResource(icon);
            } else {
                viewHolder.titleIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            errorReporter.reportError(10, errorPos, e);
        }
    }

    public void setIconType(Integer iconType) {
        this.iconType = iconType;
    }

    public void setText(String text) {
        this.text = text;
    }

}
