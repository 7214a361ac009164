/*
 * Maps a RecyclerView view type to one of three property list cards: 4 gives a tag card, 3 an
 * event property card, and any other number, such as 1 or 2, a plain property card. Each holder
 * looks up its child views once in its constructor and exposes them as public fields for the
 * adapter to fill.
 */
package ru.NorneNia.BabyLife.App.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.R;

public class PropListViewHolderFactory {

    /**
     * Holder for view type 4; it shares card_prop_list_event_id and the title icon, title and
     * description ids with the event property card, and adds a type button and a type name.
     */
    public static class TagViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public AppCompatButton type;
        public AppCompatButton titleIcon;
        public TextView title;
        public TextView description;
        public TextView typeName;

        public TagViewHolder(View itemView) {
            super(itemView);
            this.card = itemView.findViewById(R.id.card_prop_list_event_id);
            this.type = itemView.findViewById(R.id.prop_list_type_id);
            this.titleIcon = itemView.findViewById(R.id.prop_list_title_icon_id);
            this.title = itemView.findViewById(R.id.prop_list_title_id);
            this.description = itemView.findViewById(R.id.prop_list_description_id);
            this.typeName = itemView.findViewById(R.id.prop_list_type_name_id);
        }
    }

    /**
     * Holder for view type 3; besides the shared ids it holds a favorite button, and findViewById
     * returns null for any id missing from item_card_prop_list_event.
     */
    public static class EventPropViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public AppCompatButton titleIcon;
        public AppCompatButton favorite;
        public TextView title;
        public TextView description;

        public EventPropViewHolder(View itemView) {
            super(itemView);
            this.card = itemView.findViewById(R.id.card_prop_list_event_id);
            this.titleIcon = itemView.findViewById(R.id.prop_list_title_icon_id);
            this.favorite = itemView.findViewById(R.id.prop_list_favorite_id);
            this.title = itemView.findViewById(R.id.prop_list_title_id);
            this.description = itemView.findViewById(R.id.prop_list_description_id);
        }
    }

    /**
     * Fallback holder; its card is looked up by card_prop_list_id, unlike the other two holders,
     * so that field is null unless the inflated layout contains that id.
     */
    public static class PropViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public TextView title;
        public TextView description;

        public PropViewHolder(View itemView) {
            super(itemView);
            this.card = itemView.findViewById(R.id.card_prop_list_id);
            this.title = itemView.findViewById(R.id.prop_list_title_id);
            this.description = itemView.findViewById(R.id.prop_list_description_id);
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the item view itself; unmatched view types,
     * for example 0, fall to the default plain card rather than failing.
     */
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case 4:
                view = inflater.inflate(R.layout.item_card_prop_list_tag, parent, false);
                return new TagViewHolder(view);
            case 3:
                view = inflater.inflate(R.layout.item_card_prop_list_event, parent, false);
                return new EventPropViewHolder(view);
            default:
                view = inflater.inflate(R.layout.item_card_prop_list, parent, false);
                return new PropViewHolder(view);
        }
    }

}
