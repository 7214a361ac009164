/*
 * Caches a card and its six Switch views for sleep, height, weight, tooth, chest and head. All
 * seven views are looked up by id once in the constructor and exposed through getters. The adapter
 * sets each switch's checked state and listener when it binds the card, because the holder holds
 * no state of its own.
 */
package ru.NorneNia.BabyLife.App.viewholder;

import android.view.View;
import android.widget.Switch;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.R;

public class StandardSwitchViewHolder extends RecyclerView.ViewHolder {
    private CardView card;
    /**
     * Each switch has its own layout id, so adding one needs a field, a lookup in the constructor
     * and a getter.
     */
    private Switch
            sleepSwitch,
            heightSwitch,
            weightSwitch,
            toothSwitch,
            chestSwitch,
            headSwitch;

    public StandardSwitchViewHolder(View itemView) {
        super(itemView);

        card = itemView.findViewById(R.id.card_standard_id);

        sleepSwitch = itemView.findViewById(R.id.standard_switch_sleep_id);
        heightSwitch = itemView.findViewById(R.id.standard_switch_height_id);
        weightSwitch = itemView.findViewById(R.id.standard_switch_weight_id);
        toothSwitch = itemView.findViewById(R.id.standard_switch_tooth_id);
        chestSwitch = itemView.findViewById(R.id.standard_switch_chest_id);
        headSwitch = itemView.findViewById(R.id.standard_switch_head_id);
    }

    public CardView getCard() {
        return card;
    }

    public Switch getChestSwitch() {
        return chestSwitch;
    }

    public Switch getHeadSwitch() {
        return headSwitch;
    }

    public Switch getHeightSwitch() {
        return heightSwitch;
    }

    public Switch getSleepSwitch() {
        return sleepSwitch;
    }

    public Switch getToothSwitch() {
        return toothSwitch;
    }

    public Switch getWeightSwitch() {
        return weightSwitch;
    }
}
