/*
 * Caches the views of one kid card: the card itself, an icon, and the name, birthday and
 * properties texts. Each view is found once by id in the constructor, and the getters return those
 * same references. An adapter can therefore fill them for each kid without repeating the lookups,
 * because the holder sets no content of its own.
 */
package ru.NorneNia.BabyLife.App.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.R;

public class KidViewHolder extends RecyclerView.ViewHolder {
    private CardView card;
    private TextView
            name, birthday, properties;
    private ImageView icon;

    public KidViewHolder(View itemView) {
        super(itemView);

        card = itemView.findViewById(R.id.card_kid_with_prop_id);
        icon = itemView.findViewById(R.id.kid_icon);
        name = itemView.findViewById(R.id.kid_name_title);
        birthday = itemView.findViewById(R.id.kid_birthday);
        properties = itemView.findViewById(R.id.kid_properties);
    }

    public CardView getCard() {
        return card;
    }

    public TextView getBirthday() {
        return birthday;
    }

    public ImageView getIcon() {
        return icon;
    }

    public TextView getName() {
        return name;
    }

    public TextView getProperties() {
        return properties;
    }
}
