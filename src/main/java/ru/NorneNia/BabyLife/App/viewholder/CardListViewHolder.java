/*
 * Caches the header, name and divider line of one card-list row, each found once by id at
 * construction, so an adapter can bind them without repeating the lookups.
 */
package ru.NorneNia.BabyLife.App.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.R;

public class CardListViewHolder extends RecyclerView.ViewHolder {
    private TextView
            header, name;
    private View line;

    public CardListViewHolder(View itemView) {
        super(itemView);

        header = itemView.findViewById(R.id.card_list_header);
        name = itemView.findViewById(R.id.card_list_name);
        line = itemView.findViewById(R.id.card_list_line);
    }

    public void setLineVisibility(int visibility) {
        // Accepts only View.VISIBLE or View.GONE; any other value, such as View.INVISIBLE, is
        // ignored and the line keeps its current visibility.
        if (visibility == View.VISIBLE || visibility == View.GONE) line.setVisibility(visibility);
    }

    public TextView getHeader() {
        return header;
    }

    public TextView getName() {
        return name;
    }
}
