/*
 * Caches the card, title and description views of one info-card item, each looked up once by id
 * when the holder is built and returned unchanged by its getters.
 */
package ru.NorneNia.BabyLife.App.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.R;

public class InfoCardViewHolder extends RecyclerView.ViewHolder {
    private CardView cardInfo;
    private TextView description, title;

    public InfoCardViewHolder(View itemView) {
        super(itemView);

        cardInfo = itemView.findViewById(R.id.card__info_id);
        // The title and description ids carry a tab_sleep prefix, so the inflated item must
        // contain views with these ids or the fields stay null.
        title = itemView.findViewById(R.id.tab_sleep_info_title);
        description = itemView.findViewById(R.id.tab_sleep_info_description);
    }

    public CardView getCardInfo() {
        return cardInfo;
    }

    public TextView getDescription() {
        return description;
    }

    public TextView getTitle() {
        return title;
    }
}
