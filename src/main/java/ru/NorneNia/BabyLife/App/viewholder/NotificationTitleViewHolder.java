/*
 * Holds the single title text of a notification title row, found once by id so the adapter only
 * has to set its text when binding.
 */
package ru.NorneNia.BabyLife.App.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.R;

public class NotificationTitleViewHolder extends RecyclerView.ViewHolder {
    private TextView title;

    public NotificationTitleViewHolder(View itemView) {
        super(itemView);

        title = itemView.findViewById(R.id.notification_title_id);
    }

    public TextView getTitle() {
        return title;
    }
}
