/*
 * Caches the views of one per-user statistic row: the item container and the user's rounded icon,
 * name, info text and date. Each view is found by id once at construction and returned unchanged
 * by the getters, so binding only has to set content.
 */
package ru.NorneNia.BabyLife.App.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.view.RoundedImageView;

public class StatisticUserViewHolder extends RecyclerView.ViewHolder {
    private LinearLayout item;
    private RoundedImageView userIcon;
    private TextView
            userName, info, date;

    public StatisticUserViewHolder(View itemView) {
        super(itemView);

        // Uses the same statistic_item_id as StatisticViewHolder, so both row layouts name their
        // container with that id.
        item = itemView.findViewById(R.id.statistic_item_id);
        userIcon = itemView.findViewById(R.id.statistic_user_icon_id);
        userName = itemView.findViewById(R.id.statistic_user_name_id);
        info = itemView.findViewById(R.id.statistic_user_info_id);
        date = itemView.findViewById(R.id.statistic_user_date_id);
    }

    public TextView getDate() {
        return date;
    }

    public RoundedImageView getUserIcon() {
        return userIcon;
    }

    public LinearLayout getItem() {
        return item;
    }

    public TextView getInfo() {
        return info;
    }

    public TextView getUserName() {
        return userName;
    }
}
