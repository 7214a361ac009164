/*
 * Shows forum statistic types (DtoStatistic) as rows of StatisticViewHolder inflated from
 * item_forum_statistic. bindStatistic sets the name and optional description and tags the row with
 * the statistic type id. A tap on the row is passed to the click listener set through
 * setItemClickListener. Exceptions while binding are caught and reported with a progress marker
 * instead of reaching the RecyclerView.
 */
package ru.NorneNia.BabyLife.App.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.serverdto.DtoStatistic;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.viewholder.StatisticViewHolder;

public class StatisticsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<DtoStatistic> statistics;
    private ErrorReporter logger;

    /**
     * Looked up when the row is tapped, so it may be set or replaced after binding.
     */
    private View.OnClickListener listener = null;

    // конструктор
    public StatisticsAdapter(Context context, List<DtoStatistic> items)
    {
        this.statistics = items;

        logger = new ErrorReporter(context);
        logger.setClassName(211);
        logger.setMethodName(0);
    }

    public void setItemClickListener(View.OnClickListener listener)
    {
        this.listener = listener;
    }

    // создаем ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // инфлейтим layout в пока что пустую карточку
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return new StatisticViewHolder(inflater.inflate(R.layout.item_forum_statistic, parent, false));
    }

    // заменяем контент в ViewHolder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because only StatisticViewHolder instances are created here.
        bindStatistic((StatisticViewHolder) holder, position);
    }

    // возвращаем размер списка объектов
    @Override
    public int getItemCount()
    {
        return statistics.size();
    }

    //-----------------------------------------------------------------------------
    // Привязываем данные статистики к ViewHolder
    //-----------------------------------------------------------------------------
    private void bindStatistic(final StatisticViewHolder holder, final int position)
    {
        logger.setMethodName(10);

        // The marker is 2 once the statistic is read and jumps to 8 before the click setup, so a
        // failure reported with 2 happened while setting the texts.
        double location = 1;
        try
        {
            // получаем статистику по текущей позиции
            final DtoStatistic statistic = statistics.get(position);
            final String desc = statistic.getDescription();
            location++;

            // заголовок
            holder.getTitle().setText(statistic.getName());

            // описание
            if (AppUtils.hasText(desc))
            {
                // The GONE branch matters for recycled rows that earlier showed a description.
                holder.getDescription().setText(desc);
                holder.getDescription().setVisibility(View.VISIBLE);
            }
            else
                holder.getDescription().setVisibility(View.GONE);

            // обработка нажатия на элемент
            location = 8;
            // The tag carries the statistic type id, which the click listener reads from the
            // tapped view.
            holder.getItem().setTag(R.id.tag_item_id, statistic.getStatTypeId());
            holder.getItem().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (listener != null)
                        listener.onClick(view);
                }
            });
        }
        catch (Exception e)
        {
            logger.emailReport(location, e);
        }
    }

}
