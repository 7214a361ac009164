/*
 * Binds a card of item type 6 into a ResultViewHolder, with a title, a description and four
 * sleep-norm blocks taken from a StandardGroup. With no group set, all four blocks are hidden.
 * With a group, each block gets its text; if the value has a highlight background, the block also
 * gets type, month-count and value tags and a click handler that forwards to
 * itemCallback.bindView. The blocks are made visible only after all four are configured, and every
 * step updates errorPos so a caught exception is reported with the point reached.
 */
package ru.NorneNia.BabyLife.App.events;

import android.text.Spanned;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.holders.CardViewHolderFactory;
import ru.NorneNia.BabyLife.App.l.ItemBinder;
import ru.NorneNia.BabyLife.App.l.ItemCallback;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class StandardsItem implements ItemBinder {
    private String title;
    private Spanned description;
    private StandardGroup standards;
    /**
     * Stored for callers through setPosition and getPosition; binding does not read it.
     */
    private int position;
    /**
     * Stays 0 until setItemId is called, and getStableId returns it.
     */
    private long itemId;

    public StandardsItem(String title) {
        this.title = title;
    }

    /**
     * The one-argument constructor leaves description null.
     */
    public StandardsItem(String title, Spanned description) {
        this.title = title;
        this.description = description;
    }

    @Override
    public long getStableId() {
        return this.itemId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }
    public void setDescription(Spanned description) {
        this.description = description;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, ErrorReporter errorReporter, ItemCallback itemCallback) {
        CardViewHolderFactory.ResultViewHolder viewHolder =  (CardViewHolderFactory.ResultViewHolder) holder;
        double itemType = getItemType();
        // errorPos marks the last step reached and is reported if binding fails
        double errorPos = 0.1 + itemType;
        try {
            viewHolder.title.setText(title);
            // description is a Spanned, so any styling in it is kept in the others view.
            viewHolder.others.setText(description);

            errorPos = 0.2 + itemType;
            // Null standards hides every block; the texts, tags and listeners of the hidden blocks
            // are left as they were.
            if (standards == null) {
                errorPos = 0.32 + itemType;
                viewHolder.allSleepBlock.setVisibility(View.GONE);
                viewHolder.nightSleepBlock.setVisibility(View.GONE);
                viewHolder.daySleepBlock.setVisibility(View.GONE);
                viewHolder.countDaySleepBlock.setVisibility(View.GONE);
            } else {
                // The slots map out of order: first is total sleep, second the count of day
                // sleeps, third day sleep and fourth night sleep. All four must be non-null once a
                // group is set, since getText is called on each.
                StandardValue allSleep = standards.getFirst();
                StandardValue nightSleep = standards.getFourth();
                StandardValue daySleep = standards.getThird();
                StandardValue countDaySleep = standards.getSecond();

                errorPos = 0.3 + itemType;
                viewHolder.allSleep.setText(allSleep.getText());

                errorPos = 0.4 + itemType;
                viewHolder.nightSleep.setText(nightSleep.getText());

                errorPos = 0.5 + itemType;
                viewHolder.daySleep.setText(daySleep.getText());

                errorPos = 0.6 + itemType;
                viewHolder.countDaySleep.setText(countDaySleep.getText());

                errorPos = 0.8 + itemType;
                int colorOn;
                // A nonzero background marks the value as highlighted: the block gets that
                // background, its text color comes from getLayoutRes(), and it becomes clickable.
                if (allSleep.getBackgroundResId() != 0) {
                    viewHolder.allSleepBlock.setBackgroundResource(allSleep.getBackgroundResId());
                    colorOn = itemCallback.getLayoutRes();
                    errorPos = 0.9 + itemType;
                    // These tags carry the value's type, month count and number on the view
                    // itself, so bindView can read them from the clicked block without a reference
                    // to this item.
                    viewHolder.allSleepBlock.setTag(R.id.tag_standard_type,allSleep.getType());
                    viewHolder.allSleepBlock.setTag(R.id.tag_standard_count_month,allSleep.getCountMonth());
                    viewHolder.allSleepBlock.setTag(R.id.tag_standard_value,allSleep.getValue());
                    errorPos = 0.11 + itemType;
                    viewHolder.allSleepBlock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemCallback.bindView(v);
                        }
                    });
                } else {
                    // Without a highlight the background and listener are cleared, so a recycled
                    // holder does not keep a previous card's highlight or click; the text color
                    // comes from getSpanCount().
                    errorPos = 0.12 + itemType;
                    viewHolder.allSleepBlock.setBackground(null);
                    viewHolder.allSleepBlock.setOnClickListener(null);
                    colorOn = itemCallback.getSpanCount();
                }
                errorPos = 0.13 + itemType;
                // colorOn is reassigned in each block's branch before it is used, so one block's
                // color never carries over to the next.
                viewHolder.allSleep.setTextColor(colorOn);

                errorPos = 0.14 + itemType;
                // Night sleep follows the same rule as total sleep, with its own tags and
                // listener.
                if (nightSleep.getBackgroundResId() != 0) {
                    viewHolder.nightSleepBlock.setBackgroundResource(nightSleep.getBackgroundResId());
                    colorOn = itemCallback.getLayoutRes();
                    errorPos = 0.15 + itemType;
                    viewHolder.nightSleepBlock.setTag(R.id.tag_standard_type,nightSleep.getType());
                    viewHolder.nightSleepBlock.setTag(R.id.tag_standard_count_month,nightSleep.getCountMonth());
                    viewHolder.nightSleepBlock.setTag(R.id.tag_standard_value,nightSleep.getValue());
                    errorPos = 0.16 + itemType;
                    viewHolder.nightSleepBlock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemCallback.bindView(v);
                        }
                    });
                } else {
                    errorPos = 0.17 + itemType;
                    viewHolder.nightSleepBlock.setBackground(null);
                    viewHolder.nightSleepBlock.setOnClickListener(null);
                    colorOn = itemCallback.getSpanCount();
                }
                errorPos = 0.18 + itemType;
                viewHolder.nightSleep.setTextColor(colorOn);

                errorPos = 0.19 + itemType;
                // Day sleep follows the same rule.
                if (daySleep.getBackgroundResId() != 0) {
                    viewHolder.daySleepBlock.setBackgroundResource(daySleep.getBackgroundResId());
                    colorOn = itemCallback.getLayoutRes();
                    errorPos = 0.21 + itemType;
                    viewHolder.daySleepBlock.setTag(R.id.tag_standard_type,daySleep.getType());
                    viewHolder.daySleepBlock.setTag(R.id.tag_standard_count_month,daySleep.getCountMonth());
                    viewHolder.daySleepBlock.setTag(R.id.tag_standard_value,daySleep.getValue());
                    errorPos = 0.22 + itemType;
                    viewHolder.daySleepBlock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemCallback.bindView(v);
                        }
                    });
                } else {
                    errorPos = 0.23 + itemType;
                    viewHolder.daySleepBlock.setBackground(null);
                    viewHolder.daySleepBlock.setOnClickListener(null);
                    colorOn = itemCallback.getSpanCount();
                }
                errorPos = 0.24 + itemType;
                viewHolder.daySleep.setTextColor(colorOn);

                errorPos = 0.25 + itemType;
                // The day-sleep count follows the same rule.
                if (countDaySleep.getBackgroundResId() != 0) {
                    viewHolder.countDaySleepBlock.setBackgroundResource(countDaySleep.getBackgroundResId());
                    colorOn = itemCallback.getLayoutRes();
                    errorPos = 0.26 + itemType;
                    viewHolder.countDaySleepBlock.setTag(R.id.tag_standard_type,countDaySleep.getType());
                    viewHolder.countDaySleepBlock.setTag(R.id.tag_standard_count_month,countDaySleep.getCountMonth());
                    viewHolder.countDaySleepBlock.setTag(R.id.tag_standard_value,countDaySleep.getValue());
                    errorPos = 0.27 + itemType;
                    viewHolder.countDaySleepBlock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemCallback.bindView(v);
                        }
                    });
                } else {
                    errorPos = 0.28 + itemType;
                    viewHolder.countDaySleepBlock.setBackground(null);
                    viewHolder.countDaySleepBlock.setOnClickListener(null);
                    colorOn = itemCallback.getSpanCount();
                }
                errorPos = 0.29 + itemType;
                viewHolder.countDaySleep.setTextColor(colorOn);

                errorPos = 0.31 + itemType;
                // Visibility is set last, so if any earlier step throws, the blocks keep the
                // visibility they had before this bind.
                viewHolder.allSleepBlock.setVisibility(View.VISIBLE);
                viewHolder.nightSleepBlock.setVisibility(View.VISIBLE);
                viewHolder.daySleepBlock.setVisibility(View.VISIBLE);
                viewHolder.countDaySleepBlock.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Code 10 is passed by every binder here; errorPos tells the failing item type and
            // step apart.
            errorReporter.reportError(10, errorPos, e);
        }
    }

    /**
     * Pass null to hide the four norm blocks on the next bind.
     */
    public void setStandards(StandardGroup standards) {
        this.standards = standards;
    }

    public int getPosition() {
        return position;
    }

    public StandardGroup getStandards() {
        return standards;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getItemType() {
        return 6;
    }
}
