/*
 * Caches the card, title, description and installed label of one module entry, each found by id
 * once when the holder is constructed. The getters hand back these same views, leaving text,
 * visibility and click handling to the adapter that binds each module.
 */
package ru.NorneNia.BabyLife.App.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.R;

public class ModuleViewHolder extends RecyclerView.ViewHolder {
    private CardView card;
    private TextView
            title,
            description,
            installed;

    public ModuleViewHolder(View itemView) {
        super(itemView);

        card = itemView.findViewById(R.id.module_id);
        title = itemView.findViewById(R.id.module_title_id);
        description = itemView.findViewById(R.id.module_description_id);
        installed = itemView.findViewById(R.id.module_installed_id);
    }

    public CardView getCard() {
        return card;
    }

    public TextView getDescription() {
        return description;
    }

    public TextView getInstalled() {
        return installed;
    }

    public TextView getTitle() {
        return title;
    }
}
