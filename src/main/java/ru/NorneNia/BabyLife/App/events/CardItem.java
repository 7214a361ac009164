/*
 * Wraps an EventDetail as a list card that fills a NoSleepViewHolder with a title, an HTML note, a
 * subtitle and a caption. Each optional text hides its view when it has no text. A non-zero
 * background resource makes the title block clickable, and the click is forwarded to the
 * ItemCallback. Callers set the texts and the background through setters before the adapter calls
 * bindViewHolder.
 */
package ru.NorneNia.BabyLife.App.events;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.dbModels.EventDetail;
import ru.NorneNia.BabyLife.App.holders.CardViewHolderFactory;
import ru.NorneNia.BabyLife.App.l.ItemBinder;
import ru.NorneNia.BabyLife.App.l.ItemCallback;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class CardItem extends EventDetail implements ItemBinder {
    private String title;
    private String caption;
    private String note3;
    private String subtitle;

    private int     valueFlag;
    private int     valueType;
    private double  valueAmount;

    private int backgroundRes;
    private long stableId;

    public CardItem(EventDetail detail) {
        super(detail);
        // The stable id is the detail type, so two cards built from details of the same type
        // report the same id.
        stableId = detail.getDetailType();
    }

    @Override
    public long getStableId() {
        return stableId;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, ErrorReporter reporter, final ItemCallback callback) {
        // The adapter must pass a NoSleepViewHolder here; a holder of any other class throws
        // ClassCastException.
        CardViewHolderFactory.NoSleepViewHolder vholder = (CardViewHolderFactory.NoSleepViewHolder) holder;

        vholder.time.setText(title);

        // note3 is parsed as HTML, unlike subtitle and caption, which are set as plain text.
        if (AppUtils.hasText(note3)) {
            vholder.timeAll.setText(AppUtils.fromHtmlText(note3));
            vholder.timeAll.setVisibility(View.VISIBLE);
        } else {
            vholder.timeAll.setVisibility(View.GONE);
        }

        if (AppUtils.hasText(subtitle)) {
            vholder.start.setText(subtitle);
            vholder.start.setVisibility(View.VISIBLE);
        } else {
            vholder.start.setVisibility(View.GONE);
        }

        if (AppUtils.hasText(caption)) {
            vholder.end.setText(caption);
            vholder.end.setVisibility(View.VISIBLE);
        } else {
            vholder.end.setVisibility(View.GONE);
        }

        int resourceId;

        // A background value of 0 means plain: the background and the click listener are cleared,
        // because a recycled holder would otherwise keep those from the item it showed before.
        if (backgroundRes != 0) {
            vholder.titleBlock.setBackgroundResource(backgroundRes);
            resourceId = callback.getLayoutRes();
            // The position is stored on the view so that callback.bindView can read it from the
            // clicked view.
            vholder.titleBlock.setTag(R.id.tag_value_position, callback.getPosition());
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

        // The value passed as the text color comes from callback.getLayoutRes when a background is
        // set, and from callback.getSpanCount otherwise.
        vholder.title.setTextColor(resourceId);
    }

    @Override
    public int getItemType() {
        return 1;
    }

    /**
     * The argument order is flag, type, amount; DetailItem.setValues takes type, flag, amount.
     */
    public void setValues(int valueFlag, int valueType, double valueAmount) {
        this.valueFlag = valueFlag;
        this.valueType = valueType;
        this.valueAmount = valueAmount;
    }

    public void setNote3(String note3) {
        this.note3 = note3;
    }

    public int getValueType() {
        return valueType;
    }

    public int getValueFlag() {
        return valueFlag;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getValueAmount() {
        return valueAmount;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
