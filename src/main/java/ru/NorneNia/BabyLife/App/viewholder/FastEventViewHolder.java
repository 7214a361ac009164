/*
 * Caches the icon, text and block of one fast-event item, each looked up by id once when the
 * holder is built. The getters expose them so the adapter can bind them, and the holder itself
 * sets no text, image or listener.
 */
package ru.NorneNia.BabyLife.App.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.R;

public class FastEventViewHolder extends RecyclerView.ViewHolder {
    private ImageView icon;
    private TextView text;
    private LinearLayout block;

    public FastEventViewHolder(View itemView) {
        super(itemView);

        icon = itemView.findViewById(R.id.fast_event_icon_id);
        text = itemView.findViewById(R.id.fast_event_text_id);
        block = itemView.findViewById(R.id.fast_event_block_id);
    }

    public ImageView getIcon() {
        return icon;
    }

    public TextView getText() {
        return text;
    }

    public LinearLayout getBlock() {
        return block;
    }
}
