/*
 * Caches a colour view and a value text for one legend entry, found by id once at construction.
 * colorView is typed as a plain View, so only general View operations such as setting its
 * background apply to it.
 */
package ru.NorneNia.BabyLife.App.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.R;

public class LegendViewHolder extends RecyclerView.ViewHolder {
    private View colorView;
    private TextView value;

    public LegendViewHolder(View itemView) {
        super(itemView);

        LinearLayout item = itemView.findViewById(R.id.item_legend_id);
        colorView = itemView.findViewById(R.id.item_legend_color_id);
        value = itemView.findViewById(R.id.item_legend_value_id);
    }

    public View getColorView() {
        return colorView;
    }

    public TextView getValue() {
        return value;
    }
}
