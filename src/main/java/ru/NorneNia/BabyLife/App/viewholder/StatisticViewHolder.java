/*
 * Caches the item container, title and description of one statistic row. They are found once by id
 * when the holder is created and returned as is by the getters. The holder sets no content or
 * listeners itself.
 */
package ru.NorneNia.BabyLife.App.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.R;

public class StatisticViewHolder extends RecyclerView.ViewHolder {
    private LinearLayout item;
    private TextView
            title, description;

    public StatisticViewHolder(View itemView) {
        super(itemView);

        item = itemView.findViewById(R.id.statistic_item_id);
        title = itemView.findViewById(R.id.statistic_title_id);
        description = itemView.findViewById(R.id.statistic_description_id);
    }

    public TextView getDescription() {
        return description;
    }

    public LinearLayout getItem() {
        return item;
    }

    public TextView getTitle() {
        return title;
    }
}
