/*
 * Caches the histogram and day linear layouts and the title text of one histogram item, each found
 * once by id at construction and returned as is by the getters. The holder adds no children and
 * sets no values, so what the layouts hold is left to the adapter.
 */
package ru.NorneNia.BabyLife.App.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.R;

public class HistogramViewHolder extends RecyclerView.ViewHolder {
    private LinearLayout histogram, day;
    private TextView title;

    public HistogramViewHolder(View itemView) {
        super(itemView);

        histogram = itemView.findViewById(R.id.view_histogram_id);
        day = itemView.findViewById(R.id.histogram_day_id);
        title = itemView.findViewById(R.id.histogram_title_id);
    }

    public LinearLayout getHistogram() {
        return histogram;
    }

    public LinearLayout getDay() {
        return day;
    }

    public TextView getTitle() {
        return title;
    }
}
