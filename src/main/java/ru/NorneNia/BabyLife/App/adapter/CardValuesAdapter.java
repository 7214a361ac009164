/*
 * Shows a list of TextState values as cards in a RecyclerView, each row a CardListViewHolder
 * inflated from item_card_list_values. onBindViewHolder hands each position to bindValue, which
 * sets the text, an optional header and a divider, and makes rows with a nonzero index clickable.
 * Clickable rows carry their data as view tags, so listeners can read everything from the clicked
 * view alone. Any exception during binding is caught and sent to the ErrorReporter together with a
 * progress marker.
 */
package ru.NorneNia.BabyLife.App.adapter;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.events.TextState;
import ru.NorneNia.BabyLife.App.l.PositionListener;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.viewholder.CardListViewHolder;

public class CardValuesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Held by reference; setItems swaps the list and refreshes every visible row.
     */
    private List<TextState> items;
    private ErrorReporter logger;

    private PositionListener listener = null;
    private View.OnClickListener clickListener = null;

    // конструктор
    public CardValuesAdapter(Context context, List<TextState> items)
    {
        this.items = items;

        // The reporter is configured once here; bindValue only changes its method code before each
        // bind.
        logger = new ErrorReporter(context);
        logger.setClassName(25);
        logger.setMethodName(0);
    }

    public void setItemClickListener(View.OnClickListener listener)
    {
        this.clickListener = listener;
    }

    public void setItems(List<TextState> items) {
        this.items = items;

        // No per-item change information is available, so every visible row is rebound.
        notifyDataSetChanged();
    }

    // создаем ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // инфлейтим layout в пока что пустую карточку
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_list_values, parent, false);

        // создаем ViewHolder
        return new CardListViewHolder(itemView);
    }

    // заменяем контент в ViewHolder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder only ever creates CardListViewHolder.
        bindValue((CardListViewHolder) holder, position);
    }

    // возвращаем размер списка объектов
    @Override
    public int getItemCount()
    {
        return items.size();
    }

    //-----------------------------------------------------------------------------
    // Привязываем данные значения из списка к ViewHolder
    //-----------------------------------------------------------------------------
    private void bindValue(final CardListViewHolder holder, final int position)
    {
        logger.setMethodName(10);

        // Progress marker for the error report: 2 after the item is read, 3 once the clickable
        // branch has set its tags, 4 before the header; for example, an exception while setting
        // the text is reported with 2.
        double location = 1;
        try
        {
            // получаем значение по текущей позиции
            final TextState item = items.get(position);
            final CharSequence subTitle = item.getSubtitle();
            final Spanned spannedValue = item.getSpanned();
            int itemId = item.getIndex();
            String title = item.getTitle();
            location++;

            // текст
            holder.getName().setText(spannedValue != null ? spannedValue : subTitle);

            // разделительная линия
            if (itemId != 0)
            {
                // Rows with a nonzero index get the divider and four tags (position, index, count,
                // subtitle) that click listeners read back from the view.
                holder.setLineVisibility(View.VISIBLE);
                holder.getName().setTag(R.id.tag_value_position, position);
                holder.getName().setTag(R.id.tag_item_id, item.getIndex());
                holder.getName().setTag(R.id.tag_item_type, item.getCount());
                holder.getName().setTag(R.id.tag_item_value, item.getSubtitle());
                location++;

                holder.getName().setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (listener != null && view.getTag(R.id.tag_value_position) != null)
                        {
                            // The position comes from the tag rather than the captured argument;
                            // the tag holds an Integer and is parsed back from its string form.
                            int position = Integer.valueOf(view.getTag(R.id.tag_value_position).toString());
                            listener.onPositionChanged(position);
                        }

                        // The general click listener runs after the position callback and gets the
                        // same view, so it can read the same tags.
                        if (clickListener != null)
                            clickListener.onClick(view);
                    }
                });
            }
            else
            {
                // Holders are recycled, so a row with index 0 must undo everything the other
                // branch set, or it would keep a stale click handler and tags from its previous
                // item.
                holder.setLineVisibility(View.GONE);
                holder.getName().setOnClickListener(null);
                // setOnClickListener marks a view clickable even when given null, so clickability
                // is switched off after it.
                holder.getName().setClickable(false);
                holder.getName().setTag(R.id.tag_value_position, null);
                holder.getName().setTag(R.id.tag_item_id, null);
                holder.getName().setTag(R.id.tag_item_type, null);
                holder.getName().setTag(R.id.tag_item_value, null);
            }
            location = 4;

            // заголовок
            if (AppUtils.hasText(title))
            {
                // The header is shown only when the title has text; otherwise GONE removes it from
                // the layout.
                holder.getHeader().setText(title);
                holder.getHeader().setVisibility(View.VISIBLE);
            }
            else
                holder.getHeader().setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            // The exception is not rethrown, so a failing row stays partly bound instead of
            // crashing the list.
            logger.emailReport(location, e);
        }
    }

}
