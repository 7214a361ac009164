/*
 * Wraps an EventDetail as a list entry that binds to an EventViewHolder. It shows the detail note
 * as the title, then optional subtitle, footer, caption, a comment built from title plus note, an
 * icon, and one chip per attached property tag. It also tags the edit, close and delete buttons so
 * they can be matched back to this detail. Every step of binding runs inside one try block. A
 * running step value records how far binding got, and it is passed to the ErrorReporter with code
 * 10 if anything throws, so a failed bind is reported and not rethrown.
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
import ru.NorneNia.BabyLife.App.holders.CardViewHolderFactory;
import ru.NorneNia.BabyLife.App.l.ItemBinder;
import ru.NorneNia.BabyLife.App.l.ItemCallback;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class DetailItem extends EventDetail implements ItemBinder {
    private String title;
    private String footer;
    private String caption;
    private String subtitle;
    private String note2;

    private int     valueType;
    private double  valueAmount;
    private int     valueFlag;

    private int iconRes;
    private int backgroundRes;

    private long stableId;
    private List<EventPropAttrWithProp> tags;

    /**
     * The defaults mean an item with no setters called binds with no icon, no background, an empty
     * title and no chips.
     */
    public DetailItem(EventDetail detail) {
        super(detail);

        iconRes = 0;
        backgroundRes = 0;
        title = "";
        tags = new ArrayList<>();

        stableId = detail.getDetailType();
    }

    /**
     * Stores the detail type and the item type 3 on the view under tag keys, so whatever handles
     * the button can read which detail and which kind of item it came from.
     */
    private void tagView(View view) {
        view.setTag(R.id.tag_item_id, getDetailType());
        view.setTag(R.id.tag_item_type, 3);
    }

    /**
     * An event end of 0 counts as unset; the close button is shown only in that case.
     */
    private boolean isUnset() {
        return getEventEnd() == 0;
    }

    @Override
    public long getStableId() {
        return stableId;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, ErrorReporter reporter, final ItemCallback callback) {
        final CardViewHolderFactory.EventViewHolder vholder = (CardViewHolderFactory.EventViewHolder) holder;

        // The step value starts from the item type, so steps read as 3.1, 3.2 and so on. For
        // example, a failure while the chip layout is being inflated is reported as step 3.29.
        final double layoutPosition = getItemType();
        final Context context = callback.getContext();
        // The fractional part of step marks how far binding got when an error is reported.
        double step = layoutPosition + 0.1;

        try {
            StringBuilder commentText = new StringBuilder();

            step = layoutPosition + 0.2;

            // The comment is the title, a newline and the note when both have text, the title
            // alone, or the note alone. With title "A" and note "B" it becomes "A\nB"; with
            // neither it stays empty and the comment view is hidden.
            if (AppUtils.hasText(title)) {
                step = layoutPosition + 0.3;
                commentText.append(title);
                step = layoutPosition + 0.4;

                if (AppUtils.hasText(getNote())) {
                    step = layoutPosition + 0.5;
                    commentText.append("\n");
                    step = layoutPosition + 0.6;
                    commentText.append(getNote());
                }
            } else {
                if (AppUtils.hasText(getNote())) {
                    step = layoutPosition + 0.7;
                    commentText.append(getNote());
                }
            }

            step = layoutPosition + 0.8;
            // The title view shows getDetailNote(), not the title field; the title field only
            // feeds the comment text.
            vholder.title.setText(getDetailNote());
            step = layoutPosition + 0.9;

            if (AppUtils.hasText(subtitle)) {
                vholder.difference.setText(subtitle);
                vholder.difference.setVisibility(View.VISIBLE);
            } else {
                vholder.difference.setVisibility(View.GONE);
            }

            step = layoutPosition + 0.11;

            if (AppUtils.hasText(footer)) {
                vholder.start.setText(footer);
                vholder.start.setVisibility(View.VISIBLE);
            } else {
                vholder.start.setVisibility(View.GONE);
            }

            step = layoutPosition + 0.12;

            if (AppUtils.hasText(caption)) {
                vholder.end.setText(caption);
                vholder.end.setVisibility(View.VISIBLE);
            } else {
                vholder.end.setVisibility(View.GONE);
            }

            step = layoutPosition + 0.13;

            if (commentText.length() > 0) {
                vholder.comment.setText(commentText.toString());
                vholder.comment.setVisibility(View.VISIBLE);
            } else {
                vholder.comment.setVisibility(View.GONE);
            }

            step = layoutPosition + 0.14;

            if (AppUtils.hasText(note2)) {
                vholder.timeBack.setText(note2);
                vholder.timeBack.setVisibility(View.VISIBLE);
            } else {
                vholder.timeBack.setVisibility(View.GONE);
            }

            step = layoutPosition + 0.15;

            int resourceId;

            final int position = callback.getPosition();

            // Same rule as in CardItem: a background of 0 clears both the background and the click
            // listener, so that a recycled holder does not keep the previous item's ones.
            if (backgroundRes != 0) {
                vholder.titleBlock.setBackgroundResource(backgroundRes);
                resourceId = callback.getLayoutRes();
                step = layoutPosition + 0.16;
                vholder.titleBlock.setTag(R.id.tag_value_position, position);

                step = layoutPosition + 0.17;
                vholder.titleBlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callback.bindView(view);
                    }
                });
            } else {
                vholder.titleBlock.setBackground(null);
                vholder.titleBlock.setOnClickListener(null);
                resourceId = callback.getSpanCount();
            }

            step = layoutPosition + 0.18;
            // The text color is whichever value the branch above chose, getLayoutRes or
            // getSpanCount.
            vholder.title.setTextColor(resourceId);

            step = layoutPosition + 0.19;
            // The card is tagged with the position whether or not a background is set.
            vholder.card.setTag(R.id.tag_value_position, position);

            step = layoutPosition + 0.22;

            if (iconRes != 0) {
                // iconRes is not drawn directly; AppUtils.getEventIconId maps it to the drawable
                // resource that is shown.
                resourceId = AppUtils.getEventIconId(context, iconRes);

                step = layoutPosition + 0.23;
                vholder.icon.setImageResource(resourceId);
                vholder.icon.setVisibility(View.VISIBLE);
            } else {
                vholder.icon.setVisibility(View.GONE);
            }

            step = layoutPosition + 0.24;

            View contextMenuButtonBlock = vholder.contextMenuButtonBlock;

            View iconClose = contextMenuButtonBlock.findViewById(R.id.context_menu_close);
            iconClose.setVisibility(isUnset() ? View.VISIBLE : View.GONE);

            step = layoutPosition + 0.25;
            // Transient state is held while the chips are removed and re-added, and released after
            // the loop or in the catch block.
            vholder.propertyChips.setHasTransientState(true);
            // Old chips are removed first so that a recycled holder never shows the previous
            // item's tags.
            vholder.propertyChips.removeAllViews();

            // A null tag list throws here; the exception is caught below and reported at step
            // 3.25.
            if (!tags.isEmpty()) {
                step = layoutPosition + 0.26;
                LayoutInflater inflater = LayoutInflater.from(context);

                for (EventPropAttrWithProp tag: tags) {
                    step = layoutPosition + 0.27;
                    String displayText = tag.getDisplayText();

                    step = layoutPosition + 0.29;
                    // The layout is inflated with no parent; the chip found inside it is the view
                    // added to the chip group.
                    View chipBlock = inflater.inflate(R.layout.item_tag_view_on_event, null);
                    Chip chip = chipBlock.findViewById(R.id.item_chip_id);

                    chip.setText(displayText);

                    step = layoutPosition + 0.31;

                    // An icon is set only for ids above 0; for 0 or negative ids the chip has text
                    // alone.
                    if (tag.getIconId() > 0) {
                        chip.setChipIcon(AppCompatResources.getDrawable(context, AppUtils.getEventIconId(context, tag.getIconId())));
                    }

                    step = layoutPosition + 0.32;
                    vholder.propertyChips.addView(chip);
                }
            } else {
                step = layoutPosition + 0.33;
                vholder.propertyChips.removeAllViews();
            }

            vholder.propertyChips.setHasTransientState(false);

            step = layoutPosition + 0.34;

            // All three context buttons get the same tags, so a handler tells them apart by their
            // view id, not by the tag values.
            View iconEdit = contextMenuButtonBlock.findViewById(R.id.context_menu_edit);
            tagView(iconEdit);

            tagView(iconClose);

            View iconDelete = contextMenuButtonBlock.findViewById(R.id.context_menu_delete);
            tagView(iconDelete);

        } catch (Exception e) {
            // A failure while the chips are rebuilt must not leave the holder unrecyclable.
            if (vholder.propertyChips.hasTransientState()) vholder.propertyChips.setHasTransientState(false);
            // Binding stops at the failing step; views set before it keep their new values, and
            // those after it keep whatever the recycled holder had.
            reporter.reportError(10, step, e);
        }

    }

    @Override
    public int getItemType() {
        return 3;
    }

    /**
     * The argument order is type, flag, amount; CardItem.setValues takes flag first.
     */
    public void setValues(int valueType, int valueFlag, double valueAmount) {
        this.valueType = valueType;
        this.valueFlag = valueFlag;
        this.valueAmount = valueAmount;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getValueFlag() {
        return valueFlag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public double getValueAmount() {
        return valueAmount;
    }

    public int getValueType() {
        return valueType;
    }

    public void setNote2(String note2) {
        this.note2 = note2;
    }

    /**
     * This returns the live list, so changes made to it show up at the next bind.
     */
    public List<EventPropAttrWithProp> getTags() {
        return tags;
    }

    /**
     * The given list is stored as is and is not copied.
     */
    public void setTags(List<EventPropAttrWithProp> tags) {
        this.tags = tags;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
