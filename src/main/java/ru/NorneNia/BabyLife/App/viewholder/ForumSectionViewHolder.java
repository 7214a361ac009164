/*
 * Caches the views of one forum-section row: the item container, section icon, title, description
 * and a separate fixed icon. They are found by id once when the holder is built and returned by
 * the getters. The holder keeps no state beyond these references, so all content and visibility
 * come from the adapter binding each position.
 */
package ru.NorneNia.BabyLife.App.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.R;

public class ForumSectionViewHolder extends RecyclerView.ViewHolder {
    private LinearLayout item;
    private ImageView icon;
    private TextView title;
    private TextView description;
    /**
     * Distinct from icon, so a binder can show, hide or change it independently of the section's
     * own image.
     */
    private ImageView fixedIcon;

    public ForumSectionViewHolder(View itemView) {
        super(itemView);

        item = itemView.findViewById(R.id.forum_item_id);
        icon = itemView.findViewById(R.id.forum_section_icon_id);
        title = itemView.findViewById(R.id.forum_section_title_id);
        description = itemView.findViewById(R.id.forum_section_description_id);
        fixedIcon = itemView.findViewById(R.id.forum_section_fixed_icon_id);
    }

    public TextView getDescription() {
        return description;
    }

    public ImageView getIcon() {
        return icon;
    }

    public ImageView getFixedIcon() {
        return fixedIcon;
    }

    public LinearLayout getItem() {
        return item;
    }

    public TextView getTitle() {
        return title;
    }
}
