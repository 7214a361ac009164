/*
 * Turns an EventDetail into a sleep card of item type 2 and binds it into a SleepViewHolder.
 * Setters fill the values it shows before bindViewHolder runs: start and end labels, total time,
 * the day or night flag, a background highlight and property tags. The note, detail note and
 * detail type come from the wrapped EventDetail. Binding walks the card top to bottom, hides each
 * optional view whose text is empty, rebuilds the tag chips and tags the context-menu buttons with
 * this record. Any exception is caught and reported with the last step reached.
 */
package ru.NorneNia.BabyLife.App.events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.List;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.dbModels.EventDetail;
import ru.NorneNia.BabyLife.App.dbModels.EventPropAttrWithProp;
import ru.NorneNia.BabyLife.App.holders.CardViewHolderFactory.SleepViewHolder;
import ru.NorneNia.BabyLife.App.l.ItemBinder;
import ru.NorneNia.BabyLife.App.l.ItemCallback;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class SleepItem extends EventDetail implements ItemBinder {
    private int hours, minutes;
    private double duration;
    private String title;
    private String subtitle;
    private String note2;
    private String extra;
    /**
     * 1 selects the day icon; 0 and every other value select the night icon.
     */
    private int dayNight = 0;
    /**
     * Zero means no highlight: the title block then has no background and no click handler.
     */
    private int backgroundResId;
    private List<EventPropAttrWithProp> tags;
    /**
     * Set from the detail type at construction and returned as the stable id; no setter changes it
     * afterward.
     */
    private long itemId;

    public SleepItem(EventDetail detail) {
        super(detail);
        this.tags = new ArrayList<>();
        this.itemId = detail.getDetailType();
    }

    /**
     * Gives a context-menu button the detail type and item type 2, so code handling the button can
     * read which record and which kind of item it belongs to.
     */
    private void tagView(View view) {
        view.setTag(R.id.tag_item_id, getDetailType());
        view.setTag(R.id.tag_item_type, 2);
    }

    @Override
    public long getStableId() {
        return this.itemId;
    }

    public void setDuration(int hours, int minutes, double duration) {
        this.hours = hours;
        this.minutes = minutes;
        this.duration = duration;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, ErrorReporter errorReporter, ItemCallback itemCallback) {
        SleepViewHolder viewHolder = (SleepViewHolder) holder;
        // With item type 2, steps are reported as 2.1, 2.2 and so on; a failure while formatting
        // the title reports 2.4.
        int errorPos = getItemType();
        Context context = itemCallback.getContext();
        // errorPos2 marks the last step reached and is reported if binding fails
        double errorPos2 = 0.1 + errorPos;
        try {
            viewHolder.time.setText(title);

            errorPos2 = 0.2 + errorPos;
            if (AppUtils.hasText(getNote())) {
                viewHolder.comment.setText(getNote());
                viewHolder.comment.setVisibility(View.VISIBLE);
            } else {
                viewHolder.comment.setVisibility(View.GONE);
            }

            errorPos2 = 0.4 + errorPos;
            // With a detail note, the note is put into the title-and-type format string; otherwise
            // the plain sleep title is used.
            String type = AppUtils.hasText(getDetailNote()) ?
                    String.format(context.getResources().getString(R.string.main_tab_sleep_title_and_type), getDetailNote())
                    : context.getResources().getString(R.string.main_tab_sleep_title);
            viewHolder.title.setText(type);

            errorPos2 = 0.5 + errorPos;
            int imageResId = dayNight==1 ? R.drawable.sleep_day : R.drawable.sleep_night;
            viewHolder.icon.setImageResource(imageResId);

            errorPos2 = 0.6 + errorPos;
            if (AppUtils.hasText(subtitle)) {
                viewHolder.timeAll.setText(subtitle);
                viewHolder.timeAll.setVisibility(View.VISIBLE);
            } else {
                viewHolder.timeAll.setVisibility(View.GONE);
            }

            errorPos2 = 0.7 + errorPos;
            if (AppUtils.hasText(note2)) {
                viewHolder.start.setText(note2);
                viewHolder.start.setVisibility(View.VISIBLE);
            } else {
                viewHolder.start.setVisibility(View.GONE);
            }
            errorPos2 = 0.8 + errorPos;
            if (AppUtils.hasText(extra)) {
                viewHolder.end.setText(extra);
                viewHolder.end.setVisibility(View.VISIBLE);
            } else {
                viewHolder.end.setVisibility(View.GONE);
            }

            errorPos2 = 0.9 + errorPos;
            int colorOn;
            // When highlighted, the title text color comes from itemCallback.getLayoutRes() and
            // taps on the block go to bindView. Otherwise the color comes from getSpanCount(), and
            // any listener left from a previous binding is removed.
            if (backgroundResId != 0) {
                viewHolder.titleBlock.setBackgroundResource(backgroundResId);
                colorOn = itemCallback.getLayoutRes();
                errorPos2 = 0.11 + errorPos;
                // The adapter position tag lets bindView identify the row from the clicked view.
                viewHolder.titleBlock.setTag(R.id.tag_value_position, itemCallback.getPosition());
                errorPos2 = 0.12 + errorPos;
                viewHolder.titleBlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemCallback.bindView(v);
                    }
                });
            } else {
                viewHolder.titleBlock.setBackground(null);
                viewHolder.titleBlock.setOnClickListener(null);
                colorOn = itemCallback.getSpanCount();
            }
            errorPos2 = 0.13 + errorPos;
            viewHolder.title.setTextColor(colorOn);

            errorPos2 = 0.14 + errorPos;
            // Transient state keeps the holder from being recycled while its chips are removed and
            // re-added; it is cleared after the loop and again in the catch block.
            viewHolder.propertyChips.setHasTransientState(true);
            viewHolder.propertyChips.removeAllViews();
            if (!tags.isEmpty()) {
                errorPos2 = 0.15 + errorPos;
                LayoutInflater inflater = LayoutInflater.from(context);
                for (EventPropAttrWithProp item : tags) {
                    errorPos2 = 0.16 + errorPos;
                    String value = item.getDisplayText();
                    errorPos2 = 0.18 + errorPos;
                    // Each chip is inflated fresh, so a chip icon appears only when the tag's icon
                    // id is positive.
                    Chip tagView = inflater.inflate(R.layout.item_tag_view_on_event, null).findViewById(R.id.item_chip_id);
                    tagView.setText(value);
                    errorPos2 = 0.19 + errorPos;
                    if (item.getIconId() > 0) {
                        tagView.setChipIcon(AppCompatResources.getDrawable(context,AppUtils.getEventIconId(context, item.getIconId())));
                    }
                    errorPos2 = 0.21 + errorPos;
                    viewHolder.propertyChips.addView(tagView);
                }
            } else {
                errorPos2 = errorPos + 22;
                viewHolder.propertyChips.removeAllViews();
            }
            viewHolder.propertyChips.setHasTransientState(false);

            errorPos +=22;
            errorPos2 = errorPos;
            // All three menu buttons get the same tags, which the code handling edit, close and
            // delete reads.
            tagView(viewHolder.contextMenuButtonBlock.findViewById(R.id.context_menu_edit));
            tagView(viewHolder.contextMenuButtonBlock.findViewById(R.id.context_menu_close));
            tagView(viewHolder.contextMenuButtonBlock.findViewById(R.id.context_menu_delete));

        } catch (Exception e) {
            // A failure while the chips are rebuilt must not leave the holder unrecyclable.
            if (viewHolder.propertyChips.hasTransientState()) viewHolder.propertyChips.setHasTransientState(false);
            errorReporter.reportError(10, errorPos2, e);
        }
    }

    /**
     * The list is stored as given and read on every bind, so a later change to it shows up on the
     * next bind.
     */
    public void setTags(List<EventPropAttrWithProp> tags) {
        this.tags = tags;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setDayNight(int dayNight) {
        this.dayNight = dayNight;
    }

    /**
     * Stored in note2, which fills the start view.
     */
    public void setNote4(String note4) {
        this.note2 = note4;
    }

    @Override
    public int getItemType() {
        return 2;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getHours() {
        return hours;
    }

    public double getDuration() {
        return duration;
    }

    public List<EventPropAttrWithProp> getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
