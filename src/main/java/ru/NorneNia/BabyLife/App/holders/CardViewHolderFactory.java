/*
 * Turns a RecyclerView view type number into an inflated card layout plus the holder that caches
 * its child views. createViewHolder maps 1 to a no-sleep card, 2 to sleep, 3 to event, 4 to a
 * period title, 5 to an overall result, 6 to a result summary, and any other number to a
 * sleep-not-found card. Holders expose public view fields that the adapter fills when binding.
 * CardAnchors lets callers reach a card's menu anchor and card view without knowing the holder
 * type, but only four holders implement it and two of those return null.
 */
package ru.NorneNia.BabyLife.App.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;

import ru.NorneNia.BabyLife.App.R;

public class CardViewHolderFactory {

    /**
     * Implemented by the no-sleep, sleep, event and period holders; only sleep and event return
     * real views, the other two return null from both methods, so callers must check for null
     * before anchoring a menu or touching the card.
     */
    public interface CardAnchors {
        View getMenuAnchor();
        View getCardView();
    }

    /**
     * Holder for view type 1; ids are looked up once here so binding does not repeat findViewById.
     */
    public static class NoSleepViewHolder extends RecyclerView.ViewHolder implements CardAnchors {

        public TextView time;
        public TextView timeAll;
        public TextView start;
        public TextView end;
        public TextView title;
        public LinearLayout titleBlock;

        /**
         * findViewById returns null for any id absent from the inflated layout, so each field is
         * valid only if item_card_main_no_sleep contains that id; titleBlock uses
         * event_block_title, an id shared with the sleep and event layouts.
         */
        public NoSleepViewHolder(View itemView) {
            super(itemView);
            CardView card = itemView.findViewById(R.id.no_sleep_id);
            this.time = itemView.findViewById(R.id.no_sleep_time);
            this.timeAll = itemView.findViewById(R.id.no_sleep_time_all);
            this.start = itemView.findViewById(R.id.no_sleep_start);
            this.end = itemView.findViewById(R.id.no_sleep_end);
            this.title = itemView.findViewById(R.id.no_sleep_title);
            this.titleBlock = itemView.findViewById(R.id.event_block_title);
        }

        /**
         * No menu button or card is looked up for this card, so both anchor methods return null.
         */
        @Override
        public View getMenuAnchor() {
            return null;
        }

        @Override
        public View getCardView() {
            return null;
        }
    }

    /**
     * Holder for every view type not matched in createViewHolder, for example 0 or 7; it does not
     * implement CardAnchors, so casting it to that interface throws ClassCastException.
     */
    public static class SleepNoFoundViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView description;

        public SleepNoFoundViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.sleep_no_found_title);
            this.description = itemView.findViewById(R.id.sleep_no_found_description);
        }
    }

    /**
     * Holder for view type 2; it and EventViewHolder are the only CardAnchors whose methods return
     * real views.
     */
    public static class SleepViewHolder extends RecyclerView.ViewHolder implements CardAnchors {

        public CardView card;
        public LinearLayout titleBlock;
        public TextView title;
        public TextView end;
        public TextView comment;
        public TextView time;
        public TextView timeAll;
        public TextView start;
        public ImageView icon;
        public LinearLayout contextMenuButtonBlock;
        public ChipGroup propertyChips;

        /**
         * The title block, menu button block and property chips use the same ids as the event
         * layout (event_block_title, context_menu_button_block, block_property), so both layouts
         * must keep those ids for these fields to be non-null.
         */
        public SleepViewHolder(View itemView) {
            super(itemView);
            this.card = itemView.findViewById(R.id.card_main_sleep_id);
            this.titleBlock = itemView.findViewById(R.id.event_block_title);
            this.title = itemView.findViewById(R.id.sleep_title);
            this.start = itemView.findViewById(R.id.sleep_start);
            this.end = itemView.findViewById(R.id.sleep_end);
            this.time = itemView.findViewById(R.id.sleep_time);
            this.timeAll = itemView.findViewById(R.id.sleep_time_all);
            this.comment = itemView.findViewById(R.id.sleep_comment);
            this.icon = itemView.findViewById(R.id.sleep_icon);
            this.contextMenuButtonBlock = itemView.findViewById(R.id.context_menu_button_block);
            this.propertyChips = itemView.findViewById(R.id.block_property);
        }

        /**
         * The menu anchor is the context menu button block, not the card; getCardView returns the
         * whole CardView instead.
         */
        @Override
        public View getMenuAnchor() {
            return contextMenuButtonBlock;
        }

        @Override
        public View getCardView() {
            return card;
        }
    }

    /**
     * Holder for view type 3; it reuses the sleep card's ids for the title block, menu block and
     * chips, but its card is looked up by card_main_event_id.
     */
    public static class EventViewHolder extends RecyclerView.ViewHolder implements CardAnchors {

        public CardView card;
        public LinearLayout titleBlock;
        public TextView title;
        public TextView difference;
        public TextView start;
        public TextView end;
        public TextView comment;
        public TextView timeBack;
        public ImageView icon;
        public LinearLayout contextMenuButtonBlock;
        public ChipGroup propertyChips;

        public EventViewHolder(View itemView) {
            super(itemView);
            this.card = itemView.findViewById(R.id.card_main_event_id);
            this.titleBlock = itemView.findViewById(R.id.event_block_title);
            this.title = itemView.findViewById(R.id.event_title);
            this.difference = itemView.findViewById(R.id.event_difference);
            this.start = itemView.findViewById(R.id.event_start);
            this.end = itemView.findViewById(R.id.event_end);
            this.comment = itemView.findViewById(R.id.event_comment);
            this.timeBack = itemView.findViewById(R.id.event_time_back);
            this.icon = itemView.findViewById(R.id.event_icon);
            this.contextMenuButtonBlock = itemView.findViewById(R.id.context_menu_button_block);
            this.propertyChips = itemView.findViewById(R.id.block_property);
        }

        @Override
        public View getMenuAnchor() {
            return contextMenuButtonBlock;
        }

        @Override
        public View getCardView() {
            return card;
        }
    }

    /**
     * Holder for view type 6 with four summary rows (all, night and day sleep, and day sleep
     * count); keeping each row's block apart from its value text lets a row's visibility be
     * changed separately from its text.
     */
    public static class ResultViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView others;
        public LinearLayout allSleepBlock;
        public LinearLayout nightSleepBlock;
        public LinearLayout daySleepBlock;
        public LinearLayout countDaySleepBlock;
        public TextView allSleep;
        public TextView nightSleep;
        public TextView daySleep;
        public TextView countDaySleep;


        public ResultViewHolder(View itemView) {
            super(itemView);
            CardView card = itemView.findViewById(R.id.result_id);
            this.title = itemView.findViewById(R.id.result_title);
            this.others = itemView.findViewById(R.id.result_others);
            this.allSleepBlock = itemView.findViewById(R.id.result_block_all_sleep);
            this.nightSleepBlock = itemView.findViewById(R.id.result_block_night_sleep);
            this.daySleepBlock = itemView.findViewById(R.id.result_block_day_sleep);
            this.countDaySleepBlock = itemView.findViewById(R.id.result_block_count_day_sleep);
            this.allSleep = itemView.findViewById(R.id.result_all_sleep);
            this.nightSleep = itemView.findViewById(R.id.result_night_sleep);
            this.daySleep = itemView.findViewById(R.id.result_day_sleep);
            this.countDaySleep = itemView.findViewById(R.id.result_count_day_sleep);
        }

    }

    /**
     * Holder for view type 5 with a title and one info text; it uses the result_title id like
     * ResultViewHolder, but inside its own layout.
     */
    public static class AllResultViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView info;

        public AllResultViewHolder(View itemView) {
            super(itemView);
            CardView card = itemView.findViewById(R.id.result_card_id);
            this.title = itemView.findViewById(R.id.result_title);
            this.info = itemView.findViewById(R.id.result_info);
        }

    }

    /**
     * Holder for view type 4; it implements CardAnchors but returns null from both methods, so no
     * menu can be anchored on a period title.
     */
    public static class PeriodViewHolder extends RecyclerView.ViewHolder implements CardAnchors {

        public TextView title;
        public TextView age;
        public ImageView icon;

        public PeriodViewHolder(View itemView) {
            super(itemView);
            RelativeLayout card = itemView.findViewById(R.id.card_main_sleep_id);
            this.title = itemView.findViewById(R.id.period_title);
            this.age = itemView.findViewById(R.id.period_age);
            this.icon = itemView.findViewById(R.id.item_icon_id);
        }

        @Override
        public View getMenuAnchor() {
            return null;
        }

        @Override
        public View getCardView() {
            return null;
        }
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the item view itself, while
     * passing parent still lets the layout params resolve against it. The order of the cases does
     * not matter; the default branch catches every unmatched number, for example viewType 0 yields
     * a SleepNoFoundViewHolder.
     */
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // These numbers must agree with the view type numbers the binding code uses to pick a
        // holder; a mismatch silently falls to the default card.
        switch (viewType) {
            case 2:
                view = inflater.inflate(R.layout.item_card_main_sleep, parent, false);
                return new SleepViewHolder(view);
            case 1:
                view = inflater.inflate(R.layout.item_card_main_no_sleep, parent, false);
                return new NoSleepViewHolder(view);
            case 3:
                view = inflater.inflate(R.layout.item_card_main_event, parent, false);
                return new EventViewHolder(view);
            case 4:
                view = inflater.inflate(R.layout.item_card_main_title, parent, false);
                return new PeriodViewHolder(view);
            case 6:
                view = inflater.inflate(R.layout.item_card_main_result, parent, false);
                return new ResultViewHolder(view);
            case 5:
                view = inflater.inflate(R.layout.item_card_main_all_result, parent, false);
                return new AllResultViewHolder(view);
            default:
                view = inflater.inflate(R.layout.item_card_main_sleep_no_found, parent, false);
                return new SleepNoFoundViewHolder(view);
        }
    }

}
