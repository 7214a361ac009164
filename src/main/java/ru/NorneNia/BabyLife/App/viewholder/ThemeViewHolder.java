/*
 * Caches a theme card and its four radio buttons for default, dark, dark-brightness and
 * dark-system. The buttons are found by id once at construction and returned by getters. The
 * holder keeps no selection state, so which button is checked and how a choice is handled are left
 * to the adapter.
 */
package ru.NorneNia.BabyLife.App.viewholder;

import android.view.View;
import android.widget.RadioButton;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.R;

public class ThemeViewHolder extends RecyclerView.ViewHolder {
    private CardView card;
    private RadioButton
            defaultButton,
            darkButton,
            darkBrightnessButton,
            darkSystemButton;

    public ThemeViewHolder(View itemView) {
        super(itemView);

        card = itemView.findViewById(R.id.card_theme_id);
        defaultButton = itemView.findViewById(R.id.theme_type_default_id);
        darkButton = itemView.findViewById(R.id.theme_type_dark_id);
        darkBrightnessButton = itemView.findViewById(R.id.theme_type_dark_brightness_id);
        darkSystemButton = itemView.findViewById(R.id.theme_type_dark_system_id);
    }

    public CardView getCard() {
        return card;
    }

    public RadioButton getDarkButton() {
        return darkButton;
    }

    public RadioButton getDarkBrightnessButton() {
        return darkBrightnessButton;
    }

    public RadioButton getDarkSystemButton() {
        return darkSystemButton;
    }

    public RadioButton getDefaultButton() {
        return defaultButton;
    }
}
